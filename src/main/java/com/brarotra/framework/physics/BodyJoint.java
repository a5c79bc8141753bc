/*
 * Builds a revolute joint between two bodies at a world anchor point, with an optional motor and
 * angle limits, and tracks that anchor as bodyA moves. When the joint is created, the anchor is
 * stored in bodyA's local coordinates, and getAnchor turns it back into world coordinates. init
 * sets both bodies and the anchor, then creates a joint with no motor and no collision between the
 * two bodies.
 */
package com.brarotra.framework.physics;

import com.box2d.Body;
import com.box2d.Joint;
import com.box2d.RevoluteJoint;
import com.box2d.RevoluteJointDef;
import com.box2d.Vec2;
import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.scene.PhysicsBody;

/**
 * Links bodyA and bodyB at worldAnchor. Setting either body clears joint, so isJointCreated stays
 * false until createJoint runs again.
 */
public class BodyJoint 
{
	protected Body bodyA, bodyB;
	protected Vector2 worldAnchor = new Vector2();
	protected RevoluteJoint joint;
	
	protected Vector2 localAnchorA = new Vector2();
	protected Vector2 currentAnchor = new Vector2();
	
	public Body getBodyA()
	{
		return bodyA;
	}
	
	public void setWorldAnchor(float x, float y)
	{
		worldAnchor.set(x, y);
	}
	
	public void createJoint(float speed, float maxTorque, float lowerAngle, float upperAngle, boolean collides)
	{
		// Does nothing, leaving joint as it was, until both bodies are set.
		if (bodyA == null || bodyB == null)
			return;
				
	    RevoluteJointDef jointDef = new RevoluteJointDef();    
		Vec2 anchor = new Vec2();
		PhysicsBody.writeVector(worldAnchor, anchor);
	    jointDef.initialize(bodyA, bodyB, anchor);
	    jointDef.setCollideConnected(collides);
		
		// A speed within 0.001 of zero leaves the motor off, and maxTorque is then ignored.
		if (Math.abs(speed) > 0.001f)
		{
			jointDef.setMaxMotorTorque(maxTorque);
			jointDef.setMotorSpeed(speed);
			jointDef.setEnableMotor(true);
		}
		// The limits are applied only when either is nonzero.
		if (lowerAngle != 0.0f || upperAngle != 0.0f)
		{
			jointDef.setEnableLimit(true);
			jointDef.setLowerAngle(lowerAngle);
			jointDef.setUpperAngle(upperAngle);
		}
		
		// localAnchorA is filled only here, and getAnchor reads it afterwards.
		joint = new RevoluteJoint(Joint.getHandle(EffectManager.getInstance().getWorld().createJoint(jointDef)), false);
		PhysicsBody.getBodyLocalPoint(bodyA, worldAnchor, localAnchorA);
		jointDef.release();
	}
	
	public void setBodyA(Body body)
	{
		bodyA = body;
		joint = null;
	}
	
	public void init(Body first, Body second, float x, float y, float lowerAngle, float upperAngle)
	{
		setBodyA(first);
		setBodyB(second);
		setWorldAnchor(x, y);
		createJoint(0.0f, 0.0f, lowerAngle, upperAngle, false);
	}
	
	public Body getBodyB()
	{
		return bodyB;
	}
	
	public void setBodyB(Body body)
	{
		bodyB = body;
		joint = null;
	}
	
	public boolean isJointCreated()
	{
		return joint != null;
	}
	
	/**
	 * Returns the shared currentAnchor instance, which every call overwrites; it follows the
	 * anchor fixed by the last createJoint.
	 */
	public Vector2 getAnchor()
	{
		PhysicsBody.getBodyWorldPoint(bodyA, localAnchorA, currentAnchor);
		return currentAnchor;
	}
	
	/**
	 * Reads bodyB's angle and converts it to degrees.
	 */
	public float getBodyAngle()
	{
		return MathUtils.toDegrees(bodyB.getAngle());
	}
}
