/*
 * Holds a sprite's transform, color and texture choice, and draws it as a textured quad through
 * RenderContext. The texture comes either from a resource key via setTexture or from an atlas
 * region via setRegion, which also sets the texture coordinates. uvBuffer starts as the shared
 * quad texcoord buffer, and setUv replaces it with a new buffer. draw sets premultiplied-alpha
 * blending and color, then render sets the transform and draws with the bound texture. Position is
 * the centre, so each edge lies half the width or height away from it.
 */
package com.brarotra.framework.graphics.sprite;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brarotra.framework.bitmap.Utils;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.atlas.TextureRegion;
import com.brarotra.framework.graphics.atlas.TextureRegionCache;
import com.brarotra.framework.math.Vector2;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base sprite with texture and transform supported. Basic UV manipulation is
 * possible: just call setUv(float[] uvs). Flipping the texture coordinates can
 * allow the image to flip horizontally or vertically. Rotated quad texture
 * coordinates can allow the image to rotation texture.
 * 
 * Every sprite can be turned about its centre: just call setRotation(float degrees).
 * 
 */
public class BaseSprite
{
    // Transform and properties
    private boolean visible = true;
    /**
     * getPosition returns this same object, so changing it moves the sprite.
     */
    private Vector2 position = new Vector2();
    /**
     * Multiplies width and height in drawRect. setScale writes width and height directly rather
     * than this field.
     */
    private float scale = 1;
    private float width;
    private float height;
    private float rotation;
    private boolean unused = false;

    private float red = 1.0f;
    private float green = 1.0f;
    private float blue = 1.0f;
    private float alpha = 1.0f;

    // Texcoord and texture
    protected FloatBuffer uvBuffer = RenderContext.getInstance().getQuadTexBuffer();
    private TextureRegion region;
    /**
     * Linear filtering with clamp-to-edge wrapping by default, applied whenever loadTexture binds.
     */
    private TextureManager.TextureParams params = TextureManager.getInstance().getClampParams();
    private Integer textureId;

    public BaseSprite()
    {

    }

    public BaseSprite(float width, float height)
    {
        setWidth(width);
        setHeight(height);
    }

    public void update(float dt)
    {
    }

    public void setPosition(float x, float y)
    {
        // Keeps the current rotation.
        setPositionWithRotation(x, y, getRotation());
    }

    /**
     * Set the position of sprite
     * 
     * @param x
     *            The x position on screen
     * @param y
     *            The y position on screen
     * @param rotation
     *            The rotation in degrees
     */
    public void setPositionWithRotation(float x, float y, float rotation)
    {
        position.set(x, y);
        this.rotation = rotation;
    }

    public void setRegion(TextureRegion region)
    {
        // region must not be null; it supplies both the texture key and the UVs.
        textureId = region.getTextureKey();
        this.region = region;
        setUv(region.getUvCoords());
    }

    public void setTexture(Integer textureId)
    {
        this.textureId = textureId;
        // With no region, setScale takes its aspect ratio from the texture's size instead.
        this.region = null;
    }

    public void applyColor(GL10 gl10)
    {
        // Color is premultiplied by alpha to match the blend function set in draw. White at alpha
        // 0.5 is sent as 0.5, 0.5, 0.5, 0.5.
        gl10.glColor4f(red * alpha, green * alpha, blue * alpha, alpha);
    }

    public void draw(GL10 gl10, float elapsedTime)
    {
        gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        applyColor(gl10);
        render();
    }

    public void setUv(float[] uvs)
    {
        // Builds a new buffer on each call, so AnimatedSprite overrides this to keep its wrapped
        // buffer.
        uvBuffer = Utils.toFloatBuffer(uvs);
    }

    public void render()
    {
        if (isVisible())
        {
            drawRect();
        }
        drawWithTexture();
    }

    public void setRegionById(Integer regionId)
    {
        TextureRegion region = TextureRegionCache.getInstance().getRegion(regionId);
        setRegion(region);
    }

    public void setColor(float red, float green, float blue)
    {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public void setScale(float scale)
    {
        // Sets width to scale and height to scale times the height-to-width ratio. Scale 100 with
        // a 64 by 128 texture gives 100 by 200.
        float ratio;
        if (region != null)
        {
            ratio = region.getAspectRatio();
        }
        else
        {
            // Without a region, getSize must find the texture; if decoding fails it returns null
            // and size.y throws.
            Vector2 size = TextureManager.getInstance().getSize(textureId);
            ratio = size.y / size.x;
        }
        setWidth(scale);
        setHeight(scale * ratio);
    }

    public Vector2 getPosition()
    {
        return position;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    public Integer getTexture()
    {
        return textureId;
    }

    public void setHeight(float height)
    {
        this.height = height;
    }

    public TextureRegion getRegion()
    {
        return region;
    }

    public void setRotation(float rotation)
    {
        this.rotation = rotation;
    }

    public boolean hasRegion()
    {
        return region != null;
    }

    public void loadTexture()
    {
        TextureManager.getInstance().bindTexture(textureId, params);
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }

    public float getX()
    {
        return position.x;
    }

    public float getY()
    {
        return position.y;
    }

    public float getRotation()
    {
        return rotation;
    }

    public float getLeft()
    {
        return getX() - 0.5f * getWidth();
    }

    public float getRight()
    {
        return getX() + 0.5f * getWidth();
    }

    public float getBottom()
    {
        return getY() - 0.5f * getHeight();
    }

    public float getTop()
    {
        return getY() + 0.5f * getHeight();
    }

    public float getScale()
    {
        return scale;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void drawRect()
    {
        RenderContext.getInstance().setTransform(getX(), getY(), getWidth() * getScale(), getHeight() * getScale(), getRotation());
    }

    public void drawWithTexture()
    {
        loadTexture();
        // Draws the shared unit-quad vertices; the transform from drawRect places and sizes them.
        RenderContext.getInstance().drawQuad(RenderContext.getInstance().getQuadVertexBuffer(), uvBuffer);
    }

    public Bitmap cropBitmap()
    {
        BitmapDrawable drawable = TextureManager.getInstance().getDrawable(textureId);
        if (drawable != null)
        {
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null)
            {
                // Crops the texture's bitmap to the UV rectangle, using absolute get so the
                // buffer's position doesn't matter. For a 256 by 256 bitmap with UVs from 0.5, 0
                // to 1, 0.5, this gives x 128, y 0, width 128 and height 128.
                return Bitmap.createBitmap(bitmap, (int)(bitmap.getWidth() * uvBuffer.get(0)), (int)(bitmap.getHeight() * uvBuffer.get(1)),
                        (int)(bitmap.getWidth() * (uvBuffer.get(4) - uvBuffer.get(0))), (int)(bitmap.getHeight() * (uvBuffer.get(3) - uvBuffer.get(1))));
            }
        }

        // Returned when no drawable or bitmap is found for the texture.
        return null;
    }
}
