package com.brarotra.framework.physics;

import com.box2d.a;
import com.box2d.m;
import com.box2d.n;
import com.box2d.p;
import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.scene.PhysicsBody;

/**
 * Links bodyA and bodyB at localAnchor. Setting either body clears joint, so isJointCreated stays
 * false until createJoint runs again.
 */
public class BodyJoint 
{
	protected a bodyA, bodyB;
	protected Vector2 localAnchor = new Vector2();
	protected m joint;
	
	protected Vector2 anchorPoint = new Vector2();
	protected Vector2 relativeAnchor = new Vector2();
	
	public a getBodyA()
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
				
	    n jointDef = new n();    
		p bodyALocal = new p();
		PhysicsBody.writeVector(localAnchor, bodyALocal);
	    jointDef.a(bodyA, bodyB, bodyALocal);
	    jointDef.a(collides);
		
		// Speeds within 0.001 of zero, such as 0.0005, skip the speed and torque settings. init
		// always passes 0 here.
		if (Math.abs(speed) > 0.001f)
		{
			jointDef.d(maxTorque);
			jointDef.c(speed);
			jointDef.c(true);
		}
		// These settings are applied only when frequency or dampling is nonzero.
		if (frequency != 0.0f || dampling != 0.0f)
		{
			jointDef.b(true);
			jointDef.a(frequency);
			jointDef.b(dampling);
		}
		
		// anchorPoint is passed only here, and getAnchor reads it afterwards.
		joint = new m(com.box2d.f.a(EffectManager.getInstance().getWorld().a(jointDef)), false);
		PhysicsBody.updateBodyTransform(bodyA, localAnchor, anchorPoint);
		jointDef.a();
	}
	
	public void setBodyA(a body)
	{
		bodyA = body;
		joint = null;
	}
	
	public void init(a first, a second, float x, float y, float frequency, float dampling)
	{
		setBodyA(first);
		setBodyB(second);
		setLocalAnchor(x, y);
		createJoint(0.0f, 0.0f, frequency, dampling, false);
	}
	
	public a getBodyB()
	{
		return bodyB;
	}
	
	public void setBodyB(a body)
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
		return MathUtils.toDegrees(bodyB.d());
	}
}
