/*
 * Sizes the output to the matrix-mapped bounds and samples each output pixel's centre through the
 * inverse matrix, clamped to the source cut; it takes the nearest pixel and ignores filter.
 */
package com.brarotra.device;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Stand-in for the phone's Bitmap.createBitmap with a matrix (PictureClipActivity turns its cut
 * this way): Robolectric's default graphics return a blank bitmap for any matrix but the
 * identity; this one maps each pixel through the matrix. Every other Bitmap call stays
 * Robolectric's.
 */
@Implements(Bitmap.class)
public class ShadowTurnedBitmap extends ShadowLegacyBitmap
{
    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter)
    {
        if (m == null || m.isIdentity())
            return ShadowLegacyBitmap.createBitmap(source, x, y, width, height, m, filter);
        RectF bounds = new RectF(0, 0, width, height);
        m.mapRect(bounds);
        Matrix inverse = new Matrix();
        m.invert(inverse);
        Bitmap out = Bitmap.createBitmap(Math.round(bounds.width()), Math.round(bounds.height()), Bitmap.Config.ARGB_8888);
        float[] point = new float[2];
        for (int j = 0; j < out.getHeight(); j++)
            for (int i = 0; i < out.getWidth(); i++)
            {
                point[0] = bounds.left + i + 0.5f;
                point[1] = bounds.top + j + 0.5f;
                inverse.mapPoints(point);
                out.setPixel(i, j, source.getPixel(x + Math.max(0, Math.min(width - 1, (int) point[0])),
                        y + Math.max(0, Math.min(height - 1, (int) point[1]))));
            }
        return out;
    }
}
