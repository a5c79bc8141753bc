/*
 * Stands in for the obfuscated native Box2D wrapper's revolute joint (com.box2d.m), over a JBox2D
 * RevoluteJoint.
 */
package com.box2d;

import org.jbox2d.dynamics.joints.RevoluteJoint;

public class m
{
    final RevoluteJoint joint;

    /** The flag says whether the wrapper owns the native joint; JBox2D needs no such thing. */
    public m(f joint, boolean owned)
    {
        this.joint = (RevoluteJoint) joint.joint;
    }
}
