/*
 * Stands in for the obfuscated native Box2D wrapper's world (the code never names its type), over
 * a JBox2D World.
 */
package com.box2d;

import org.jbox2d.dynamics.World;

public class e
{
    private final World world;

    public e(World world)
    {
        this.world = world;
    }

    public a a(b def)
    {
        return new a(world.createBody(def.def));
    }

    /** Destroys the body with its joints and fixtures; a body already destroyed is left alone. */
    public void a(a body)
    {
        if (body == null || body.destroyed)
            return;
        body.destroyed = true;
        world.destroyBody(body.getBody());
    }

    public f a(n def)
    {
        return new f(world.createJoint(def.def));
    }
}
