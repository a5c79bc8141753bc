/*
 * Stands in for the obfuscated native Box2D wrapper's body (com.box2d.a), handed on to a JBox2D
 * Body. Sizes are world units; nothing is converted here.
 */
package com.box2d;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.Filter;
import org.jbox2d.dynamics.Fixture;

public class a
{
    private final Body body;
    /** The id contacts report for this body; -1 until a(int) sets one. */
    int id = -1;
    /** Set once the world has destroyed the body, so a second destroy does nothing. */
    boolean destroyed;

    a(Body body)
    {
        this.body = body;
        body.setUserData(this);
    }

    /** The JBox2D body behind this one, for code that adds fixtures. */
    public Body getBody()
    {
        return body;
    }

    /** Moves the body, keeping its angle. */
    public void a(float x, float y)
    {
        body.setTransform(new Vec2(x, y), body.getAngle());
    }

    /** Turns the body to angle (radians), keeping its position. */
    public void a(float angle)
    {
        body.setTransform(body.getPosition(), angle);
    }

    public float b()
    {
        return body.getPosition().x;
    }

    public float c()
    {
        return body.getPosition().y;
    }

    public float d()
    {
        return body.getAngle();
    }

    public float e()
    {
        return body.getWorldCenter().x;
    }

    public float f()
    {
        return body.getWorldCenter().y;
    }

    /** Applies force (fx, fy) at the world point (px, py). */
    public void a(float fx, float fy, float px, float py)
    {
        body.applyForce(new Vec2(fx, fy), new Vec2(px, py));
    }

    /** Local point to world point. */
    public void a(p local, p world)
    {
        body.getWorldPointToOut(local.v, world.v);
    }

    /** World point to local point. */
    public void b(p world, p local)
    {
        body.getLocalPointToOut(world.v, local.v);
    }

    public void a(p velocity)
    {
        body.setLinearVelocity(velocity.v);
    }

    public void b(float angularVelocity)
    {
        body.setAngularVelocity(angularVelocity);
    }

    public void a(int id)
    {
        this.id = id;
    }

    public void a(c type)
    {
        body.setType(type.type);
    }

    public void c(boolean awake)
    {
        body.setAwake(awake);
    }

    public void setAwake(boolean awake)
    {
        body.setAwake(awake);
    }

    public boolean h()
    {
        return body.isAwake();
    }

    /** Reports whether the body is awake: the game turns bodies off by putting them to sleep. */
    public boolean isActive()
    {
        return body.isAwake();
    }

    public void b(boolean active)
    {
        body.setActive(active);
    }

    public void d(boolean bullet)
    {
        body.setBullet(bullet);
    }

    public void setBullet(boolean bullet)
    {
        body.setBullet(bullet);
    }

    public float g()
    {
        return body.getMass();
    }

    public float getMass()
    {
        return body.getMass();
    }

    /** Sets the collision filter of every fixture. */
    public void a(int categoryBits, int maskBits, int groupIndex)
    {
        Filter filter = new Filter();
        filter.categoryBits = categoryBits;
        filter.maskBits = maskBits;
        filter.groupIndex = groupIndex;
        for (Fixture fixture = body.getFixtureList(); fixture != null; fixture = fixture.getNext())
            fixture.setFilterData(filter);
    }

    public void c(float angularDamping)
    {
        body.setAngularDamping(angularDamping);
    }
}
