/*
 * Stands in for the obfuscated native Box2D wrapper's vector (com.box2d.p), over a JBox2D Vec2.
 */
package com.box2d;

import org.jbox2d.common.Vec2;

public class p
{
    final Vec2 v = new Vec2();

    public void a(float x, float y)
    {
        v.set(x, y);
    }

    public float b()
    {
        return v.x;
    }

    public float c()
    {
        return v.y;
    }
}
