/*
 * Scheduled one-shot timer. Each update subtracts the frame time, and the first update that
 * reaches zero or below fires the callback and unschedules the timer.
 */
package com.brarotra.framework.update;

import com.brarotra.framework.bitmap.Callback;
import com.brarotra.framework.scene.ScheduledObject;

public class CountdownTimer extends ScheduledObject
{
    public CountdownTimer(float duration, Callback callback)
    {
        this.callback = callback;
        remaining = duration;
    }

    @Override
    public void update(float dt)
    {
        remaining -= dt;
        // A duration of 0 or less fires on the first update. The removal is applied at the start
        // of the scheduler's next update, before any further updates, so the callback fires once.
        if (remaining <= 0)
        {
            callback.execute();
            unschedule();
        }
    }

    private Callback callback;
    private float remaining;
}
