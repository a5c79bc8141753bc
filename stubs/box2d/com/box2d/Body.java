/*
 * Stands in for the native Box2D wrapper's body, handed on to a JBox2D Body. Sizes are
 * world units; nothing is converted here.
 */
package com.box2d;

import org.jbox2d.dynamics.Filter;
import org.jbox2d.dynamics.Fixture;

public class Body
{
    private final org.jbox2d.dynamics.Body body;
    /** The id contacts report for this body; -1 until setId sets one. */
    int id = -1;
    /** Set once the world has destroyed the body, so a second destroy does nothing. */
    boolean destroyed;

    Body(org.jbox2d.dynamics.Body body)
    {
        this.body = body;
        body.setUserData(this);
    }

    /** The JBox2D body behind this one, for code that adds fixtures. */
    public org.jbox2d.dynamics.Body getBody()
    {
        return body;
    }

    /** Moves the body, keeping its angle. */
    public void setPosition(float x, float y)
    {
        body.setTransform(new org.jbox2d.common.Vec2(x, y), body.getAngle());
    }

    /** Turns the body to angle (radians), keeping its position. */
    public void setAngle(float angle)
    {
        body.setTransform(body.getPosition(), angle);
    }

    public float getPositionX()
    {
        return body.getPosition().x;
    }

    public float getPositionY()
    {
        return body.getPosition().y;
    }

    public float getAngle()
    {
        return body.getAngle();
    }

    public float getWorldCenterX()
    {
        return body.getWorldCenter().x;
    }

    public float getWorldCenterY()
    {
        return body.getWorldCenter().y;
    }

    /** Applies force (fx, fy) at the world point (px, py). */
    public void applyForce(float fx, float fy, float px, float py)
    {
        body.applyForce(new org.jbox2d.common.Vec2(fx, fy), new org.jbox2d.common.Vec2(px, py));
    }

    /** Local point to world point. */
    public void getWorldPoint(Vec2 local, Vec2 world)
    {
        body.getWorldPointToOut(local.v, world.v);
    }

    /** World point to local point. */
    public void getLocalPoint(Vec2 world, Vec2 local)
    {
        body.getLocalPointToOut(world.v, local.v);
    }

    public void setLinearVelocity(Vec2 velocity)
    {
        body.setLinearVelocity(velocity.v);
    }

    public void setAngularVelocity(float angularVelocity)
    {
        body.setAngularVelocity(angularVelocity);
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setType(BodyType type)
    {
        body.setType(type.type);
    }

    public void setAwake(boolean awake)
    {
        body.setAwake(awake);
    }

    public boolean isAwake()
    {
        return body.isAwake();
    }

    /** Reports whether the body is awake: the game turns bodies off by putting them to sleep. */
    public boolean isActive()
    {
        // setActive(false) is not seen here, since this reads the awake state; Box2D's IsActive
        // reports the flag that SetActive sets.
        return body.isAwake();
    }

    public void setActive(boolean active)
    {
        body.setActive(active);
    }

    public void setBullet(boolean bullet)
    {
        body.setBullet(bullet);
    }

    public float getMass()
    {
        return body.getMass();
    }

    /** Sets the collision filter of every fixture. */
    public void setFilter(int categoryBits, int maskBits, int groupIndex)
    {
        Filter filter = new Filter();
        filter.categoryBits = categoryBits;
        filter.maskBits = maskBits;
        filter.groupIndex = groupIndex;
        for (Fixture fixture = body.getFixtureList(); fixture != null; fixture = fixture.getNext())
            fixture.setFilterData(filter);
    }

    public void setAngularDamping(float angularDamping)
    {
        body.setAngularDamping(angularDamping);
    }
}
