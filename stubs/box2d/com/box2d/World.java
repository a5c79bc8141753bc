/*
 * Stands in for the native Box2D wrapper's world, over a JBox2D World.
 */
package com.box2d;

public class World
{
    private final org.jbox2d.dynamics.World world;

    public World(org.jbox2d.dynamics.World world)
    {
        this.world = world;
    }

    public Body createBody(BodyDef def)
    {
        return new Body(world.createBody(def.def));
    }

    /** Destroys the body with its joints and fixtures; a body already destroyed is left alone. */
    public void destroyBody(Body body)
    {
        if (body == null || body.destroyed)
            return;
        body.destroyed = true;
        world.destroyBody(body.getBody());
    }

    public Joint createJoint(RevoluteJointDef def)
    {
        return new Joint(world.createJoint(def.def));
    }
}
