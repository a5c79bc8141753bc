/*
 * A mutable pair of floats with public x and y. Instance methods change the vector itself, while
 * subtract returns a new vector and the static rotate writes into a given one.
 */
package com.brarotra.framework.math;

/**
 * Mutable 2D vector. angle() is in degrees; rotate takes radians.
 */
public class Vector2
{
    public float x;
    public float y;

    public Vector2()
    {
    }

    public Vector2(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public static Vector2 subtract(Vector2 a, Vector2 b)
    {
        return new Vector2(a.x - b.x, a.y - b.y);
    }

    /**
     * Writes input rotated by radians into output.
     */
    public static void rotate(Vector2 input, Vector2 output, float radians)
    {
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // Both components are computed before set runs, so output may be input, which
        // rotate(float) relies on.
        output.set(input.x * cos - input.y * sin, input.x * sin + input.y * cos);
    }

    public void set(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public void set(Vector2 other)
    {
        set(other.x, other.y);
    }

    public void add(Vector2 other)
    {
        x += other.x;
        y += other.y;
    }

    public float dot(Vector2 other)
    {
        return x * other.x + y * other.y;
    }

    public float length()
    {
        return MathUtils.distance(x, y);
    }

    /**
     * Scales to unit length and returns the length it had; a zero vector stays zero.
     */
    public float normalize()
    {
        float length = length();
        if (length > 0)
        {
            x /= length;
            y /= length;
        }
        // For example, (3,4) becomes (0.6,0.8) and 5 is returned.
        return length;
    }

    public void setLength(float length)
    {
        // A zero vector has no direction, so it stays zero for any length.
        normalize();
        x *= length;
        y *= length;
    }

    public void rotate(float radians)
    {
        rotate(this, this, radians);
    }

    public float angle()
    {
        // atan2 gives a result in (-180, 180]; (0,1) gives 90.
        return MathUtils.toDegrees((float) Math.atan2(y, x));
    }
}
