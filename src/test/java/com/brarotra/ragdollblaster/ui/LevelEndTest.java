/*
 * Checks what happens when a level ends. After the winning shot, the game-over view shows the last
 * score, the new-best marker and its buttons, and aiming stops. The next-level button loads level
 * 2 with the shot count reset. A second test calls ScoreManager.recordScore directly to check its
 * best-score rule per mode and its saving to the "ScoreFile" file, and it calls GameOverView.show
 * to check the new-best marker. startLevel and the view helpers are static and package-visible, so
 * other UI tests share them.
 */
package com.brarotra.ragdollblaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.brarotra.device.FrameDriver;
import com.brarotra.ragdollblaster.aiming.AimController;
import com.brarotra.ragdollblaster.level.LevelManager;
import com.brarotra.ragdollblaster.scores.ScoreManager;
import com.brarotra.shootu.R;
import com.brarotra.shootu.serializable.ScoreStorage;
import com.brarotra.shootu.serializable.ScoreStorage.Mode;

import java.io.ObjectInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A finished level: the game-over view, its next-level button, and recordScore's best-score rule. */
@RunWith(RobolectricTestRunner.class)
public class LevelEndTest
{
    static boolean shown(Activity main, int id)
    {
        // Uses isShown, so a view counts only if it and all its parents are visible.
        return main.findViewById(id).isShown();
    }

    static String text(Activity main, int id)
    {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** From the main menu's play button into the level selector's first level, past the eraser. */
    static FrameDriver startLevel()
    {
        // The tap and two seconds open the level selector, and its enlarged button starts the
        // selected first level. Five seconds then cover the opening eraser. The caller owns the
        // returned driver and must stop it.
        FrameDriver driver = new FrameDriver().start();
        driver.tap(112, 120);
        driver.seconds(2);
        driver.click("selected_item");
        driver.seconds(5);
        return driver;
    }

    @Test
    public void finishedLevelShowsScoreAndNextLevelLoads()
    {
        FrameDriver driver = startLevel();
        try
        {
            driver.drag(133, 344, 516, 333);
            driver.seconds(4);
            Activity main = driver.main();
            // On failure, the driver's describe output is the assertion message.
            assertTrue(driver.describe(), shown(main, R.id.gameover_view));
            int score = ScoreManager.getInstance().getLastScore();
            assertTrue(score > 0);
            // The record text is the fixed label prefix followed by the score recorded last.
            assertEquals("分数 " + score, text(main, R.id.record_text));
            // con_text marks a new best; it shows here because this is the level's first result.
            assertTrue(shown(main, R.id.con_text));
            assertTrue(shown(main, R.id.restart_button) && shown(main, R.id.quit_button));

            // Aiming stopped with the level: a drag fires nothing.
            driver.drag(133, 344, 516, 333);
            // The count stays at 1 because aiming stopped when the level ended.
            assertEquals(1, AimController.getInstance().getShotCount());

            driver.click("nextlevel_button");
            assertFalse(shown(main, R.id.gameover_view));
            assertEquals("Playing", driver.getMode());
            // Progress now reads level 2 of 4, and the shot counter starts again at 0.
            assertEquals("2/4", LevelManager.getInstance().getProgressText());
            assertEquals(0, AimController.getInstance().getShotCount());
        }
        finally
        {
            driver.stop();
            driver.removeCreatedFiles();
        }
    }

    /** First result, worse, equal, other mode; the game-over view marks only a new best. */
    @Test
    public void recordScoreKeepsAndSavesOnlyANewBest() throws Exception
    {
        // The driver is started only so the main activity and its views exist; no level is played.
        FrameDriver driver = new FrameDriver().start();
        try
        {
            Activity main = driver.main();
            GameOverView view = (GameOverView) main.findViewById(R.id.gameover_view);
            ScoreManager scores = ScoreManager.getInstance();
            // The expected best for the result (20, 2), computed with the same rule the storage
            // uses.
            int best = ScoreStorage.LevelScore.calScore(20, 2);

            scores.recordScore(5, 20, 2, Mode.Hard);
            assertTrue(scores.isHighScoreChanged());
            assertEquals(best, scores.getScore(5, Mode.Hard));
            // The new best is already written to the score file, as reading the file back shows.
            assertEquals(best, saved(main).getScore(5, Mode.Hard));
            view.show();
            assertTrue(shown(main, R.id.con_text));
            assertEquals("分数 " + best, text(main, R.id.record_text));

            // A worse result leaves the stored best unchanged and the changed flag false. The view
            // then shows this run's score rather than the best, and hides con_text.
            scores.recordScore(5, 40, 3, Mode.Hard);
            assertFalse(scores.isHighScoreChanged());
            assertEquals(best, scores.getScore(5, Mode.Hard));
            view.show();
            assertFalse(shown(main, R.id.con_text));
            assertEquals("分数 " + ScoreStorage.LevelScore.calScore(40, 3), text(main, R.id.record_text));

            // An equal result is not a new best; the same result in Medium is, because each mode
            // keeps its own best.
            scores.recordScore(5, 20, 2, Mode.Hard);
            assertFalse(scores.isHighScoreChanged());
            scores.recordScore(5, 20, 2, Mode.Medium);
            assertTrue(scores.isHighScoreChanged());
        }
        finally
        {
            driver.stop();
            driver.removeCreatedFiles();
        }
    }

    private static ScoreStorage saved(Activity main) throws Exception
    {
        // The file holds one serialized ScoreStorage object, and try-with-resources closes the
        // stream.
        try (ObjectInputStream in = new ObjectInputStream(main.openFileInput("ScoreFile")))
        {
            return (ScoreStorage) in.readObject();
        }
    }
}
