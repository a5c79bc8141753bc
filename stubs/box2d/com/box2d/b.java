/*
 * Stands in for the obfuscated native Box2D wrapper's body definition (com.box2d.b), handed on to
 * a JBox2D BodyDef.
 */
package com.box2d;

import org.jbox2d.dynamics.BodyDef;

public class b
{
    final BodyDef def = new BodyDef();

    public void a(c type)
    {
        def.type = type.type;
    }

    public void a(float x, float y)
    {
        def.position.set(x, y);
    }

    /** Angle in radians. */
    public void a(float angle)
    {
        def.angle = angle;
    }

    /** Releases the native definition; nothing to do over JBox2D. */
    public void a()
    {
    }
}
