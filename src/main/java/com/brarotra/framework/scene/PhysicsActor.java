/*
 * Ties a scheduled, positioned, event-listening object to a Box2D body held by PhysicsBody.
 * Setters push position and rotation to the body in screen units. syncBody, which Sprite calls on
 * each update, pulls the body's pose back into the actor. When a saved pose is pinned, it instead
 * writes that pose onto the body and clears its velocity. Leaving the EffectManager bounds
 * disables the actor, and release destroys the body before the inherited release steps.
 */
package com.brarotra.framework.scene;

import com.box2d.Body;
import com.box2d.BodyType;
import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.physics.EffectManager;

public abstract class PhysicsActor extends EventfulPositioned
{
    public PhysicsActor()
    {
        // The wrapper starts without a Body, so its null-checked body calls do nothing until
        // recreateBody creates one.
        body = new PhysicsBody();
    }

    @Override
    public void setRotation(float degrees)
    {
        super.setRotation(degrees);
        // Keeps the pinned angle in step with each explicit rotation, using the value after the
        // superclass has normalized it.
        savedRotation = rotation;
        body.setRotation(rotation);
    }

    public void setVelocity(float vx, float vy)
    {
        body.setVelocity(vx, vy);
    }

    public void setFilter(int categoryBits, int maskBits, int groupIndex)
    {
        body.setFilter(categoryBits, maskBits, groupIndex);
    }

    public void setEnabled(boolean value)
    {
        // Besides waking or sleeping the body, this flag gates syncBody: while it is false,
        // syncBody skips reading, pinning and the bounds check.
        body.setAwake(value);
        enabled = value;
    }

    @Override
    public void setPosition(float x, float y)
    {
        super.setPosition(x, y);
        setBodyPosition(x, y);
    }

    public void setBodyEnabled(boolean value)
    {
        body.setBodyEnabled(value);
    }

    public void setBodyPosition(float x, float y)
    {
        body.setPosition(x, y);
    }

    public void setSavePosition(boolean value)
    {
        this.savePosition = value;
        // Turning saving on snapshots the current position and rotation, which syncBody then keeps
        // forcing onto the body. Turning it off keeps the snapshot but stops using it.
        if (value)
        {
            if (savedPosition == null)
            {
                savedPosition = new Vector2();
            }
            savedPosition.set(position);
            savedRotation = rotation;
        }
    }

    @Override
    protected void onRelease()
    {
        // The body is destroyed first; the superclass chain then unregisters events, leaves the
        // render list and unschedules.
        destroyBody();
        super.onRelease();
    }

    public boolean isOutOfBounds()
    {
        // Comparisons are strict, so a position exactly on a bound counts as inside: with minX 0,
        // x = 0 stays in and x = -0.1 is out.
        return position.x < minX ||
                position.x > maxX ||
                position.y < minY ||
                position.y > maxY;
    }

    public Body getBody()
    {
        return body.getBody();
    }

    public void syncBody()
    {
        Body b2Body = getBody();

        if (b2Body != null && enabled)
        {
            // Only an awake body is read or pinned; a sleeping body leaves the stored pose
            // untouched.
            awake = b2Body.isAwake();
            if (awake)
            {
                if (savePosition)
                {
                    // The saved screen coordinates are converted to world units and the angle to
                    // radians. Velocity is then cleared so the pinned body does not carry motion
                    // into the next step.
                    b2Body.setPosition(EffectManager.toWorld(savedPosition.x), EffectManager.toWorld(savedPosition.y));
                    b2Body.setAngle(MathUtils.toRadians(savedRotation));
                    body.resetVelocity();
                }
                else
                {
                    position.set(EffectManager.toScreen(b2Body.getPositionX()), EffectManager.toScreen(b2Body.getPositionY()));
                    // Taken straight from the converted angle, without the normalizeAngle step
                    // that setRotation applies.
                    rotation = MathUtils.toDegrees(b2Body.getAngle());
                }
            }

            // Runs even when the body is asleep, on the possibly updated position. Once the actor
            // is out, setEnabled(false) stops all further syncing until it is re-enabled.
            if (isOutOfBounds())
            {
                setEnabled(false);
            }
        }
    }

    public void resetVelocity()
    {
        body.resetVelocity();
    }

    public void makeStatic()
    {
        body.setBodyType(BodyType.STATIC);
    }

    public void recreateBody()
    {
        // Replaces any existing Body with a new dynamic one at the actor's current pose and tags
        // it with the schedule id, which is -1 while the actor is not scheduled.
        body.recreateBody(getScheduleId(), getX(), getY(), getRotation());
    }

    public void destroyBody()
    {
        body.destroy();
    }

    private boolean enabled = true;
    private boolean awake = true;

    private PhysicsBody body;
    private boolean savePosition;
    private Vector2 savedPosition;
    private float savedRotation;

    /**
     * The bounds are read once from the EffectManager singleton when the class initializes, so
     * later changes to its limits are not seen here.
     */
    private static final float minX = EffectManager.getInstance().getMinX();
    private static final float minY = EffectManager.getInstance().getMinY();
    private static final float maxX = EffectManager.getInstance().getMaxX();
    private static final float maxY = EffectManager.getInstance().getMaxY();
}
