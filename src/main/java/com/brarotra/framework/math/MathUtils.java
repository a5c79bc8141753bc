/*
 * Float wrappers over java.lang.Math for vector length, degree and radian conversion, angle
 * wrapping, unit vectors and in-place rotation of a two-float array.
 */
package com.brarotra.framework.math;

/**
 * Angle and length helpers. Screen angles are in degrees, body angles in radians.
 */
public final class MathUtils
{
    private MathUtils()
    {
    }

    public static float distance(float dx, float dy)
    {
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static float toRadians(float degrees)
    {
        return (float) Math.toRadians(degrees);
    }

    public static float toDegrees(float radians)
    {
        return (float) Math.toDegrees(radians);
    }

    /**
     * Maps degrees into [0, 360).
     */
    public static float normalizeAngle(float degrees)
    {
        // Java's % keeps the dividend's sign: -90 stays -90 and then becomes 270, while 720 gives
        // 0.
        float angle = degrees % 360f;
        return angle < 0 ? angle + 360f : angle;
    }

    /**
     * Unit vector pointing at degrees.
     */
    public static Vector2 toVector(float degrees)
    {
        float radians = toRadians(degrees);
        return new Vector2((float) Math.cos(radians), (float) Math.sin(radians));
    }

    /**
     * Rotates the x,y pair in place by radians.
     */
    public static void rotateVector(float[] vector, float radians)
    {
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // x is saved because vector[0] is overwritten before vector[1] is computed.
        float x = vector[0];
        // This turns counterclockwise when y points up; on a screen whose y points down, it turns
        // clockwise.
        vector[0] = x * cos - vector[1] * sin;
        vector[1] = x * sin + vector[1] * cos;
    }

    /**
     * A body angle in radians as a sprite rotation in degrees.
     */
    public static float toBodyAngle(float radians)
    {
        return toDegrees(radians);
    }
}
