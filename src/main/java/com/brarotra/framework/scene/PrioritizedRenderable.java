/*
 * Renderable that is not tied to the update scheduler. It holds a render priority, MIDDLE until
 * changed, and adds itself to or removes itself from RenderContext through setRendering.
 */
package com.brarotra.framework.scene;

import com.brarotra.framework.graphics.Renderable;

public abstract class PrioritizedRenderable implements Renderable
{
    private RenderPriorityHolder priority = new RenderPriorityHolder();

    public void setRenderPriority(PRIORITY priority)
    {
        this.priority.setPriority(priority);
    }

    @Override
    public PRIORITY getPriority()
    {
        return priority.getPriority();
    }

    public void setRendering(boolean registered)
    {
        priority.setRegistered(this, registered);
    }
}
