/*
 * Stands in for the native Box2D wrapper's body types, handed on to JBox2D's
 * BodyType.
 */
package com.box2d;

public final class BodyType
{
    public static final BodyType STATIC = new BodyType(org.jbox2d.dynamics.BodyType.STATIC);
    public static final BodyType KINEMATIC = new BodyType(org.jbox2d.dynamics.BodyType.KINEMATIC);
    public static final BodyType DYNAMIC = new BodyType(org.jbox2d.dynamics.BodyType.DYNAMIC);

    final org.jbox2d.dynamics.BodyType type;

    private BodyType(org.jbox2d.dynamics.BodyType type)
    {
        this.type = type;
    }
}
