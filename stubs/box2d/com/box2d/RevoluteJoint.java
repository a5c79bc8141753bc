/*
 * Stands in for the native Box2D wrapper's revolute joint, over a JBox2D
 * RevoluteJoint.
 */
package com.box2d;

public class RevoluteJoint
{
    final org.jbox2d.dynamics.joints.RevoluteJoint joint;

    /** The flag says whether the wrapper owns the native joint; JBox2D needs no such thing. */
    public RevoluteJoint(Joint joint, boolean owned)
    {
        this.joint = (org.jbox2d.dynamics.joints.RevoluteJoint) joint.joint;
    }
}
