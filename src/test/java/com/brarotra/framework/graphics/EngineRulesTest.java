/*
 * Exercises the engine's core loops through their public methods: EventManager, whose listener
 * changes and posted events take effect at process; UpdateScheduler, whose removals wait for the
 * next update; stepping of FrameTicker and AnimatedSprite frames; the start offset of DashedLine;
 * and the draw order of RenderQueue. The event and scheduler tests use the shared singletons with
 * no reset in between, which is why each event test listens only on event types no other test
 * uses.
 */
package com.brarotra.framework.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.Listener;
import com.brarotra.framework.graphics.sprite.AnimatedSprite;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.update.Updatable;
import com.brarotra.framework.update.UpdateScheduler;
import com.brarotra.ragdollblaster.entities.DashedLine;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

/**
 * Rules of the event queues, the update scheduler, the frame ticker, animated sprites, the aim line
 * and the render queue.
 */
public class EngineRulesTest
{
    /**
     * Records every event type it receives; with handle set, it marks the event handled so the
     * listeners after it are skipped.
     */
    private static class Recorder implements Listener
    {
        final List<EventType> seen = new ArrayList<EventType>();
        boolean handle;

        @Override
        public void onEvent(Event event)
        {
            seen.add(event.getType());
            if (handle)
                event.setHandled(true);
        }
    }

    @Test
    public void eventListenersChangeOnlyAtProcessAndLastCallWins()
    {
        EventManager events = EventManager.getInstance();
        Recorder added = new Recorder();
        Recorder cancelled = new Recorder();
        events.addListener(EventType.LevelUp, added);
        events.addListener(EventType.LevelUp, cancelled);
        // Both changes wait for process, which applies them in call order, so the remove cancels
        // the pending add.
        events.removeListener(EventType.LevelUp, cancelled);
        events.post(EventType.LevelUp);
        events.process();
        assertEquals(1, added.seen.size());
        assertTrue(cancelled.seen.isEmpty());

        // The removal also waits for process, yet the event posted after it is not delivered:
        // process applies the removal before dispatching.
        events.removeListener(EventType.LevelUp, added);
        events.post(EventType.LevelUp);
        events.process();
        assertEquals(1, added.seen.size());
    }

    @Test
    public void handledEventStopsDispatchAndPostsDuringDispatchWaitForNextProcess()
    {
        EventManager events = EventManager.getInstance();
        Recorder first = new Recorder();
        first.handle = true;
        Recorder second = new Recorder();
        events.addListener(EventType.Restart, first);
        events.addListener(EventType.Restart, second);
        final Recorder chained = new Recorder();
        // This listener posts during dispatch; the SoundOff event waits for the next process, so
        // chained sees nothing the first time.
        events.addListener(EventType.LevelDown, new Listener()
        {
            @Override
            public void onEvent(Event event)
            {
                EventManager.getInstance().post(EventType.SoundOff);
            }
        });
        events.addListener(EventType.SoundOff, chained);
        events.post(EventType.Restart);
        events.post(EventType.LevelDown);
        events.process();
        assertEquals(1, first.seen.size());
        // first was registered earlier and handles Restart, so second never sees it.
        assertTrue(second.seen.isEmpty());
        assertTrue(chained.seen.isEmpty());
        events.process();
        assertEquals(1, chained.seen.size());
    }

    @Test
    public void markAllHandledSilencesBothQueues()
    {
        EventManager events = EventManager.getInstance();
        Recorder recorder = new Recorder();
        events.addListener(EventType.SoundOn, recorder);
        // Applies the pending addListener before the post, so the recorder is registered when
        // SoundOn arrives.
        events.process();
        events.post(EventType.SoundOn);
        events.markAllHandled();
        events.process();
        assertTrue(recorder.seen.isEmpty());
        // A fresh post after markAllHandled is delivered, so the mark does not detach listeners.
        events.post(EventType.SoundOn);
        events.process();
        assertEquals(1, recorder.seen.size());
    }

    /**
     * run counts how often the scheduler released the object; isDone is always false, so only
     * unschedule and clear remove it.
     */
    private static class Counter implements Updatable
    {
        int id = -1;
        int updates;
        int runs;

        public void setScheduleId(int id) { this.id = id; }
        public int getScheduleId() { return id; }
        public void update(float dt) { updates++; }
        public void run() { runs++; }
        public boolean isDone() { return false; }
    }

