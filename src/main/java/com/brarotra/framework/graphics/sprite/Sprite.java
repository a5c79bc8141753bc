/*
 * Draws a textured rectangle at integer screen coordinates through RenderContext.drawTexture,
 * using a crop rectangle into the texture. Size is fixed at construction, and setCenter places the
 * rectangle's corner at the centre minus half the size. The crop comes from an atlas region or,
 * when none was set, the whole texture. draw sets premultiplied-alpha blending and color, then
 * binds the texture and draws.
 */
package com.brarotra.framework.graphics.sprite;

import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.atlas.TextureRegion;
import com.brarotra.framework.graphics.atlas.TextureRegionCache;
import com.brarotra.framework.math.Vector2;

import javax.microedition.khronos.opengles.GL10;

public class Sprite
{
    /**
     * Holds x, y plus height, width and negated height. setCropRect(0, 0, 64, 32) stores {0, 32,
     * 64, -32}.
     */
    private int[] cropRect;
    private int width;
    private int height;
    private int x;
    private int y;

    private float red = 1.0f;
    private float green = 1.0f;
    private float blue = 1.0f;
    private float alpha = 1.0f;
    private Integer textureId;

    public void bindTexture()
    {
        TextureManager.getInstance().bindTexture(textureId);
    }

    public Sprite(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public void setCenter(int centerX, int centerY)
    {
        // Integer division: width 5 with centre x 10 gives x 8.
        x = centerX - width / 2;
        y = centerY - height / 2;
    }

    public void setCropRect(int x, int y, int width, int height)
    {
        cropRect = new int[] { x, y + height, width, -height };
    }

    public void setRegion(TextureRegion region)
    {
        setTexture(region.getTextureKey());
        setCropRect(region.getX(), region.getY(), region.getWidth(), region.getHeight());
    }

    public void setTexture(Integer textureId)
    {
        this.textureId = textureId;
        // The full-texture crop is set only when no crop exists. setRegion calls this first, so
        // the region's crop then replaces it.
        if (cropRect == null)
        {
            Vector2 size = TextureManager.getInstance().getSize(textureId);
            setCropRect(0, 0, (int)size.x, (int)size.y);
        }
    }

    public void applyColor(GL10 gl)
    {
        gl.glColor4f(red * alpha, green * alpha, blue * alpha, alpha);
    }

    public void draw(GL10 gl, float elapsedTime)
    {
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        applyColor(gl);
        render();
    }

    public void render()
    {
        bindTexture();
        drawQuad();
    }

    public void setRegionById(Integer regionId)
    {
        TextureRegion region = TextureRegionCache.getInstance().getRegion(regionId);
        setRegion(region);
    }

    public void drawQuad()
    {
        RenderContext.getInstance().drawTexture(cropRect, x, y, width, height);
    }
}
