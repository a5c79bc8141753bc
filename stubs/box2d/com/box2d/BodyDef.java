/*
 * Stands in for the native Box2D wrapper's body definition, handed on to a JBox2D
 * BodyDef.
 */
package com.box2d;

public class BodyDef
{
    final org.jbox2d.dynamics.BodyDef def = new org.jbox2d.dynamics.BodyDef();

    public void setType(BodyType type)
    {
        def.type = type.type;
    }

    public void setPosition(float x, float y)
    {
        def.position.set(x, y);
    }

    /** Angle in radians. */
    public void setAngle(float angle)
    {
        def.angle = angle;
    }

    /** Releases the native definition; nothing to do over JBox2D. */
    public void release()
    {
    }
}
