/*
 * Stands in for the native Box2D wrapper's vector, over a JBox2D Vec2.
 */
package com.box2d;

public class Vec2
{
    final org.jbox2d.common.Vec2 v = new org.jbox2d.common.Vec2();

    public void set(float x, float y)
    {
        v.set(x, y);
    }

    public float getX()
    {
        return v.x;
    }

    public float getY()
    {
        return v.y;
    }
}
