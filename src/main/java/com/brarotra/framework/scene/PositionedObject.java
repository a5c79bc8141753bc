/*
 * Scheduled object with a screen position, a normalized rotation and a render priority.
 * Registering adds it to RenderContext, and release removes it before unscheduling. setPositionVec
 * and translate both go through setPosition, so subclasses that override it to mirror the position
 * elsewhere see those moves too.
 */
package com.brarotra.framework.scene;

import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.graphics.Renderable;

public abstract class PositionedObject extends ScheduledObject implements Renderable
{
    @Override
    protected void onRelease()
    {
        // Leaves the render list before the base release unschedules the object.
        setRegistered(false);
        super.onRelease();
    }

    public void setRotation(float degrees)
    {
        rotation = MathUtils.normalizeAngle(degrees);
    }

    public void setPositionVec(Vector2 value)
    {
        setPosition(value.x, value.y);
    }

    public void setRenderPriority(PRIORITY priority)
    {
        this.renderPriority.setPriority(priority);
    }

    @Override
    public PRIORITY getPriority()
    {
        return renderPriority.getPriority();
    }

    public void setPosition(float x, float y)
    {
        position.set(x, y);
    }

    public void translate(float deltaX, float deltaY)
    {
        // For example, at (10, 5), translate(2, -1) calls setPosition(12, 4).
        setPosition(getX() + deltaX, getY() + deltaY);
    }

    public void setRegistered(boolean registered)
    {
        renderPriority.setRegistered(this, registered);
    }

    public float getX()
    {
        return position.x;
    }

    public float getY()
    {
        return position.y;
    }

    public float getRotation()
    {
        return rotation;
    }

    /**
     * Subclasses such as PhysicsActor write this in place during syncBody, bypassing setPosition.
     */
    protected Vector2 position = new Vector2();
    protected float rotation;

    private RenderPriorityHolder renderPriority = new RenderPriorityHolder();
}
