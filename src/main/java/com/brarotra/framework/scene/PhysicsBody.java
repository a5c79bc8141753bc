/*
 * Wraps an optional Box2D Body and offers static helpers that convert between screen and world
 * units through EffectManager, and between degrees and radians through MathUtils. Most helpers
 * return without effect when the body is null, so an instance can be used before recreateBody
 * creates its body and after destroy clears it. The collision filter is stored on the instance and
 * written to the body when the body is enabled. The static scratch vectors are shared by every
 * call, so calls must not overlap.
 */
package com.brarotra.framework.scene;

import com.box2d.Body;
import com.box2d.BodyDef;
import com.box2d.BodyType;
import com.box2d.Vec2;
import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.physics.EffectManager;

public class PhysicsBody
{
    /**
     * Scratch storage reused by writeVector, the point conversions and the velocity setters.
     * Results are copied into the caller's output before returning.
     */
    private static final Vector2 tmpPosition = new Vector2();
    private static final Vec2 tmpVecA = new Vec2();
    private static final Vec2 tmpVecB = new Vec2();

    public static Body createBody(float x, float y, float degrees)
    {
        BodyDef bodyDef = new BodyDef();
        // New bodies are always dynamic; makeStatic can change that afterwards through
        // setBodyType.
        bodyDef.setType(BodyType.DYNAMIC);
        bodyDef.setPosition(EffectManager.toWorld(x), EffectManager.toWorld(y));
        bodyDef.setAngle(MathUtils.toRadians(degrees));
        Body body = EffectManager.getInstance().getWorld().createBody(bodyDef);
        // The definition is released once the world has built the body from it.
        bodyDef.release();
        return body;
    }

    public static Body createBodyAt(Vector2 position, float degrees)
    {
        return createBody(position.x, position.y, degrees);
    }

    /**
     * No null check here; destroy checks for null before calling it.
     */
    public static void destroyBody(Body body)
    {
        EffectManager.getInstance().getWorld().destroyBody(body);
    }

    public static void setBodyRotation(Body body, float degrees)
    {
        if (body == null)
        {
            return;
        }
        body.setAngle(MathUtils.toRadians(degrees));
    }

    public static void setBodyPosition(Body body, float x, float y)
    {
        if (body == null)
        {
            return;
        }
        body.setPosition(EffectManager.toWorld(x), EffectManager.toWorld(y));
    }

    public static void applyBodyForce(Body body, float forceX, float forceY, float pointX, float pointY)
    {
        if (body == null)
        {
            return;
        }
        // Only the application point is converted to world units; the force components are passed
        // unscaled.
        body.applyForce(forceX, forceY, EffectManager.toWorld(pointX), EffectManager.toWorld(pointY));
    }

    public static void readBodyPosition(Body body, Vector2 output)
    {
        if (body == null)
        {
            return;
        }
        // When the body is null, output keeps its previous contents.
        output.set(EffectManager.toScreen(body.getPositionX()), EffectManager.toScreen(body.getPositionY()));
    }

    public static void getBodyWorldPoint(Body body, Vector2 localPoint, Vector2 output)
    {
        if (body == null)
        {
            return;
        }
        // The local point is converted to world units in tmpVecA, the body transforms it into
        // tmpVecB, and readVector converts the result back to screen units in output.
        writeVector(localPoint, tmpVecA);
        body.getWorldPoint(tmpVecA, tmpVecB);
        readVector(tmpVecB, output);
    }

    private static void readVector(Vec2 value, Vector2 output)
    {
        output.set(value.getX(), value.getY());
        EffectManager.toScreen(output);
    }

    public static void writeVector(Vector2 input, Vec2 output)
    {
        // Copies into tmpPosition first because toWorld converts its argument in place, so the
        // caller's input vector is left unchanged.
        tmpPosition.set(input);
        EffectManager.toWorld(tmpPosition);
        output.set(tmpPosition.x, tmpPosition.y);
    }

    public static void setBodyVelocity(Body body, float x, float y)
    {
        if (body == null)
        {
            return;
        }
        // Velocity components are scaled by the same toWorld conversion as lengths.
        tmpVecA.set(EffectManager.toWorld(x), EffectManager.toWorld(y));
        body.setLinearVelocity(tmpVecA);
    }

    public static float getBodyRotation(Body body)
    {
        // A missing body reads as 0 degrees.
        return body != null ? MathUtils.toDegrees(body.getAngle()) : 0;
    }

    public static void getBodyWorldCenter(Body body, Vector2 output)
    {
        if (body == null)
        {
            return;
        }
        output.x = EffectManager.toScreen(body.getWorldCenterX());
        output.y = EffectManager.toScreen(body.getWorldCenterY());
    }

    public static void getBodyLocalPoint(Body body, Vector2 worldPoint, Vector2 output)
    {
        if (body == null)
        {
            return;
        }
        writeVector(worldPoint, tmpVecA);
        body.getLocalPoint(tmpVecA, tmpVecB);
        readVector(tmpVecB, output);
    }

    public static void resetBodyVelocity(Body body)
    {
        if (body == null)
        {
            return;
        }
        // Clears both linear and angular velocity, so the body stops moving and spinning.
        tmpVecA.set(0, 0);
        body.setLinearVelocity(tmpVecA);
        body.setAngularVelocity(0);
    }

    public Body getBody()
    {
        return body;
    }

    public void setRotation(float degrees)
    {
        setBodyRotation(body, degrees);
    }

    public void setPosition(float x, float y)
    {
        setBodyPosition(body, x, y);
    }

    public void recreateBody(int id, float x, float y, float degrees)
    {
        // Any old body is removed from the world before the new one is created.
        destroy();
        body = createBody(x, y, degrees);
        body.setId(id);
    }

    /**
     * Stores the filter and applies it by enabling the body. Without Body body the values are kept
     * for a later setBodyEnabled.
     */
    public void setFilter(int categoryBits, int maskBits, int groupIndex)
    {
        this.categoryBits = categoryBits;
        this.maskBits = maskBits;
        this.groupIndex = groupIndex;
        // Because this always enables, calling it after setBodyEnabled(false) turns collisions
        // back on.
        setBodyEnabled(true);
    }

    public void setBodyType(BodyType type)
    {
        if (body != null)
        {
            body.setType(type);
        }
    }

    public void setAwake(boolean awake)
    {
        if (body != null)
        {
            body.setAwake(awake);
        }
    }

    /**
     * Copies the body's screen position into output. It does not move the body.
     */
    public void readPosition(Vector2 output)
    {
        readBodyPosition(body, output);
    }

    public void resetVelocity()
    {
        resetBodyVelocity(body);
    }

    public void setVelocity(float x, float y)
    {
        setBodyVelocity(body, x, y);
    }

    public void setBodyEnabled(boolean value)
    {
        if (body != null)
        {
            // The body itself always stays active. Disabling instead writes a zero filter, and a
            // category of 0 matches no mask, so the body collides with nothing. The active field
            // only records the choice.
            body.setActive(true);
            active = value;

            if (value)
            {
                body.setFilter(categoryBits, maskBits, groupIndex);
            }
            else
            {
                body.setFilter(0, 0, 0);
            }
        }
    }

    public float getRotation()
    {
        return getBodyRotation(body);
    }

    public void destroy()
    {
        if (body != null)
        {
            destroyBody(body);
            body = null;
        }
    }

    private Body body;
    private boolean active = true;
    /**
     * These defaults, category 1, all 16 mask bits and group 0, let the body collide with every
     * category.
     */
    private int categoryBits = 0x0001;
    private int maskBits = 0xFFFF;
    private int groupIndex = 0;
}
