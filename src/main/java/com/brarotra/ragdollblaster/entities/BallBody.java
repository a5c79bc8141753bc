/*
 * Target ball: a circular physics entity flagged as a bullet. It draws an atlas sprite sized to
 * the average of the configured width and height. It posts LevelFinished the first time it
 * receives a BallCollide event that carries its own schedule id.
 */
package com.brarotra.ragdollblaster.entities;

import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.ValueEvent;
import com.brarotra.framework.graphics.sprite.BaseSprite;
import com.brarotra.ragdollblaster.level.item.ItemData;
import com.brarotra.shootu.R;

import javax.microedition.khronos.opengles.GL10;

public class BallBody extends PhysicsEntity
{
    private boolean reachedTarget;
    private BaseSprite sprite;

    public BallBody(ItemData config)
    {
        setup(ShapeType.Circle, config);
        getBody().setBullet(true);
        addEventType(EventType.BallCollide);
        register();
        float size = 0.5f * (config.width + config.height);
        sprite = new BaseSprite(size, size);
        sprite.setRegionById(R.array.altas4_target);
    }

    @Override
    public void onEvent(Event event)
    {
        // The base class handles JointCreated, so joints can still attach to this ball.
        super.onEvent(event);
        if (event.getType() == EventType.BallCollide)
        {
            if (!reachedTarget)
            {
                ValueEvent valueEvent = (ValueEvent) event;
                // Only an event whose value equals this entity's schedule id counts. reachedTarget
                // then latches, so LevelFinished is posted once per ball even if more collisions
                // follow.
                if (valueEvent.getValue() == getScheduleId())
                {
                    reachedTarget = true;
                    EventManager.getInstance().post(EventType.LevelFinished);
                }
            }
        }
    }

    @Override
    public void render(GL10 gl, float elapsedTime)
    {
        sprite.draw(gl, elapsedTime);
    }

    @Override
    public void update(float elapsedTime)
    {
        super.update(elapsedTime);
        sprite.setPositionWithRotation(getX(), getY(), getRotation());
    }

    @Override
    public boolean containsPoint(float x, float y)
    {
        return MathUtils.distance(getX() - x, getY() - y) < getHitRadius();
    }

    @Override
    public float getHitRadius()
    {
        // This is half the sprite width, a quarter of width plus height. With width and height 1
        // the hit radius is 0.5, while the physics circle from getCircleRadius is 0.47.
        return 0.5f * sprite.getWidth();
    }
}
