/*
 * Checks the score rules directly against ScoreStorage, ScoreManager, HttpThread and
 * ScoreActivity, without playing levels. Messages that HttpThread or ScoreManager send to the main
 * thread are copied into a list by a Handler. The finish helper joins the request thread, idles
 * the main looper and returns the last copied message, so each test can read a result's what code
 * and its "response" value. Server-backed tests use ScoreServerStandIn and stop it in finally; one
 * test sets http.proxyPort to its own socket to hold a submit open while the screen is left.
 */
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brarotra.device.ScoreServerStandIn;
import com.brarotra.framework.network.HttpThread;
import com.brarotra.framework.network.NetData;
import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.ragdollblaster.activities.ScoreActivity;
import com.brarotra.shootu.R;
import com.brarotra.shootu.serializable.ScoreBoardInfo;
import com.brarotra.shootu.serializable.ScoreStorage;
import com.brarotra.shootu.serializable.ScoreStorage.Mode;
import com.brarotra.shootu.serializable.Scores;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Rules of score keeping, submitting, the HTTP requests beneath them and the score screen. */
@RunWith(RobolectricTestRunner.class)
public class ScoreRulesTest
{
    /**
     * Base URL for the HttpThread test; each request appends a path and a query to it.
     */
    private static final String HOST = "http://game-scores.example/scores/";

