/*
 * Drives the whole app through FrameDriver to check the level selector. It checks that the level
 * played last is selected when the selector opens, and that a solved tile shows its saved score.
 * It then checks that picking an easy tile and pressing the enlarged button starts level 1. The
 * test writes ConfigStore and ScoreManager before tapping into the selector, so the selector finds
 * that state when it builds its galleries. Every run ends by stopping the driver and then deleting
 * the files it created.
 */
package com.brarotra.ragdollblaster.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.brarotra.device.FrameDriver;
import com.brarotra.framework.ConfigStore;
import com.brarotra.ragdollblaster.activities.LevelSelectorActivity;
import com.brarotra.ragdollblaster.scores.ScoreManager;
import com.brarotra.shootu.R;
import com.brarotra.shootu.serializable.ScoreStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The level selector: the saved level preselects its tile, and a tile chosen loads its level. */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectorTest
{
    @Test
    public void savedLevelIsPreselectedAndChosenTileLoads()
    {
        // Created outside the try so the finally block can always stop it and remove its files.
        FrameDriver driver = new FrameDriver();
        try
        {
            driver.start();
            // Medium level 1 (global index 2) was played last and solved.
            ConfigStore.getInstance().putInt("CurrentLevelIndex", 2);
            // The score is read back from ScoreManager rather than computed, so the tile assertion
            // follows whatever rule recordScore applies to these arguments.
            ScoreManager.getInstance().recordScore(0, 10, 1, ScoreStorage.Mode.Medium);
            int score = ScoreManager.getInstance().getScore(0, ScoreStorage.Mode.Medium);
            // A tap here followed by two seconds of frames brings LevelSelectorActivity to the
            // front, as the next line asserts.
            driver.tap(112, 120);
            driver.seconds(2);
            assertTrue(driver.front() instanceof LevelSelectorActivity);

            // The selected view of the medium gallery is the tile for the saved index; being
            // solved, it shows the label "SCORE" and the score in place of its number.
            View medium = ((Gallery) driver.front().findViewById(R.id.mediumLevelGallery)).getSelectedView();
            assertEquals("SCORE", text(medium, R.id.textimage_text));
            assertEquals(String.valueOf(score), text(medium, R.id.textimage_text2));

            // Tapping the first easy tile selects it (the medium tile shows its number again) ...
            driver.tap(400, 96);
            // The same medium tile view is checked again: once the selection moves to the easy
            // gallery, it falls back to showing its level number.
            assertEquals("1", text(medium, R.id.textimage_text));
            // ... and the enlarged button loads level 1 with all it lists.
            driver.click("selected_item");
            // The mode switches at once on the click, but one frame must run before the HUD texts
            // and the drawn entities belong to the new level.
            assertEquals("Playing", driver.getMode());
            driver.frames(1);
            // The failure message prints every HUD text, so a wrong progress string can be seen at
            // once.
            assertTrue(driver.hudTexts().toString(), driver.hudTexts().contains("1/4"));
            assertTrue(driver.hudTexts().contains("Hit the red target"));
            assertTrue(driver.drawnLastFrame().keySet().containsAll(java.util.Arrays.asList(
                    "CannonEntity", "RectEntity x2", "BallBody")));
            // Choosing the first easy tile saves index 0; the default of -1 makes a missing key
            // fail the assertion instead of passing by chance.
            assertEquals(0, ConfigStore.getInstance().getInt("CurrentLevelIndex", -1));
        }
        finally
        {
            // The driver is stopped before its created files are removed.
            driver.stop();
            driver.removeCreatedFiles();
        }
    }

    private static String text(View tile, int id)
    {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }
}
