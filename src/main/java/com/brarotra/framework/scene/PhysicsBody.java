package com.brarotra.framework.scene;

import com.box2d.a;
import com.box2d.b;
import com.box2d.p;
import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.physics.EffectManager;

/**
 * Wraps at most one physics body. Callers use screen units and degrees, which are converted
 * through EffectManager. Static helpers take the body as a parameter and do nothing when it is
 * null.
 */
public class PhysicsBody
{
    /**
     * These scratch vectors are shared by every caller, so the helpers must not run on more than
     * one thread at a time.
     */
    private static final Vector2 tmpPosition = new Vector2();
    private static final p tmpVecA = new p();
    private static final p tmpVecB = new p();

    /**
     * Takes screen coordinates and degrees. The position is converted to world units and the angle
     * to radians before the body is made.
     */
    public static a createBody(float x, float y, float degrees)
    {
        b bodyDef = new b();
        bodyDef.a(com.box2d.c.c);
        bodyDef.a(EffectManager.toWorld(x), EffectManager.toWorld(y));
        bodyDef.a(MathUtils.toRadians(degrees));
        a body = EffectManager.getInstance().getWorld().a(bodyDef);
        bodyDef.a();
        return body;
    }

    public static a createBodyAt(Vector2 position, float degrees)
    {
        return createBody(position.x, position.y, degrees);
    }

    public static void destroyBody(a body)
    {
        EffectManager.getInstance().getWorld().a(body);
    }

    public static void setBodyRotation(a body, float degrees)
    {
        if (body == null)
        {
            return;
        }
        body.a(MathUtils.toRadians(degrees));
    }

    public static void setBodyPosition(a body, float x, float y)
    {
        if (body == null)
        {
            return;
        }
        body.a(EffectManager.toWorld(x), EffectManager.toWorld(y));
    }

    public static void setBodyTransform(a body, float x, float y, float angleX, float angleY)
    {
        if (body == null)
        {
            return;
        }
        body.a(x, y, EffectManager.toWorld(angleX), EffectManager.toWorld(angleY));
    }

    /**
     * On a null body the output keeps its previous value.
     */
    public static void readBodyPosition(a body, Vector2 output)
    {
        if (body == null)
        {
            return;
        }
        output.set(EffectManager.toScreen(body.b()), EffectManager.toScreen(body.c()));
    }

    /**
     * Input is read in screen units and the result is written back in screen units.
     */
    public static void applyBodyMotion(a body, Vector2 input, Vector2 output)
    {
        if (body == null)
        {
            return;
        }
        writeVector(input, tmpVecA);
        body.a(tmpVecA, tmpVecB);
        readVector(tmpVecB, output);
    }

    private static void readVector(p value, Vector2 output)
    {
        output.set(value.b(), value.c());
        EffectManager.toScreen(output);
    }

    /**
     * Copies into tmpPosition first, so the in-place unit conversion leaves the caller's input
     * unchanged.
     */
    public static void writeVector(Vector2 input, p output)
    {
        tmpPosition.set(input);
        EffectManager.toWorld(tmpPosition);
        output.a(tmpPosition.x, tmpPosition.y);
    }

    public static void setBodyVelocity(a body, float x, float y)
    {
        if (body == null)
        {
            return;
        }
        tmpVecA.a(EffectManager.toWorld(x), EffectManager.toWorld(y));
        body.a(tmpVecA);
    }

    /**
     * Returns 0 when there is no body.
     */
    public static float getBodyRotation(a body)
    {
        return body != null ? MathUtils.toDegrees(body.d()) : 0;
    }

    public static void getBodyPosition(a body, Vector2 output)
    {
        if (body == null)
        {
            return;
        }
        output.x = EffectManager.toScreen(body.e());
        output.y = EffectManager.toScreen(body.f());
    }

    public static void updateBodyTransform(a body, Vector2 localPoint, Vector2 output)
    {
        if (body == null)
        {
            return;
        }
        writeVector(localPoint, tmpVecA);
        body.b(tmpVecA, tmpVecB);
        readVector(tmpVecB, output);
    }

    public static void resetBodyVelocity(a body)
    {
        if (body == null)
        {
            return;
        }
        tmpVecA.a(0, 0);
        body.a(tmpVecA);
        body.b(0);
    }

    public a getBody()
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

    /**
     * Destroys any current body first, so this object never holds two. The id is passed to the new
     * body.
     */
    public void recreateBody(int id, float x, float y, float degrees)
    {
        destroy();
        body = createBody(x, y, degrees);
        body.a(id);
    }

    /**
     * Stores the filter and applies it by enabling the body. Without a body the values are kept
     * for a later setBodyEnabled.
     */
    public void setFilter(int categoryBits, int maskBits, int groupIndex)
    {
        this.categoryBits = categoryBits;
        this.maskBits = maskBits;
        this.groupIndex = groupIndex;
        setBodyEnabled(true);
    }

    public void setBodyType(com.box2d.c type)
    {
        if (body != null)
        {
            body.a(type);
        }
    }

    public void setAwake(boolean awake)
    {
        if (body != null)
        {
            body.c(awake);
        }
    }

    /**
     * Copies the body's screen position into value. It does not move the body.
     */
    public void setPositionVec(Vector2 value)
    {
        readBodyPosition(body, value);
    }

    public void resetVelocity()
    {
        resetBodyVelocity(body);
    }

    public void setVelocity(float x, float y)
    {
        setBodyVelocity(body, x, y);
    }

    /**
     * Disabling passes zeros instead of the stored values, so enabling again restores the same
     * filter.
     */
    public void setBodyEnabled(boolean value)
    {
        if (body != null)
        {
            body.b(true);
            active = value;

            if (value)
            {
                body.a(categoryBits, maskBits, groupIndex);
            }
            else
            {
                body.a(0, 0, 0);
            }
        }
    }

    public float getRotation()
    {
        return getBodyRotation(body);
    }

    /**
     * Clears the field, so later calls do nothing.
     */
    public void destroy()
    {
        if (body != null)
        {
            destroyBody(body);
            body = null;
        }
    }

    private a body;
    private boolean active = true;
    private int categoryBits = 0x0001;
    private int maskBits = 0xFFFF;
    private int groupIndex = 0;
}
