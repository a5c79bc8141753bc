/*
 * Array helpers for 2D meshes stored as flat x,y pairs. One scales points in place; the other
 * widens a polyline into one separate quad per segment.
 */
package com.brarotra.framework.math;

/**
 * Vertex array helpers for meshes built from x,y pairs.
 */
public final class GeometryUtils
{
    private GeometryUtils()
    {
    }

    /**
     * Scales count x,y pairs in place.
     */
    public static void scaleVertices(float[] vertices, int count, float scaleX, float scaleY)
    {
        // vertices must hold at least 2 * count floats.
        for (int i = 0; i < count; i++)
        {
            vertices[2 * i] *= scaleX;
            vertices[2 * i + 1] *= scaleY;
        }
    }

    /**
     * Widens each segment of a polyline of pointCount points into a quad of 4 corners (8 floats):
     * start - normal, start + normal, end - normal, end + normal, with the normal of length
     * halfWidth. Segment i fills output[8 * i .. 8 * i + 7].
     */
    public static void expandPolyline(float[] output, float[] points, int pointCount, float halfWidth)
    {
        // output needs 8 * (pointCount - 1) floats, and fewer than two points write nothing.
        for (int i = 0; i < pointCount - 1; i++)
        {
            float x0 = points[2 * i], y0 = points[2 * i + 1];
            float x1 = points[2 * i + 2], y1 = points[2 * i + 3];
            float length = MathUtils.distance(x1 - x0, y1 - y0);
            float nx = 0, ny = 0;
            // A zero-length segment keeps a zero normal, which gives a quad collapsed onto its
            // point.
            if (length > 0)
            {
                // The normal is the segment direction turned a quarter turn. For example, (0,0) to
                // (4,0) with halfWidth 1 gives the normal (0,1), so the corners are (0,-1), (0,1),
                // (4,-1) and (4,1).
                nx = -(y1 - y0) / length * halfWidth;
                ny = (x1 - x0) / length * halfWidth;
            }
            int o = 8 * i;
            output[o] = x0 - nx;
            output[o + 1] = y0 - ny;
            output[o + 2] = x0 + nx;
            output[o + 3] = y0 + ny;
            output[o + 4] = x1 - nx;
            output[o + 5] = y1 - ny;
            output[o + 6] = x1 + nx;
            output[o + 7] = y1 + ny;
        }
    }
}
