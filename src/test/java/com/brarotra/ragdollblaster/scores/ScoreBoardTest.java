/*
 * Plays real levels through FrameDriver to check the high-score screen and the scores kept across
 * starts. One test puts a rival row on the ScoreServerStandIn server first. It then wins two easy
 * levels, enters a name and compares the board's rows with the server's own board. Last, it stops
 * the server and checks that the screen closes behind an out-of-service dialog. The other test
 * wins the same two levels with one driver and then starts a second driver after the loaded scores
 * are forgotten. It then checks that the selector shows the same current level, the same score and
 * the same solved-tile images.
 */
package com.brarotra.ragdollblaster.scores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brarotra.device.FrameDriver;
import com.brarotra.device.ScoreServerStandIn;
import com.brarotra.shootu.MainActivity;
import com.brarotra.shootu.R;
import com.brarotra.shootu.serializable.ScoreBoardInfo;
import com.brarotra.shootu.serializable.Scores;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The high-score screen and the scores kept across starts, played through the frame driver. */
@RunWith(RobolectricTestRunner.class)
public class ScoreBoardTest
{
    /** Plays the level in front with its winning drag; returns the score the game-over view shows. */
    private static int win(FrameDriver driver, int x1, int y1, int x2, int y2)
    {
        // Six seconds take the level past its opening eraser, and six more after the drag leave
        // time for the game-over view. Every non-digit is then stripped from the record text, so a
        // label followed by 1234 parses as 1234.
        driver.seconds(6);
        driver.drag(x1, y1, x2, y2);
        driver.seconds(6);
        String record = ((TextView) driver.front().findViewById(R.id.record_text)).getText().toString();
        return Integer.parseInt(record.replaceAll("\\D", ""));
    }

    /** As a new process would: the score manager reads its file again at the next start. */
    private static void forgetLoadedScores() throws Exception
    {
        // The private flag "loaded" is set back to false by reflection, so the next start reads
        // the score file again instead of keeping scores from an earlier test in the same JVM.
        Field loaded = ScoreManager.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(ScoreManager.getInstance(), false);
    }

    private static List<String> rows(Activity activity)
    {
        TableLayout table = (TableLayout) activity.findViewById(R.id.scoreContainer);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getChildCount(); i++)
        {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            // A row counts as marked only when its background is a ColorDrawable of exactly
            // argb(51, 255, 0, 0). Each row becomes an optional "*" followed by each cell's text
            // and a '|', for example "*2.|alice|2|1234|01/02/03|".
            boolean marked = row.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) row.getBackground()).getColor() == Color.argb(51, 255, 0, 0);
            StringBuilder text = new StringBuilder(marked ? "*" : "");
            for (int j = 0; j < row.getChildCount(); j++)
                text.append(((TextView) row.getChildAt(j)).getText()).append('|');
            rows.add(text.toString());
        }
        return rows;
    }

    @Test
    public void boardListsServerRowsMarksThePlayerAndServerDownClosesTheScreen() throws Exception
    {
        // Forgotten first, so this test starts from the score file of its own driver.
        forgetLoadedScores();
        ScoreServerStandIn server = new ScoreServerStandIn().start();
        FrameDriver driver = new FrameDriver();
        try
        {
            Scores bob = new Scores();
            bob.userId = "bob-id";
            bob.userName = "bob";
            bob.levelFinished = 4;
            bob.score = 99999;
            // Bob is on the server before the game starts, with a score high enough to stay ranked
            // above the player's.
            server.submit(bob);

            driver.start();
            driver.tap(112, 120);
            driver.seconds(2);
            driver.click("selected_item");
            // The two level scores are added up, to be compared with the total that the board
            // shows for the player.
            int total = win(driver, 133, 344, 516, 333);
            driver.click("nextlevel_button");
            total += win(driver, 117, 344, 573, 339);
            driver.click("quit_button");
            driver.seconds(2);

            // On this first visit to the board, a name dialog appears; typing "alice" and pressing
            // the positive button submits her scores under that name.
            driver.tap(368, 264);
            driver.seconds(2);
            driver.type("username_edit", "alice");
            driver.click("positive");
            String aliceId = ScoreManager.getInstance().ensureUserId();
            // The server's board for alice's id gives the exact updatedTime values, so the
            // expected dates match the rows to the day in the dd/MM/yy format.
            ScoreBoardInfo board = server.board(aliceId);
            SimpleDateFormat date = new SimpleDateFormat("dd/MM/yy");
            // Expected rows: bob ranked first, alice second and marked, then a marked "YOU!" row
            // with no rank or date, holding the local level count and total.
            assertEquals(Arrays.asList(
                    "1.|bob|4|99999|" + date.format(board.items[0].updatedTime) + "|",
                    "*2.|alice|2|" + total + "|" + date.format(board.items[1].updatedTime) + "|",
                    "*|YOU!|2|" + total + "|"), rows(driver.front()));

            // With the server stopped, going back and reopening the board ends in a dialog titled
            // with the out_of_service string; its OK button returns to MainActivity.
            server.stop();
            driver.key("back");
            driver.tap(368, 264);
            driver.seconds(2);
            assertEquals(driver.front().getString(R.string.out_of_service),
                    shadowOf((AlertDialog) driver.dialog()).getTitle().toString());
            driver.click("OK");
            assertTrue(driver.front() instanceof MainActivity);
        }
        finally
        {
            // Stopped again here, so the server is shut down even when an assertion fails before
            // the first stop.
            server.stop();
            driver.stop();
            driver.removeCreatedFiles();
        }
    }

    @Test
    public void newStartShowsTheSameSolvedTilesScoresAndCurrentLevel() throws Exception
    {
        forgetLoadedScores();
        FrameDriver first = new FrameDriver();
        FrameDriver second = new FrameDriver();
        try
        {
            first.start();
            first.tap(112, 120);
            first.seconds(2);
            first.click("selected_item");
            win(first, 133, 344, 516, 333);
            first.click("nextlevel_button");
            int score = win(first, 117, 344, 573, 339);
            first.click("quit_button");
            first.key("back");
            // The back key at the main menu closes the first driver's app, as a user leaving it
            // would.
            assertTrue(first.isClosed());

            // Forgotten again, so the second driver's ScoreManager must read the file that the
            // first run saved.
            forgetLoadedScores();
            second.start();
            second.tap(112, 120);
            second.seconds(2);
            Activity selector = second.front();
            Gallery easy = (Gallery) selector.findViewById(R.id.easyLevelGallery);
            // The level played last is selected and shows its score; both easy tiles are solved.
            assertEquals(1, easy.getSelectedItemPosition());
            assertEquals(String.valueOf(score), text(easy.getChildAt(1), R.id.textimage_text2));
            // Solved tiles share one Drawable instance, so assertSame shows both easy tiles
            // solved, while the unsolved first medium tile holds a different instance.
            Drawable solved = image(easy.getChildAt(1));
            assertSame(solved, image(easy.getChildAt(0)));
            assertNotSame(solved, image(((Gallery) selector.findViewById(R.id.mediumLevelGallery)).getChildAt(0)));
        }
        finally
        {
            first.stop();
            second.stop();
            first.removeCreatedFiles();
            second.removeCreatedFiles();
        }
    }

    private static String text(View tile, int id)
    {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }

    private static Drawable image(View tile)
    {
        return ((ImageView) tile.findViewById(R.id.textimage_image)).getDrawable();
    }
}
