/*
 * Builds the level ground as textured strips, one GroundSegment per GroundLine, and registers each
 * line with EffectManager. Each segment holds four vertices per polyline point, plus texture
 * coordinates whose U range grows with span length. All segments draw through one static index
 * buffer, which a segment enlarges when its point count reaches maxSegments. render binds the
 * repeating ground texture once, then each segment sets its own vertex and texture pointers.
 */
package com.brarotra.ragdollblaster.entities;

import com.brarotra.framework.bitmap.Utils;
import com.brarotra.framework.math.GeometryUtils;
import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.physics.EffectManager;
import com.brarotra.framework.physics.GroundLine;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.sprite.TextureManager;
import com.brarotra.framework.scene.PrioritizedRenderable;
import com.brarotra.shootu.R;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GroundMesh extends PrioritizedRenderable
{
    private GroundSegment[] segments;

    /**
     * This is fixed at class load from the dimension sum. It is both the strip thickness, half on
     * each side, and the length of one texture tile.
     */
    private static final float segmentWidth = 0.04f * RenderContext.getDimensionSum();

    public GroundMesh(List<GroundLine> groundLines)
    {
        segments = new GroundSegment[groundLines.size()];
        for (int i = 0; i < groundLines.size(); ++i)
            segments[i] = new GroundSegment(groundLines.get(i).points);

        for (GroundLine groundLine : groundLines)
            EffectManager.getInstance().addEffect(groundLine, 0.3f, 0);
    }

    @Override
    public void render(GL10 gl, float elapsedTime)
    {
        // Resets the current matrix so transforms left by earlier draws don't shift the ground.
        gl.glLoadIdentity();
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1, 1, 1, 1);
        TextureManager.getInstance().bindTexture(R.drawable.ground, TextureManager.getInstance().getRepeatParams());
        for (GroundSegment segment : segments)
            segment.draw(gl, elapsedTime);
    }

    private static class GroundSegment
    {
        private float[] vertices;
        private FloatBuffer vertexBuffer;
        private float[] texCoords;
        private FloatBuffer texCoordBuffer;

        private int pointCount;

        public GroundSegment(float[] polylinePoints)
        {
            // Points are interleaved x,y pairs, so a 10-float array gives 5 points and 4 drawn
            // quads.
            pointCount = polylinePoints.length / 2;

            // Vertex
            vertices = new float[8 * pointCount];
            GeometryUtils.expandPolyline(vertices, polylinePoints, pointCount, segmentWidth * 0.5f);
            vertexBuffer = Utils.toFloatBuffer(vertices);

            // Tex coordinates
            texCoords = new float[8 * pointCount];
            // Span i runs from point i to point i+1 and fills the same 8-float slot as its quad.
            // The last point's slot stays zero and is never indexed by draw.
            for (int i = 0; i < pointCount - 1; ++i)
            {
                float dx = polylinePoints[2 * i] - polylinePoints[2 * (i + 1)];
                float dy = polylinePoints[2 * i + 1] - polylinePoints[2 * (i + 1) + 1];
                // Example: a span 2.5 × segmentWidth long repeats the texture 2.5 times. Spans
                // shorter than one width are clamped to a single stretched tile.
                float repeatCount = Math.max(1, MathUtils.distance(dx, dy) / segmentWidth);

                texCoords[8 * i + 0] = 0;
                texCoords[8 * i + 1] = 0;

                texCoords[8 * i + 2] = 0;
                texCoords[8 * i + 3] = 1;

                texCoords[8 * i + 4] = repeatCount;
                texCoords[8 * i + 5] = 0;

                texCoords[8 * i + 6] = repeatCount;
                texCoords[8 * i + 7] = 1;
            }
            texCoordBuffer = Utils.toFloatBuffer(texCoords);

            // Doubling rebuilds the shared buffer, for example from 64 to 128 quads. draw reads
            // indexBuffer on every call, so every segment uses the new buffer.
            if (pointCount >= maxSegments)
            {
                maxSegments *= 2;
                buildIndices();
            }
        }

        public void draw(GL10 gl, float elapsedTime)
        {
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
            // Six indices per quad, for pointCount - 1 quads.
            gl.glDrawElements(GL10.GL_TRIANGLES, 3 * 2 * (pointCount - 1), GL10.GL_UNSIGNED_SHORT, indexBuffer);
        }
    }

    /**
     * Number of quads the shared index buffer covers. It is static, so it only grows and every
     * GroundMesh shares it.
     */
    private static int maxSegments = 64;
    private static ShortBuffer indexBuffer;
    static
    {
        buildIndices();
    }

    // Two triangles per quad of four vertices
    private static void buildIndices()
    {
        // Short indices: a byte would wrap past vertex 255, the 64th quad.
        short[] indices = new short[3 * 2 * maxSegments];
        for (int i = 0; i < maxSegments; ++i)
        {
            // Quad i uses triangles (0,1,2) and (1,3,2) over vertices 4i to 4i+3. This matches the
            // texture order (0,0), (0,1), (r,0), (r,1).
            indices[i * 6 + 0] = (short) (4 * i + 0);
            indices[i * 6 + 1] = (short) (4 * i + 1);
            indices[i * 6 + 2] = (short) (4 * i + 2);
            indices[i * 6 + 3] = (short) (4 * i + 1);
            indices[i * 6 + 4] = (short) (4 * i + 3);
            indices[i * 6 + 5] = (short) (4 * i + 2);
        }

        indexBuffer = Utils.toShortBuffer(indices);
    }
}
