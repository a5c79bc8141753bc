/*
 * Plays the first easy level from the main menu and follows one shot through it. The test waits
 * frame by frame while the opening eraser is drawn. It then fires with a drag-and-release, checks
 * the HUD shot counter and the ragdoll, and waits for the game-over view that a well-aimed shot
 * brings. The driver is always stopped and its files removed.
 */
package com.brarotra.ragdollblaster.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarotra.device.FrameDriver;
import com.brarotra.shootu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing a level: the eraser starts it, a drag-and-release fires, the HUD counts, a good shot wins. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
    @Test
    public void dragAndReleaseFiresAndWellAimedShotHitsTarget()
    {
        FrameDriver driver = new FrameDriver();
        try
        {
            driver.start();
            driver.tap(112, 120);
            driver.seconds(2);
            driver.click("selected_item");

            // Steps one frame at a time while EraserEntity is still drawn; the 600-frame cap ends
            // the loop even if the eraser never leaves. The assertion after it then requires at
            // least one frame and fewer than five seconds' worth at FrameDriver.FPS.
            int frames = 0;
            while (driver.drawnLastFrame().containsKey("EraserEntity") && frames < 600)
            {
                driver.frames(1);
                frames++;
            }
            assertTrue("eraser ran " + frames + " frames", frames > 0 && frames < 5 * FrameDriver.FPS);
            assertTrue(driver.hudTexts().contains("Shoot: 0"));

            // The release of this drag fires one shot; half a second is enough for the HUD to
            // count it and for the ragdoll to be drawn.
            driver.drag(133, 344, 516, 333);
            driver.seconds(0.5f);
            assertTrue(driver.hudTexts().toString(), driver.hudTexts().contains("Shoot: 1"));
            assertTrue(driver.drawnLastFrame().containsKey("Ragdoll"));

            // Three more seconds let the shot reach the target, after which the game-over view is
            // shown.
            driver.seconds(3);
            assertTrue(driver.front().findViewById(R.id.gameover_view).isShown());
        }
        finally
        {
            driver.stop();
            driver.removeCreatedFiles();
        }
    }
}
