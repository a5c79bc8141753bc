/*
 * Draws an aiming guide between two points as one stretched quad with a repeating dash texture.
 * update must run before draw. It shifts the start lineWidth along the line and hides lines that
 * are too short. It also rewrites the texture coordinates so the dash count follows the visible
 * length. draw then places the shared quad over that span.
 */
package com.brarotra.ragdollblaster.entities;

import com.brarotra.framework.bitmap.Utils;
import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.sprite.TextureManager;
import com.brarotra.shootu.R;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DashedLine
{
    private float segmentLength;
    private float segmentAngle;
    private Vector2 startPoint = new Vector2();
    private Vector2 endPoint = new Vector2();
    private Vector2 centerPoint = new Vector2();

    private final float lineWidth;

    private FloatBuffer dashBuffer;

    /**
     * Being static final, this is read once when the class initializes. It sets the dash period
     * and, scaled by 0.3, the quad's thickness.
     */
    private static final float dashWidth = 0.03f * RenderContext.getDimensionSum();

    public DashedLine(float lineWidth)
    {
        this.lineWidth = lineWidth;
        this.dashBuffer = Utils.toFloatBuffer(RenderContext.QUAD_TEXCOORDS);
    }

    public float getAngle()
    {
        return segmentAngle;
    }

    public void update(Vector2 start, Vector2 end)
    {
        Vector2 direction = Vector2.subtract(end, start);
        // Normalizes direction and yields its former length
        segmentLength = direction.normalize();
        segmentAngle = direction.angle();
        endPoint.set(end);
        // The start is offset lineWidth along the line.
        startPoint.set(MathUtils.toVector(segmentAngle));
        startPoint.setLength(lineWidth);
        startPoint.add(start);

        // Lines no longer than 1.1 × lineWidth are hidden by zeroing segmentLength, which draw
        // checks.
        if (segmentLength > 1.1f * lineWidth)
        {
            segmentLength -= lineWidth;
            centerPoint.set((startPoint.x + end.x) * 0.5f, (startPoint.y + end.y) * 0.5f);
            float repeatCount = Math.max(1, segmentLength / dashWidth);
            dashBuffer.position(0);
            dashBuffer.put(0);
            dashBuffer.put(0);
            dashBuffer.put(0);
            dashBuffer.put(1);
            dashBuffer.put(repeatCount);
            dashBuffer.put(0);
            dashBuffer.put(repeatCount);
            dashBuffer.put(1);
            // Rewinds the buffer so drawQuad reads the coordinates from the first float.
            dashBuffer.position(0);
        }
        else
        {
            segmentLength = 0;
        }
    }

    public void draw(GL10 gl, float elapsedTime)
    {
        if (segmentLength > 0)
        {
            // Blends with premultiplied alpha and a fixed blue tint.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glColor4f(0.125f, 0.277f, 0.469f, 1f);
            RenderContext.getInstance().setTransform(centerPoint.x, centerPoint.y, segmentLength, 0.3f * dashWidth, segmentAngle);
            TextureManager.getInstance().bindTexture(R.drawable.dashline, TextureManager.getInstance().getRepeatParams());
            RenderContext.getInstance().drawQuad(RenderContext.getInstance().getQuadVertexBuffer(), dashBuffer);
        }
    }

    public Vector2 getStart()
    {
        return startPoint;
    }

    public Vector2 getEnd()
    {
        return endPoint;
    }
}
