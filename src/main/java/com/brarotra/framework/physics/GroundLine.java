/*
 * A plain holder whose points EffectManager.addEffect reads two at a time.
 */
package com.brarotra.framework.physics;

/**
 * A ground polyline in screen units, stored flat as x, y pairs.
 */
public class GroundLine
{
    public float[] points;
}