    /** Messages handed to the main thread, what and data. */
    private final List<Message> messages = new ArrayList<Message>();
    /**
     * Bound to the main looper, so its messages are delivered only when the looper is idled in
     * finish.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A copy is kept because Android recycles a Message once handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };

    /** Waits for the request (if any) and returns the last message delivered, or null. */
    private Message finish(Thread request) throws InterruptedException
    {
        // The list is cleared first, so only messages from this request count. The join waits at
        // most 15 seconds, and idling the looper then delivers what was posted. With null, only
        // messages already queued are delivered.
        messages.clear();
        if (request != null)
            request.join(15000);
        shadowOf(Looper.getMainLooper()).idle();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    private Object response(Thread request) throws InterruptedException
    {
        Message msg = finish(request);
        // The result travels in the message's data bundle under "response", as a String or as a
        // deserialized object.
        return msg == null ? null : msg.getData().get("response");
    }

    @Test
    public void storageKeepsEachLevelsBestPerModeAndCountsAndTotalsThem()
    {
        // calScore rises as either argument falls: (5, 1) beats both (20, 1) and (5, 2). It also
        // stays positive even at a million for each argument.
        int fast = ScoreStorage.LevelScore.calScore(5, 1);
        assertTrue(fast > ScoreStorage.LevelScore.calScore(20, 1));
        assertTrue(fast > ScoreStorage.LevelScore.calScore(5, 2));
        assertTrue(ScoreStorage.LevelScore.calScore(1000000, 1000000) > 0);

        ScoreStorage storage = new ScoreStorage();
        assertEquals(0, storage.getScore(0, Mode.Easy));
        // A first result is a new best: updateScore returns true and marks the storage modified.
        assertTrue(storage.updateScore(0, 20, 2, Mode.Easy));
        assertTrue(storage.isModified());
        storage.setModified(false);
        // A worse result (30, 3 against 20, 2) returns false and leaves the cleared modified flag
        // false.
        assertFalse(storage.updateScore(0, 30, 3, Mode.Easy));
        assertFalse(storage.isModified());
        assertTrue(storage.updateScore(0, 5, 1, Mode.Easy));
        // The same level in Hard mode is a separate entry, so it is a new best there.
        assertTrue(storage.updateScore(0, 20, 2, Mode.Hard));
        assertEquals(fast, storage.getScore(0, Mode.Easy));
        assertEquals(0, storage.getScore(0, Mode.Medium));

        // Two finished entries are counted, level 0 in Easy and in Hard, and the total adds their
        // two bests, with the Easy best being the faster (5, 1) result.
        assertEquals(2, storage.getFinishedCount());
        assertEquals(fast + ScoreStorage.LevelScore.calScore(20, 2), storage.getTotalScores());
    }

    @Test
    public void submitNeedsANameSendsOnlyChangesAndKeepsThemUntilTheServerTakesThem() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ScreenUtils gets an activity and the score file is loaded before ScoreManager is used.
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
            // With a name set, a thread is returned. Its success message carries what 0, and the
            // server received the name, the id from ensureUserId, one finished level and the
            // current total.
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

            // A worse result for level 0 leaves the changed flag false; a new best for level 1
            // sets it.
            scores.recordScore(0, 50, 9, Mode.Easy);
            assertFalse(scores.isHighScoreChanged());
            scores.recordScore(1, 5, 1, Mode.Easy);
            server.stop();
            msg = finish(scores.submitScores(handler));
            // When the server is down, the message carries what 1 and the response "OutOfService".
            assertEquals(1, msg.what);
            assertEquals("OutOfService", msg.getData().getString("response"));

            // The failed totals are sent again once the server is back.
            server = new ScoreServerStandIn().start();
            assertEquals(0, finish(scores.submitScores(handler)).what);
            // The retry sends two finished levels, so the totals that failed were still pending
            // and were not dropped.
            assertEquals(2, server.getSubmitted().get(0).levelFinished);
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    @Config(qualifiers = "+hdpi")
    public void scoreScreenLeftWhileItsSubmitIsPendingShowsTheBoardOnReturnInMediumText() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenUtils.setActivity(activity);
        ScoreManager.getInstance().load(activity);
        ScoreManager.getInstance().setUserName("erin");
        ScoreServerStandIn server = new ScoreServerStandIn().start();
        Scores frank = new Scores();
        frank.userId = "frank-id";
        frank.userName = "frank";
        server.submit(frank);
        // A loopback socket on a free port, with a backlog of one. With http.proxyPort pointing at
        // it, the submit that ScoreActivity starts during setup connects here and waits for an
        // answer.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        try
        {
            // The submit reaches a server that answers only after the screen was left and resumed.
            System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
            ActivityController<ScoreActivity> screen = Robolectric.buildActivity(ScoreActivity.class).setup();
            Socket submit = slow.accept();
            // The screen goes through pause, stop, restart, start and resume while the submit is
            // still unanswered.
            screen.pause().stop().restart().start().resume();
            // The proxy is switched before answering, so the board request that follows goes to
            // the server, which holds frank.
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            submit.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3\r\nConnection: close\r\n\r\nOK\n".getBytes("UTF-8"));
            InputStream request = submit.getInputStream();
            // Reads until the client closes the connection, so the whole submit request is
            // consumed before the socket is closed.
            while (request.read() != -1)
                ;
            submit.close();

            TableLayout table = (TableLayout) screen.get().findViewById(R.id.scoreContainer);
            // Polls at most 1000 times, sleeping 10 ms and idling the looper each time (about ten
            // seconds), until the table gets rows.
            for (int i = 0; i < 1000 && table.getChildCount() == 0; i++)
            {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, table.getChildCount());
            // At 1.5 pixels a point the cells keep the medium size, read and set in pixels.
            TextView medium = new TextView(activity);
            medium.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
            TextView name = (TextView) ((TableRow) table.getChildAt(0)).getChildAt(1);
            assertEquals("frank", name.getText().toString());
            assertEquals(medium.getTextSize(), name.getTextSize(), 0.01f);
        }
        finally
        {
            slow.close();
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
        // Posts the serialized Scores to setscore; the server answers with the plain text "OK\n".
        post.post(HOST + "setscore?", dave);
        assertEquals("OK\n", response(post));

        HttpThread get = new HttpThread(handler);
        // The handler accepts only the classes it is given: the board, its item array, the item
        // and Date.
        get.get(HOST + "getscore?userid=dave-id", new HttpThread.SerializedResponseHandler(ScoreBoardInfo.class,
                ScoreBoardInfo.Item[].class, ScoreBoardInfo.Item.class, Date.class));
        ScoreBoardInfo board = (ScoreBoardInfo) response(get);
        assertEquals("dave", board.items[0].userName);
        assertEquals(0, board.currentUserSequence);

        // An answer of a class the handler is not given is refused, and that is a failure.
        HttpThread other = new HttpThread(handler);
        // Given only Scores, the handler refuses the ScoreBoardInfo answer, and the refusal is
        // reported as "OutOfService".
        other.get(HOST + "getscore?userid=dave-id", new HttpThread.SerializedResponseHandler(Scores.class));
        assertEquals("OutOfService", response(other));
        NetData data = new NetData();
        data.IP = InetAddress.getLoopbackAddress();
        data.name = "dave";
        // The round trip through toBytes and getObject keeps the address and the name.
        NetData read = NetData.getObject(data.toBytes());
        assertEquals(data.IP, read.IP);
        assertEquals("dave", read.name);

        HttpThread missing = new HttpThread(handler);
        missing.get(HOST + "nothing", HttpThread.defaultHandler);
        // An unknown path is reported as "NoConnection", not "OutOfService".
        assertEquals("NoConnection", response(missing));

        HttpThread cancelled = new HttpThread(handler);
        // Cancelled before get, the thread delivers no message, so finish returns null.
        cancelled.cancel();
        cancelled.get(HOST + "getscore?userid=dave-id", HttpThread.defaultHandler);
        assertNull(finish(cancelled));

        server.stop();
        HttpThread down = new HttpThread(handler);
        down.get(HOST + "getscore?userid=dave-id", HttpThread.defaultHandler);
        // After the server stops, a request fails with "OutOfService".
        assertEquals("OutOfService", response(down));
    }
}
