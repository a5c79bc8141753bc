/*
 * Drives the game through FrameDriver under Robolectric and checks what the start screen shows and
 * where each of its buttons leads. Each test starts MainActivity, runs simulated seconds of
 * frames, taps screen points and presses back. It then checks the game mode, what was drawn in the
 * last frame and which activity is in front. tearDown stops the activities still open and deletes
 * what the run created under /sdcard, so those files do not carry over into the next test.
 */
package com.brarotra.shootu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brarotra.device.FrameDriver;
import com.brarotra.ragdollblaster.activities.CustomiseActivity;
import com.brarotra.ragdollblaster.activities.LevelSelectorActivity;
import com.brarotra.ragdollblaster.activities.ScoreActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (job: launch) and the main menu's four buttons (job: main menu). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest
{
    private final FrameDriver driver = new FrameDriver();

    @After
    public void tearDown()
    {
        driver.stop();
        driver.removeCreatedFiles();
    }

    @Test
    public void launchShowsTheMainMenuWithALoadedCannon()
    {
        driver.start();
        // Half a second is 30 frames at 60 a second, run after the first frame that start draws.
        driver.seconds(0.5f);
        assertEquals("MainMenu", driver.getMode());
        Map<String, List<String>> drawn = driver.drawnLastFrame();
        assertEquals(Arrays.asList("mainmenu", "play", "customise", "highscore", "moregames"), drawn.get("MainMenuView"));
        // The drawn map is the failure message, so a failing run shows everything drawn in that
        // frame.
        assertTrue(String.valueOf(drawn), drawn.get("CannonEntity").contains("(4 ragdolls loaded)"));
    }

    @Test
    public void eachButtonHitOpensItsScreenAndTheMenuWorksAgainAfterBack()
    {
        driver.start();
        driver.seconds(0.5f);
        // A tap at this point must not change the screen: MainActivity stays in front afterwards.
        driver.tap(700, 100);
        driver.seconds(2);
        assertEquals(MainActivity.class, driver.front().getClass());

        int[][] buttons = { { 112, 120 }, { 240, 192 }, { 496, 336 } };
        // null marks the button that opens another app, where there is no activity class to
        // compare; its intent is checked after the loop.
        Class<?>[] screens = { LevelSelectorActivity.class, CustomiseActivity.class, null };
        for (int i = 0; i < buttons.length; i++)
        {
            driver.tap(buttons[i][0], buttons[i][1]);
            driver.seconds(2);
            if (screens[i] != null)
                assertEquals(screens[i], driver.front().getClass());
            // Back must return to MainActivity after every button, including after the other app's
            // screen, which back pops off the stack.
            driver.key("back");
            driver.seconds(0.5f);
            assertEquals(MainActivity.class, driver.front().getClass());
        }
        List<Intent> outside = driver.getOutsideIntents();
        // Only the third button leaves the app, so exactly one outside intent has been recorded.
        assertEquals(1, outside.size());
        assertEquals(Intent.ACTION_VIEW, outside.get(0).getAction());
        assertEquals(driver.main().getString(R.string.more_games_link), outside.get(0).getDataString());

        // The score button is tapped after the loop and its screen is left open; tearDown closes
        // it.
        driver.tap(368, 264);
        driver.seconds(2);
        assertEquals(ScoreActivity.class, driver.front().getClass());
    }
}
