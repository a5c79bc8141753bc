/*
 * Animates a sprite by stepping a FrameTicker through the cells of a grid laid over the sprite's
 * UV rectangle, rewriting the quad's texture coordinates for the current frame. uvRect holds the
 * base rectangle set by setUv. frameWidthUv and frameHeightUv give one cell's share of it, and
 * updateFrameUvs turns the ticker's frame index into four corner UVs. Setters that change the
 * frame, flip, grid or rectangle recompute at once, while update recomputes only when the ticker
 * reports a frame step. Rendering stops once the animation is finished unless forceDraw is set.
 */
package com.brarotra.framework.graphics.sprite;

import com.brarotra.framework.graphics.FrameTicker;
import com.brarotra.framework.graphics.RenderContext;

import java.nio.FloatBuffer;

/**
 * Grid sprite-sheet animation. The current frame's texture coordinates are written into frameUvs,
 * which uvBuffer wraps.
 */
public class AnimatedSprite extends BaseSprite
{
    private FrameTicker animator = new FrameTicker();
    private float[] uvRect = new float[8];
    private float[] frameUvs = new float[8];
    private boolean flipped = false;
    private int columns;
    private float frameWidthUv;
    private float frameHeightUv;
    private boolean forceDraw;

    public AnimatedSprite(float width, float height)
    {
        super(width, height);

        // columns must be set before setFrameCount divides by it. Until setUv runs, updateFrameUvs
        // works from a uvRect of zeros.
        setGridSize(2);
        setUv(RenderContext.QUAD_TEXCOORDS);

        // wrap shares the array, so every updateFrameUvs change reaches rendering without a new
        // buffer.
        uvBuffer = FloatBuffer.wrap(frameUvs);
    }

    private void updateFrameUvs()
    {
        // uvRect uses frameUvs' corner order, so slot 4 is the upper-right u and slot 3 the
        // bottom-left v. With a 0 to 1 rectangle, 2 columns and 4 frames, a cell is 0.5 by 0.5.
        float width = (uvRect[4] - uvRect[0]) * frameWidthUv;
        float height = (uvRect[3] - uvRect[1]) * frameHeightUv;
        // Column is frame modulo columns and row is frame divided by columns. Frame 3 of a
        // 2-column grid gives column 1 and row 1, so left 0.5 and top 0.5.
        float left = uvRect[0] + animator.getFrame() % columns * width;
        float top = uvRect[1] + animator.getFrame() / columns * height;

        // Flipping swaps the left and right u values, mirroring the frame horizontally.
        if (!flipped)
        {
            // Upper-left
            frameUvs[0] = left;
            frameUvs[1] = top;

            // Bottom-left
            frameUvs[2] = left;
            frameUvs[3] = top + height;

            // Upper-Right
            frameUvs[4] = left + width;
            frameUvs[5] = top;

            // Bottom-right
            frameUvs[6] = left + width;
            frameUvs[7] = top + height;
        }
        else
        {
            // Upper-left
            frameUvs[0] = left + width;
            frameUvs[1] = top;

            // Bottom-left
            frameUvs[2] = left + width;
            frameUvs[3] = top + height;

            // Upper-Right
            frameUvs[4] = left;
            frameUvs[5] = top;

            // Bottom-right
            frameUvs[6] = left;
            frameUvs[7] = top + height;
        }
    }

    public int getCurrentFrame()
    {
        return animator.getFrame();
    }

    @Override
    public void update(float dt)
    {
        if (!animator.isFinished())
        {
            // UVs are recomputed only when the ticker's update returns true.
            if (animator.update(dt))
            {
                updateFrameUvs();
            }
        }
    }

    public void setGridSize(int columns)
    {
        this.columns = columns;
        // The grid is square: 3 columns give 9 frames.
        int frameCount = columns * columns;
        setFrameCount(frameCount);
    }

    public void setLooping(boolean loop)
    {
        animator.setLoop(loop);
    }

    @Override
    public void setUv(float[] uvs)
    {
        // uvs may hold at most 8 floats. They are copied rather than wrapped, so uvBuffer stays
        // tied to frameUvs.
        System.arraycopy(uvs, 0, uvRect, 0, uvs.length);
        updateFrameUvs();
    }

    @Override
    public void render()
    {
        if (animator.isFinished() && !forceDraw)
        {
            return;
        }

        super.render();
    }

    public void setFrameDuration(float seconds)
    {
        animator.setFrameDuration(seconds);
    }

    public void setFrame(int frame)
    {
        animator.setFrame(frame);
        updateFrameUvs();
    }

    public void setReverse(boolean reverse)
    {
        animator.setReverse(reverse);
    }

    /**
     * A finished animation holds its frame; unfinishing it plays on from there.
     */
    public void setFinished(boolean finished)
    {
        animator.setFinished(finished);
    }

    public boolean isFinished()
    {
        return animator.isFinished();
    }

    public void setFlipped(boolean flipped)
    {
        this.flipped = flipped;
        updateFrameUvs();
    }

    public void setForceDraw(boolean forceDraw)
    {
        this.forceDraw = forceDraw;
    }

    public void setFrameCount(int frameCount)
    {
        animator.setFrameCount(frameCount);

        // Rows are rounded up. 5 frames in 2 columns need 3 rows, so frameHeightUv is 1/3 and
        // frameWidthUv is 1/2. columns must not be 0, or the integer division throws
        // ArithmeticException.
        int row = frameCount / columns;
        frameHeightUv = 1f / (frameCount % columns != 0 ? row + 1 : row);
        frameWidthUv = 1f / columns;
        updateFrameUvs();
    }
}
