/*
 * Stands in for the native Box2D wrapper's revolute joint definition, handed on
 * to a JBox2D RevoluteJointDef.
 */
package com.box2d;

public class RevoluteJointDef
{
    final org.jbox2d.dynamics.joints.RevoluteJointDef def = new org.jbox2d.dynamics.joints.RevoluteJointDef();

    /** Joins the two bodies at a world anchor. */
    public void initialize(Body bodyA, Body bodyB, Vec2 anchor)
    {
        def.initialize(bodyA.getBody(), bodyB.getBody(), anchor.v);
    }

    public void setCollideConnected(boolean collideConnected)
    {
        def.collideConnected = collideConnected;
    }

    public void setMaxMotorTorque(float maxMotorTorque)
    {
        def.maxMotorTorque = maxMotorTorque;
    }

    public void setMotorSpeed(float motorSpeed)
    {
        def.motorSpeed = motorSpeed;
    }

    public void setEnableMotor(boolean enableMotor)
    {
        def.enableMotor = enableMotor;
    }

    public void setEnableLimit(boolean enableLimit)
    {
        def.enableLimit = enableLimit;
    }

    /** Lower angle limit in radians. */
    public void setLowerAngle(float lowerAngle)
    {
        def.lowerAngle = lowerAngle;
    }

    /** Upper angle limit in radians. */
    public void setUpperAngle(float upperAngle)
    {
        def.upperAngle = upperAngle;
    }

    /** Releases the native definition; nothing to do over JBox2D. */
    public void release()
    {
    }
}
