/*
 * Gathers raw touches and integer event codes and hands them out in batches on flush. It also
 * turns down/up pairs into single-tap and double-tap PositionEvents that are queued on the
 * EventManager. queueTouch and queueEvent write to the active EventBuffer, and flush reads the
 * inactive one before swapping the two. Listener adds and removes only go into pending lists and
 * are applied at the start of flush, so the live lists never change while they are being iterated.
 * PositionEvent objects come from a pool that is handed out in rotation.
 */
package com.brarotra.framework.touch;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.PositionEvent;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.math.MathUtils;

import java.util.ArrayList;
import java.util.LinkedList;

public final class TouchManager {

    private static TouchManager instance = new TouchManager();
    private boolean disabled;

    // Input is written to the active buffer and read from the inactive one.
    private EventBuffer[] buffers = new EventBuffer[2];
    private int activeIndex = 0;
    private int inactiveIndex = 1;

    /**
     * Each event is taken from the head and put back at the tail, so with 64 events the 65th
     * obtainEvent returns the same object as the first.
     */
    private LinkedList eventPool = new LinkedList();
    private TapDetector tapDetector;

    private LinkedList pendingAdds = new LinkedList();
    private LinkedList pendingRemoves = new LinkedList();
    private ArrayList triangleListeners = new ArrayList();
    private LinkedList pendingBatchAdds = new LinkedList();
    private LinkedList pendingBatchRemoves = new LinkedList();
    private ArrayList batchListeners = new ArrayList();

    private TouchManager() {
        tapDetector = new TapDetector();
        buffers[0] = new EventBuffer();
        buffers[1] = new EventBuffer();
        fillEventPool(64);
    }

    public static TouchManager getInstance() {
        return instance;
    }

    private void dispatchEvent(EventType type, float x, float y) {
        PositionEvent event = obtainEvent();
        event.set(type, x, y);
        EventManager.getInstance().enqueue(event);
    }

    private void applyPending() {
        // Adds are applied before removes, and contains stops a listener from being registered
        // twice.
        if (!pendingAdds.isEmpty()) {
            for (Object o : pendingAdds) {
                TriangleListener listener = (TriangleListener) o;
                if (!triangleListeners.contains(listener)) {
                    triangleListeners.add(listener);
                }
            }
            pendingAdds.clear();
        }

        if (!pendingRemoves.isEmpty()) {
            for (Object o : pendingRemoves) {
                TriangleListener listener = (TriangleListener) o;
                triangleListeners.remove(listener);
            }
            pendingRemoves.clear();
        }

        if (!pendingBatchAdds.isEmpty()) {
            for (Object o : pendingBatchAdds) {
                BatchListener listener = (BatchListener) o;
                if (!batchListeners.contains(listener)) {
                    batchListeners.add(listener);
                }
            }
            pendingBatchAdds.clear();
        }

        if (!pendingBatchRemoves.isEmpty()) {
            for (Object o : pendingBatchRemoves) {
                BatchListener listener = (BatchListener) o;
                batchListeners.remove(listener);
            }
            pendingBatchRemoves.clear();
        }
    }

    private PositionEvent obtainEvent() {
        // Needs a non-empty pool. Since the object goes straight back to the tail, it stays in the
        // pool while it is in use.
        PositionEvent event = (PositionEvent) eventPool.poll();
        event.setHandled(false);
        eventPool.add(event);
        return event;
    }

    public void queueEvent(int value) {
        if (disabled) {
            return;
        }
        buffers[activeIndex].queueEvent(value);
    }

    public void queueTouch(int x, int y, int action) {
        if (disabled) {
            return;
        }
        buffers[activeIndex].queueTouch(x, y, action);
    }

    public void addBatchListener(BatchListener listener) {
        if (listener != null) {
            // Adding cancels a pending remove of the same listener, so whichever call comes last
            // before flush wins.
            if (!pendingBatchAdds.contains(listener)) {
                pendingBatchAdds.add(listener);
            }
            if (pendingBatchRemoves.contains(listener)) {
                pendingBatchRemoves.remove(listener);
            }
        }
    }

    public void addTriangleListener(TriangleListener listener) {
        if (listener != null) {
            if (!pendingAdds.contains(listener)) {
                pendingAdds.add(listener);
            }
            if (pendingRemoves.contains(listener)) {
                pendingRemoves.remove(listener);
            }
        }
    }

    public void swapBuffers() {
        // The buffer that was just read is cleared before it becomes the new write target.
        buffers[inactiveIndex].reset();
        int temp = activeIndex;
        activeIndex = inactiveIndex;
        inactiveIndex = temp;
    }

    public void fillEventPool(int capacity) {
        // Drops any pooled events and makes new ones, which all start as SingleTap at (0, 0).
        eventPool.clear();
        for (int i = 0; i < capacity; i++) {
            eventPool.add(new PositionEvent(EventType.SingleTap, 0f, 0f));
        }
    }

    public void removeTriangleListener(TriangleListener listener) {
        if (listener != null) {
            // Removing cancels a pending add, the mirror image of addTriangleListener.
            if (!pendingRemoves.contains(listener)) {
                pendingRemoves.add(listener);
            }
            if (pendingAdds.contains(listener)) {
                pendingAdds.remove(listener);
            }
        }
    }

