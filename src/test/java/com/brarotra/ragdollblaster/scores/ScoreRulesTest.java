package com.brarotra.ragdollblaster.scores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarotra.device.ScoreServerStandIn;
import com.brarotra.framework.network.HttpThread;
import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.shootu.serializable.ScoreBoardInfo;
import com.brarotra.shootu.serializable.ScoreStorage;
import com.brarotra.shootu.serializable.ScoreStorage.Mode;
import com.brarotra.shootu.serializable.Scores;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of score keeping, submitting and the HTTP requests beneath them. */
@RunWith(RobolectricTestRunner.class)
public class ScoreRulesTest
{
    private static final String HOST = "http://game-scores.example/scores/";

    /** Messages handed to the main thread, what and data. */
    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            messages.add(Message.obtain(msg));
        }
    };

    /** Waits for the request (if any) and returns the last message delivered, or null. */
    private Message finish(Thread request) throws InterruptedException
    {
        messages.clear();
        if (request != null)
            request.join(15000);
        shadowOf(Looper.getMainLooper()).idle();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    private Object response(Thread request) throws InterruptedException
    {
        Message msg = finish(request);
        return msg == null ? null : msg.getData().get("response");
    }

    @Test
    public void storageKeepsEachLevelsBestPerModeAndCountsAndTotalsThem()
    {
        int fast = ScoreStorage.LevelScore.calScore(5, 1);
        assertTrue(fast > ScoreStorage.LevelScore.calScore(20, 1));
        assertTrue(fast > ScoreStorage.LevelScore.calScore(5, 2));
        assertTrue(ScoreStorage.LevelScore.calScore(1000000, 1000000) > 0);

        ScoreStorage storage = new ScoreStorage();
        assertEquals(0, storage.getScore(0, Mode.Easy));
        assertTrue(storage.updateScore(0, 20, 2, Mode.Easy));
        assertTrue(storage.isModified());
        storage.setModified(false);
        assertFalse(storage.updateScore(0, 30, 3, Mode.Easy));
        assertFalse(storage.isModified());
        assertTrue(storage.updateScore(0, 5, 1, Mode.Easy));
        assertTrue(storage.updateScore(0, 20, 2, Mode.Hard));
        assertEquals(fast, storage.getScore(0, Mode.Easy));
        assertEquals(0, storage.getScore(0, Mode.Medium));

        assertEquals(2, storage.getFinishedCount());
        assertEquals(fast + ScoreStorage.LevelScore.calScore(20, 2), storage.getTotalScores());
    }

    @Test
    public void submitNeedsANameSendsOnlyChangesAndKeepsThemUntilTheServerTakesThem() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenUtils.setActivity(activity);
        ScoreManager scores = ScoreManager.getInstance();
        scores.load(activity);
        ScoreServerStandIn server = new ScoreServerStandIn().start();
        try
        {
            scores.recordScore(0, 5, 1, Mode.Easy);
            assertTrue(scores.isHighScoreChanged());
            // No name yet: nothing is sent and the board may load at once.
            assertNull(scores.submitScores(handler));
            assertEquals(0, finish(null).what);
            assertTrue(server.getSubmitted().isEmpty());

            scores.setUserName("carol");
            Message msg = finish(scores.submitScores(handler));
            assertEquals(0, msg.what);
            Scores sent = server.getSubmitted().get(0);
            assertEquals("carol", sent.userName);
            assertEquals(scores.ensureUserId(), sent.userId);
            assertEquals(1, sent.levelFinished);
            assertEquals(scores.getTotalScores(), sent.score);

            // Nothing new: nothing is sent.
            assertNull(scores.submitScores(handler));
            assertEquals(0, finish(null).what);

            scores.recordScore(0, 50, 9, Mode.Easy);
            assertFalse(scores.isHighScoreChanged());
            scores.recordScore(1, 5, 1, Mode.Easy);
            server.stop();
            msg = finish(scores.submitScores(handler));
            assertEquals(1, msg.what);
            assertEquals("OutOfService", msg.getData().getString("response"));

            // The failed totals are sent again once the server is back.
            server = new ScoreServerStandIn().start();
            assertEquals(0, finish(scores.submitScores(handler)).what);
            assertEquals(2, server.getSubmitted().get(0).levelFinished);
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    public void httpThreadDeliversTextObjectsAndMapsFailures() throws Exception
    {
        ScoreServerStandIn server = new ScoreServerStandIn().start();
        Scores dave = new Scores();
        dave.userId = "dave-id";
        dave.userName = "dave";
        dave.score = 7;

        HttpThread post = new HttpThread(handler);
        post.post(HOST + "setscore?", dave);
        assertEquals("OK\n", response(post));

        HttpThread get = new HttpThread(handler);
        get.get(HOST + "getscore?userid=dave-id", new HttpThread.SerializedResponseHandler());
        ScoreBoardInfo board = (ScoreBoardInfo) response(get);
        assertEquals("dave", board.items[0].userName);
        assertEquals(0, board.currentUserSequence);

        HttpThread missing = new HttpThread(handler);
        missing.get(HOST + "nothing", HttpThread.defaultHandler);
        assertEquals("NoConnection", response(missing));

        HttpThread cancelled = new HttpThread(handler);
        cancelled.cancel();
        cancelled.get(HOST + "getscore?userid=dave-id", new HttpThread.SerializedResponseHandler());
        assertNull(finish(cancelled));

        server.stop();
        HttpThread down = new HttpThread(handler);
        down.get(HOST + "getscore?userid=dave-id", new HttpThread.SerializedResponseHandler());
        assertEquals("OutOfService", response(down));
    }
}
