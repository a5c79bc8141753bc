/*
 * Simulates a damped spring between anchor points on two bodies by applying equal and opposite
 * forces on each update. The constructor stores the anchors in each body's local coordinates and
 * takes their starting distance as the rest length, so the spring starts relaxed. Each update
 * turns the local anchors back into world points and applies a force proportional to the stretch.
 * When damping is nonzero, it also applies a force proportional to how fast the anchors move apart
 * along the spring.
 */
package com.brarotra.framework.physics;

import com.box2d.Body;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.scene.PhysicsBody;

public class SpringConstraint 
{
    private float stiffness = 1.0f;      
    private float damping = 0.0f;   
    private float restLength = 0.0f;
    
    private final Vector2 localA = new Vector2();
    private final Vector2 localB = new Vector2();
    private final Vector2 worldA = new Vector2();
    private final Vector2 worldB = new Vector2();
    
    private Vector2 lastPosA = new Vector2();
    private Vector2 lastPosB = new Vector2();
    private Vector2 direction = new Vector2();
    private Vector2 relativeMotion = new Vector2();
    
    private Body bodyA;
    private Body bodyB;
    
    public Vector2 getWorldA()
    {
    	return worldA;
    }
    
    public void update(float time)
    {
    	PhysicsBody.getBodyWorldPoint(bodyA, localA, worldA);
    	PhysicsBody.getBodyWorldPoint(bodyB, localB, worldB);
    	
        direction.set(worldB.x - worldA.x, worldB.y - worldA.y);
        
        // normalizes direction and returns its former length
        float currentLength = direction.normalize();
        
        // A positive offset means stretched: with rest length 2, length 3 and stiffness 10 the
        // force is 10, pulling A toward B and B toward A.
        float offset = currentLength - restLength;
        float forceMagnitude = offset * stiffness;
        float forceX = forceMagnitude * direction.x;
        float forceY = forceMagnitude * direction.y;
        
    	PhysicsBody.applyBodyForce(bodyA, forceX, forceY, worldA.x, worldA.y);
    	PhysicsBody.applyBodyForce(bodyB, -forceX, -forceY, worldB.x, worldB.y);

    	// damping
    	if (damping != 0.0f && time > 0)
    	{
    		// The anchors' relative speed along the spring, from how far each moved since the
    		// last update.
    		relativeMotion.set(worldB.x - lastPosB.x - worldA.x + lastPosA.x, worldB.y - lastPosB.y - worldA.y + lastPosA.y);
    		// Dividing by time turns distance into speed; anchors separating by 0.1 over time 0.05
    		// with damping 3 give a force of 6 against the separation.
    		float relativeSpeed = relativeMotion.dot(direction) / time;
            float dampingForce = damping * relativeSpeed;
            forceX = dampingForce * direction.x;
            forceY = dampingForce * direction.y;
            
    		PhysicsBody.applyBodyForce(bodyA, forceX, forceY, worldA.x, worldA.y);
    		PhysicsBody.applyBodyForce(bodyB, -forceX, -forceY, worldB.x, worldB.y);
    	}
    	// Recorded on every update, even without damping, so the next call measures motion since
    	// this one.
    	lastPosA.set(worldA);
    	lastPosB.set(worldB);
    }
    
    public SpringConstraint(Body first, Body second, float stiffness, float damping, Vector2 anchorA, Vector2 anchorB)
    {     
    	Vector2 diff = Vector2.subtract(anchorA, anchorB); 
    	
        bodyA = first;        
        bodyB = second;
        

        this.stiffness = stiffness;
        this.damping = damping;

        restLength = diff.length();
        lastPosA.set(anchorA);
        lastPosB.set(anchorB);
        
        PhysicsBody.getBodyLocalPoint(first, anchorA, localA);
        PhysicsBody.getBodyLocalPoint(second, anchorB, localB);
    }

    public Vector2 getWorldB() 
    {
        return worldB;
    }
}
