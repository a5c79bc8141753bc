/*
 * Updatable that schedules itself with the UpdateScheduler singleton when constructed, and whose
 * run is a one-shot release. The first run marks it done and calls onRelease, which by default
 * unschedules it. Because schedule refuses done objects, a released object cannot be scheduled
 * again.
 */
package com.brarotra.framework.scene;

import com.brarotra.framework.update.UpdateScheduler;
import com.brarotra.framework.update.Updatable;

public abstract class ScheduledObject implements Updatable
{
    public ScheduledObject()
    {
        UpdateScheduler.getInstance().schedule(this);
    }

    @Override
    public void run()
    {
        if (!started)
        {
            // The flag is set before onRelease because unscheduling an object that has no
            // registered id calls run again; that nested call must do nothing.
            started = true;
            onRelease();
        }
    }

    @Override
    public void setScheduleId(int id)
    {
        this.scheduleId = id;
    }

    @Override
    public boolean isDone()
    {
        return started;
    }

    @Override
    public int getScheduleId()
    {
        return scheduleId;
    }

    protected void onRelease()
    {
        unschedule();
    }

    public void unschedule()
    {
        UpdateScheduler.getInstance().unschedule(this);
    }

    @Override
    protected void finalize()
    {
        run();
    }

    private int scheduleId = -1;

    private boolean started;
}
