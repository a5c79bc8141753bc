/*
 * Stores a render priority and performs RenderContext registration for whichever renderable is
 * passed in. It does not remember whether that renderable is registered, so each call goes
 * straight to the context.
 */
package com.brarotra.framework.scene;

import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.Renderable;
import com.brarotra.framework.graphics.Renderable.PRIORITY;

public class RenderPriorityHolder
{
    public PRIORITY getPriority()
    {
        return priority;
    }

    public void setPriority(PRIORITY priority)
    {
        this.priority = priority;
    }

    public void setRegistered(Renderable renderable, boolean value)
    {
        if (value)
        {
            RenderContext.getInstance().addRenderable(renderable);
        }
        else
        {
            RenderContext.getInstance().removeRenderable(renderable);
        }
    }

    /**
     * MIDDLE stays in effect until setPriority is called.
     */
    protected PRIORITY priority = PRIORITY.MIDDLE;
}
