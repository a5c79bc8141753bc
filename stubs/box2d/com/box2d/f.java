/*
 * Stands in for the obfuscated native Box2D wrapper's joint (com.box2d.f), over a JBox2D Joint.
 */
package com.box2d;

import org.jbox2d.dynamics.joints.Joint;

public class f
{
    final Joint joint;

    f(Joint joint)
    {
        this.joint = joint;
    }

    /** The native wrapper hands out the joint's handle here; over JBox2D the joint itself. */
    public static f a(f joint)
    {
        return joint;
    }
}
