/*
 * Physics actor drawn as a BaseSprite. Each setter that moves or turns the actor also moves the
 * shape. Each update syncs the pose from the physics body, then copies the resulting position and
 * rotation onto the shape. Events are ignored, and size and edge values come from the shape.
 */
package com.brarotra.framework.update;

import com.brarotra.framework.events.Event;
import com.brarotra.framework.graphics.atlas.TextureRegion;
import com.brarotra.framework.graphics.sprite.BaseSprite;
import com.brarotra.framework.scene.PhysicsActor;

import javax.microedition.khronos.opengles.GL10;

public class Sprite extends PhysicsActor
{
    public Sprite(float width, float height)
    {
        shape = new BaseSprite(width, height);
    }

    @Override
    public void setRotation(float degrees)
    {
        super.setRotation(degrees);
        shape.setRotation(degrees);
    }

    @Override
    public void onEvent(Event event)
    {
    }

    public void setRegion(TextureRegion region)
    {
        shape.setRegion(region);
    }

    @Override
    public void render(GL10 gl, float dt)
    {
        shape.draw(gl, dt);
    }

    @Override
    public void update(float dt)
    {
        syncBody();
    }

    public void setPosition(float x, float y)
    {
        super.setPosition(x, y);
        shape.setPosition(x, y);
    }

    public void setTag(int value)
    {
        shape.setTexture(value);
    }

    public void setPositionAbove(float sx, float sy)
    {
        // Moves the center up by half the height: with height 40, setPositionAbove(100, 200)
        // places the center at (100, 220).
        setPosition(sx, sy + 0.5f * getHeight());
    }

    public void setPositionBelow(float sx, float sy)
    {
        // Mirror of setPositionAbove: with height 40, setPositionBelow(100, 200) places the center
        // at (100, 180).
        setPosition(sx, sy - 0.5f * getHeight());
    }

    public void syncBody()
    {
        super.syncBody();

        // Runs even when the actor is disabled or has no body, copying the last stored pose onto
        // the shape.
        shape.setPositionWithRotation(getX(), getY(), getRotation());
    }

    public float getWidth()
    {
        return shape.getWidth();
    }

    public float getHeight()
    {
        return shape.getHeight();
    }

    public float getLeft()
    {
        return shape.getLeft();
    }

    public float getRight()
    {
        return shape.getRight();
    }

    public float getTop()
    {
        return shape.getTop();
    }

    public float getBottom()
    {
        return shape.getBottom();
    }

    private BaseSprite shape;
}
