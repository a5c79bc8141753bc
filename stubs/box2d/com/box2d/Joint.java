/*
 * Stands in for the native Box2D wrapper's joint, over a JBox2D Joint.
 */
package com.box2d;

public class Joint
{
    final org.jbox2d.dynamics.joints.Joint joint;

    Joint(org.jbox2d.dynamics.joints.Joint joint)
    {
        this.joint = joint;
    }

    /** The native wrapper hands out the joint's handle here; over JBox2D the joint itself. */
    public static Joint getHandle(Joint joint)
    {
        return joint;
    }
}