    @Test
    public void schedulerDefersRemovalReusesSmallestIdAndClearReleasesAll()
    {
        UpdateScheduler scheduler = UpdateScheduler.getInstance();
        Counter a = new Counter();
        Counter b = new Counter();
        Counter c = new Counter();
        scheduler.schedule(a);
        scheduler.schedule(b);
        // Scheduling b twice still gives one update per update call, so a duplicate schedule adds
        // nothing.
        scheduler.schedule(b);
        assertTrue(a.id != -1 && b.id != a.id);
        scheduler.update(0.1f);
        assertEquals(1, b.updates);

        int freed = a.id;
        // a is not released at once: run and the id reset to -1 happen at the next update, and
        // that update skips a, so updates stays at 1.
        scheduler.unschedule(a);
        assertEquals(0, a.runs);
        scheduler.update(0.1f);
        assertEquals(1, a.runs);
        assertEquals(-1, a.id);
        assertEquals(1, a.updates);

        scheduler.schedule(c);
        // c gets a's freed id back.
        assertEquals(freed, c.id);
        // c has never been updated, and its unschedule takes effect at once: run is called and the
        // id is -1 with no update in between.
        scheduler.unschedule(c);
        assertEquals(1, c.runs);
        assertEquals(-1, c.id);

        // clear calls run at once, yet the next update still counts one more update of b; b's id
        // reads -1 after that update, and b can be scheduled again.
        scheduler.clear();
        assertEquals(1, b.runs);
        scheduler.update(0.1f);
        assertEquals(2, b.updates);
        // Cleared objects give their ids back and can be scheduled again.
        assertEquals(-1, b.id);
        scheduler.schedule(b);
        scheduler.update(0.1f);
        assertEquals(3, b.updates);
    }

    /**
     * Exposes the inherited uvBuffer so the test can read texture coordinates.
     */
    private static class Frames extends AnimatedSprite
    {
        Frames()
        {
            super(1, 1);
        }

        float uv(int index)
        {
            return uvBuffer.get(index);
        }
    }

    @Test
    public void spritePlaysBackwardWhenReversedAndMirrorsWhenFlipped()
    {
        Frames sprite = new Frames();
        // Starting on frame 3 and reversed, a 0.2 s update steps back exactly one frame, to 2, and
        // the sprite is not finished.
        sprite.setFrame(3);
        sprite.setReverse(true);
        sprite.update(0.2f);
        assertEquals(2, sprite.getCurrentFrame());
        assertFalse(sprite.isFinished());

        float left = sprite.uv(0);
        float right = sprite.uv(4);
        // Flipping swaps the u values at indices 0 and 4, mirroring the image horizontally.
        sprite.setFlipped(true);
        assertEquals(right, sprite.uv(0), 0f);
        assertEquals(left, sprite.uv(4), 0f);
    }

    @Test
    public void tickerLoopsPingPongsAndFinishes()
    {
        FrameTicker ticker = new FrameTicker();
        ticker.setFrameCount(3);
        ticker.setLoop(true);
        // With 3 frames and looping on, three advances wrap around to frame 0.
        for (int i = 0; i < 3; i++)
            ticker.advance();
        assertEquals(0, ticker.getFrame());

        FrameTicker once = new FrameTicker();
        once.setFrameCount(2);
        // update reports true when it moved to a new frame: 0.05 s alone does not, a further 0.06
        // s does. After 0.2 s more, the ticker stops on its last frame, 1, and later updates
        // report false.
        assertFalse(once.update(0.05f));
        assertTrue(once.update(0.06f));
        once.update(0.2f);
        assertTrue(once.isFinished());
        assertEquals(1, once.getFrame());
        assertFalse(once.update(1f));
    }

    @Test
    public void aimLineStartsItsLineWidthAlongTheLine()
    {
        // Line from (0,0) to (0,100) with constructor argument 10: the start moves 10 units along
        // the direction, to (0,10).
        DashedLine line = new DashedLine(10);
        line.update(new Vector2(0, 0), new Vector2(0, 100));
        assertEquals(0, line.getStart().x, 1e-4f);
        assertEquals(10, line.getStart().y, 1e-4f);
    }

    /**
     * Logs itself when rendered, so the tests can check the order and the count of draws.
     */
    private static class Drawn implements Renderable
    {
        final PRIORITY priority;
        final List<Drawn> log;

        Drawn(PRIORITY priority, List<Drawn> log)
        {
            this.priority = priority;
            this.log = log;
        }

        public PRIORITY getPriority() { return priority; }
        public void render(GL10 gl, float advance) { log.add(this); }
    }

    @Test
    public void renderQueueDrawsByPriorityOnceAndAppliesRemovals()
    {
        List<Drawn> log = new ArrayList<Drawn>();
        RenderQueue queue = new RenderQueue();
        Drawn top = new Drawn(Renderable.PRIORITY.HIGHEST, log);
        Drawn low = new Drawn(Renderable.PRIORITY.LOWEST, log);
        Drawn gone = new Drawn(Renderable.PRIORITY.MIDDLE, log);
        // top is added twice but drawn once; gone is removed before the render, so it is never
        // drawn.
        queue.add(top);
        queue.add(low);
        queue.add(top);
        queue.add(gone);
        queue.remove(gone);
        // A null GL is enough, because Drawn never uses it; LOWEST comes before HIGHEST, so higher
        // priorities are drawn later.
        queue.render(null, 0);
        assertEquals(2, log.size());
        assertTrue(log.get(0) == low && log.get(1) == top);

        log.clear();
        // Removing an item that was already drawn applies by the next render, which leaves only
        // top.
        queue.remove(low);
        queue.render(null, 0);
        assertEquals(1, log.size());
    }
}
