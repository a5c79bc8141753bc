/*
 * Stands in for the obfuscated native Box2D wrapper's revolute joint definition (com.box2d.n),
 * handed on to a JBox2D RevoluteJointDef.
 */
package com.box2d;

import org.jbox2d.dynamics.joints.RevoluteJointDef;

public class n
{
    final RevoluteJointDef def = new RevoluteJointDef();

    /** Joins the two bodies at a world anchor. */
    public void a(a bodyA, a bodyB, p anchor)
    {
        def.initialize(bodyA.getBody(), bodyB.getBody(), anchor.v);
    }

    public void a(boolean collideConnected)
    {
        def.collideConnected = collideConnected;
    }

    public void d(float maxMotorTorque)
    {
        def.maxMotorTorque = maxMotorTorque;
    }

    public void c(float motorSpeed)
    {
        def.motorSpeed = motorSpeed;
    }

    public void c(boolean enableMotor)
    {
        def.enableMotor = enableMotor;
    }

    public void b(boolean enableLimit)
    {
        def.enableLimit = enableLimit;
    }

    /** Lower angle limit in radians. */
    public void a(float lowerAngle)
    {
        def.lowerAngle = lowerAngle;
    }

    /** Upper angle limit in radians. */
    public void b(float upperAngle)
    {
        def.upperAngle = upperAngle;
    }

    /** Releases the native definition; nothing to do over JBox2D. */
    public void a()
    {
    }
}
