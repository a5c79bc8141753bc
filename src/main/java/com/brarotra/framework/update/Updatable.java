/*
 * Task that the UpdateScheduler updates each frame and tracks by an integer schedule id.
 */
package com.brarotra.framework.update;

import com.brarotra.framework.tasks.Task;

public interface Updatable extends Task
{
    public void setScheduleId(int id);
    public int getScheduleId();
    public void update(float dt);
}
