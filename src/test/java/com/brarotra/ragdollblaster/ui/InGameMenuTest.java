/*
 * Checks the paused in-game menu on a running level started by LevelEndTest.startLevel. Both the
 * MENU key and the on-screen button at the bottom left toggle the menu; while it shows, the mode
 * is "Paused", drags fire nothing and the game does not advance. The menu's restart button resumes
 * play with the shot count reset, and its quit button returns to the main menu. Visibility is read
 * with the shared shown helper from LevelEndTest.
 */
package com.brarotra.ragdollblaster.ui;

import static com.brarotra.ragdollblaster.ui.LevelEndTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brarotra.device.FrameDriver;
import com.brarotra.ragdollblaster.aiming.AimController;
import com.brarotra.shootu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MENU key and the on-screen menu button toggle the paused in-game menu; restart and quit. */
@RunWith(RobolectricTestRunner.class)
public class InGameMenuTest
{
    @Test
    public void menuPausesTheGameAndRestartsOrQuits()
    {
        FrameDriver driver = LevelEndTest.startLevel();
        try
        {
            Activity main = driver.main();
            driver.key("menu");
            // Sound starts on, so the menu offers the sound-off button and hides the sound-on one.
            assertTrue(shown(main, R.id.ingamemenu_view));
            assertEquals("Paused", driver.getMode());
            assertTrue(shown(main, R.id.soundoff_button));
            assertFalse(shown(main, R.id.soundon_button));
            // A drag while paused fires nothing, so the shot count stays 0.
            driver.drag(133, 344, 516, 333);
            assertEquals(0, AimController.getInstance().getShotCount());
            driver.key("menu");
            assertFalse(shown(main, R.id.ingamemenu_view));
            assertEquals("Playing", driver.getMode());

            // The winning shot, then the on-screen menu button (bottom left): nothing moves while it shows.
            driver.drag(133, 344, 516, 333);
            // The winning shot is fired just before the pause; three paused seconds later the
            // game-over view has still not appeared.
            driver.tap(24, 456);
            assertTrue(shown(main, R.id.ingamemenu_view));
            assertEquals("Paused", driver.getMode());
            driver.seconds(3);
            assertFalse(shown(main, R.id.gameover_view));

            driver.click("restart_button");
            assertFalse(shown(main, R.id.ingamemenu_view));
            assertEquals("Playing", driver.getMode());
            // Restart resumes play and resets the shot count to 0.
            assertEquals(0, AimController.getInstance().getShotCount());

            // Five seconds take the restarted level past its eraser. The button then opens the
            // menu and closes it again, and a third tap reopens it for quit.
            driver.seconds(5);
            driver.tap(24, 456);
            driver.tap(24, 456);
            assertFalse(shown(main, R.id.ingamemenu_view));
            driver.tap(24, 456);
            driver.click("quit_button");
            assertFalse(shown(main, R.id.ingamemenu_view));
            assertEquals("MainMenu", driver.getMode());
            assertTrue(driver.drawnLastFrame().containsKey("MainMenuView"));
        }
        finally
        {
            driver.stop();
            driver.removeCreatedFiles();
        }
    }
}
