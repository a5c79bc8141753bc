/*
 * Stands in for the obfuscated native Box2D wrapper's body types (com.box2d.c), handed on to
 * JBox2D's BodyType.
 */
package com.box2d;

import org.jbox2d.dynamics.BodyType;

public final class c
{
    public static final c a = new c(BodyType.STATIC);
    public static final c b = new c(BodyType.KINEMATIC);
    public static final c c = new c(BodyType.DYNAMIC);

    final BodyType type;

    private c(BodyType type)
    {
        this.type = type;
    }
}
