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
 * Links bodyA and bodyB at localAnchor. Setting either body clears joint, so isJointCreated stays
 * false until createJoint runs again.
 */
public class BodyJoint 
{
	protected Body bodyA, bodyB;
	protected Vector2 localAnchor = new Vector2();
	protected RevoluteJoint joint;
	
	protected Vector2 anchorPoint = new Vector2();
	protected Vector2 relativeAnchor = new Vector2();
	
	public Body getBodyA()
	{
		return bodyA;
	}
	
	public void setLocalAnchor(float x, float y)
	{
		localAnchor.set(x, y);
	}
	
	public void createJoint(float speed, float maxTorque, float frequency, float dampling, boolean collides)
	{
		// Without both bodies nothing is built and joint keeps its current value.
		if (bodyA == null || bodyB == null)
			return;
				
	    RevoluteJointDef jointDef = new RevoluteJointDef();    
		Vec2 bodyALocal = new Vec2();
		PhysicsBody.writeVector(localAnchor, bodyALocal);
	    jointDef.initialize(bodyA, bodyB, bodyALocal);
	    jointDef.setCollideConnected(collides);
		
		// Speeds within 0.001 of zero, such as 0.0005, skip the speed and torque settings. init
		// always passes 0 here.
		if (Math.abs(speed) > 0.001f)
		{
			jointDef.setMaxMotorTorque(maxTorque);
			jointDef.setMotorSpeed(speed);
			jointDef.setEnableMotor(true);
		}
		// These settings are applied only when frequency or dampling is nonzero.
		if (frequency != 0.0f || dampling != 0.0f)
		{
			jointDef.setEnableLimit(true);
			jointDef.setLowerAngle(frequency);
			jointDef.setUpperAngle(dampling);
		}
		
		// anchorPoint is passed only here, and getAnchor reads it afterwards.
		joint = new RevoluteJoint(Joint.getHandle(EffectManager.getInstance().getWorld().createJoint(jointDef)), false);
		PhysicsBody.updateBodyTransform(bodyA, localAnchor, anchorPoint);
		jointDef.release();
	}
	
	public void setBodyA(Body body)
	{
		bodyA = body;
		joint = null;
	}
	
	public void init(Body first, Body second, float x, float y, float frequency, float dampling)
	{
		setBodyA(first);
		setBodyB(second);
		setLocalAnchor(x, y);
		createJoint(0.0f, 0.0f, frequency, dampling, false);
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
	
	public Vector2 getAnchor()
	{
		PhysicsBody.applyBodyMotion(bodyA, anchorPoint, relativeAnchor);
		return relativeAnchor;
	}
	
	public float getBodyAngle()
	{
		return MathUtils.toDegrees(bodyB.getAngle());
	}
}