    /**
     * Order matters: apply listener changes, then deliver events and touches, then swap. Data
     * queued before a flush is delivered on the next one.
     */
    public void flush() {
        applyPending();

        if (getEventCount() > 0) {
            // Listeners get the buffer's own array, which is longer than count. It is reused after
            // the next swap, so a listener that keeps data must copy it.
            for (int i = 0; i < batchListeners.size(); i++) {
                BatchListener listener = (BatchListener) batchListeners.get(i);
                listener.onBatch(getEventArray(), getEventCount());
            }
        }

        int[] touches = getTouchArray();
        int count = getTouchCount();
        // Each touch is (x, y, action code), three ints per entry. Every listener gets it
        // before the tap detector does.
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < triangleListeners.size(); j++) {
                TriangleListener listener = (TriangleListener) triangleListeners.get(j);
                listener.onTouch(touches[i * 3], touches[i * 3 + 1], touches[i * 3 + 2]);
            }
            // The tap detector runs on the flushing thread, so tap events are queued during flush.
            tapDetector.onTouch(touches[i * 3], touches[i * 3 + 1], touches[i * 3 + 2]);
        }

        swapBuffers();
    }

    public int getEventCount() {
        return buffers[inactiveIndex].getEventCount();
    }

    public int[] getEventArray() {
        return buffers[inactiveIndex].getEvents();
    }

    public int getTouchCount() {
        return buffers[inactiveIndex].getTouchCount();
    }

    public int[] getTouchArray() {
        return buffers[inactiveIndex].getTouches();
    }

    private class TapDetector {

        /**
         * Milliseconds, to match SystemClock.elapsedRealtime.
         */
        private final float tapTimeout = 300;
        /**
         * Read from RenderContext when the detector is built in the TouchManager constructor. An
         * 800-pixel screen gives a slop of 32.
         */
        private final int tapSlop = (int) (0.04f * RenderContext.getScreenWidth());
        private float[] downState = new float[3];
        private float[] lastTapState = new float[3];

        public void onTouch(int x, int y, int action) {
            long time = SystemClock.elapsedRealtime();
            // Action codes are compared with MotionEvent constants, so queued touches must carry
            // raw ACTION_DOWN and ACTION_UP values. Every other action is ignored.
            if (action == MotionEvent.ACTION_DOWN) {
                downState[0] = x;
                downState[1] = y;
                downState[2] = time;
                return;
            }
            if (action != MotionEvent.ACTION_UP) {
                return;
            }

            // With slop 32, a down at (100,100) and an up at (110,120) are about 22.4 apart. That
            // counts as a tap if the up comes within 300 ms.
            boolean tapped = MathUtils.distance(x - downState[0], y - downState[1]) < tapSlop
                    && time - downState[2] < tapTimeout;
            if (tapped) {
                dispatchEvent(EventType.SingleTap, x, y);

                // A double tap needs this tap within twice the slop and twice the timeout of the
                // previous tap's up position and time.
                tapped = MathUtils.distance(x - lastTapState[0], y - lastTapState[1]) < tapSlop * 2.0f
                        && time - lastTapState[2] < tapTimeout * 2;
                if (tapped) {
                    dispatchEvent(EventType.DoubleTap, x, y);
                }
                // The last tap is updated even after a double tap, so a third quick tap also
                // counts as a double.
                lastTapState[0] = x;
                lastTapState[1] = y;
                lastTapState[2] = time;
            }
        }
    }

    /**
     * Called once for each queued touch, in queue order.
     */
    public static interface TriangleListener {
        public void onTouch(int x, int y, int action);
    }

    public static interface BatchListener {
        public void onBatch(int[] events, int count);
    }

    /**
     * Holds two arrays. Events are capped at 32, and touches grow as needed.
     */
    public static class EventBuffer {

        int eventCount;
        /**
         * At most 32 codes per buffer, and later codes are dropped by queueEvent.
         */
        int[] events;

        int touchCount;
        /**
         * Each entry holds x, y and action, stride ints apart.
         */
        int[] touches;

        int capacity = 128;
        final int stride = 3;

        public EventBuffer() {
            touches = new int[capacity * stride];
            events = new int[32];
        }

        public int getTouchCount() {
            return touchCount;
        }

        public void queueEvent(int value) {
            if (eventCount < events.length) {
                events[eventCount++] = value;
            }
        }

        public void queueTouch(int x, int y, int action) {
            // Writes first and grows afterwards, which relies on there always being room for one
            // more entry.
            int baseIndex = touchCount * stride;
            touches[baseIndex] = x;
            touches[baseIndex + 1] = y;
            touches[baseIndex + 2] = action;
            touchCount++;
            // Grows as soon as the array is full, so the next write always has room. At 128
            // touches, capacity doubles to 256 and 384 ints are copied.
            if (touchCount >= capacity) {
                capacity *= 2;
                int[] newArray = new int[capacity * stride];
                System.arraycopy(touches, 0, newArray, 0, stride * (capacity / 2));
                touches = newArray;
            }
        }

        public int[] getTouches() {
            return touches;
        }

        public int getEventCount() {
            return eventCount;
        }

        public int[] getEvents() {
            return events;
        }

        public void reset() {
            // Only the counts are reset. The arrays and any grown capacity are kept, and old
            // values stay behind the counts.
            touchCount = 0;
            eventCount = 0;
        }
    }
}
