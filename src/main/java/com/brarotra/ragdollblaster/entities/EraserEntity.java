/*
 * Draws the relative sprite and, on top of it, an eraser image that is half the screen height
 * square. Each update puts the eraser at the relative x times the screen width, minus 0.4 of its
 * size, with its y at half the screen height. On an 800 by 480 screen with relativeX 0.5 the image
 * is 240 square and sits at (304, 240).
 */
package com.brarotra.ragdollblaster.entities;

import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.sprite.BaseSprite;
import com.brarotra.framework.update.relative.RelativeSprite;
import com.brarotra.shootu.R;

import javax.microedition.khronos.opengles.GL10;

public class EraserEntity extends RelativeSprite
{
    private static final float size = 0.5f * RenderContext.getScreenHeight();
    private BaseSprite sprite = new BaseSprite(size, size);

    public EraserEntity(int textureId, boolean hidden)
    {
        super(textureId, 0.8f, hidden);
        sprite.setTexture(R.drawable.eraser);
    }

    @Override
    public void render(GL10 gl, float skipTime)
    {
        super.render(gl, skipTime);
        sprite.draw(gl, skipTime);
    }

    @Override
    public void update(float dt)
    {
        super.update(dt);
        sprite.setPosition(relativeX * RenderContext.getScreenWidth() - size * 0.4f, 0.5f * RenderContext.getScreenHeight());
    }
}
