/*
 * A cover whose left edge, relativeX, slides from its start to the right edge of the screen.
 * update advances the edge, and render draws only the part right of it. The texture is cropped in
 * step, so what shows stays where it would be over the full screen instead of being squeezed.
 */
package com.brarotra.framework.update.relative;

import com.brarotra.framework.bitmap.Callback;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.sprite.TextureManager;
import com.brarotra.framework.scene.PositionedObject;

import javax.microedition.khronos.opengles.GL10;

/**
 * Covers the screen right of relativeX (a fraction of the screen width, 0 to 1) with a texture,
 * cropped as RenderContext.useTexture crops it for the whole screen. fadeIn moves relativeX to 1 at
 * speed times scale per second, then calls the callback once. A hidden one draws no cover.
 */
public class RelativeSprite extends PositionedObject
{
    public RelativeSprite(int textureId, float speed, boolean hidden)
    {
        this.textureId = textureId;
        this.speed = speed;
        this.hidden = hidden;
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    public void fadeIn()
    {
        fading = true;
    }

    @Override
    public void update(float dt)
    {
        if (fading)
        {
            // Clamped at 1. With speed 0.5 and scale 1, a 0.1 s frame moves the edge by 0.05, so a
            // fade from 0 takes 2 seconds.
            relativeX = Math.min(1f, relativeX + speed * scale * dt);
            if (relativeX >= 1f)
            {
                // Cleared before the callback, so the callback runs once per fadeIn.
                fading = false;
                if (callback != null)
                    callback.execute();
            }
        }
    }

    @Override
    public void render(GL10 gl, float advance)
    {
        int width = RenderContext.getScreenWidth();
        int left = (int) (relativeX * width);
        // A hidden sprite still advances and calls back; it only skips drawing.
        if (hidden || left >= width)
            return;

        // The screen's crop rect {u, v, w, -h}, with its left part cut off in texture pixels.
        int[] screenRect = RenderContext.getInstance().getCropRect(false);
        // Multiplying before dividing keeps integer precision: width 800, left 200 and a
        // 512-pixel-wide crop give a cut of 128.
        int cut = left * screenRect[2] / width;
        cropRect[0] = screenRect[0] + cut;
        cropRect[1] = screenRect[1];
        cropRect[2] = screenRect[2] - cut;
        cropRect[3] = screenRect[3];

        // Premultiplied-alpha blending, with a white colour so the texture is not tinted.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1f, 1f, 1f, 1f);
        TextureManager.getInstance().bindTexture(textureId);
        RenderContext.getInstance().drawTexture(cropRect, left, 0, width - left, RenderContext.getScreenHeight());
    }

    protected float relativeX;

    private Integer textureId;
    private float speed;
    private boolean hidden;
    private float scale = 1f;
    private boolean fading;
    private Callback callback;
    /**
     * Reused on every frame instead of allocating a new array per render.
     */
    private int[] cropRect = new int[4];
}
