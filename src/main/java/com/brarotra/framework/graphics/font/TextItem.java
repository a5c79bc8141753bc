/*
 * Holds one positioned string with its own color, spacing and scale, and draws it through a
 * FontRenderer, which binds the font texture and lays out the glyphs. FontRenderer.drawItems calls
 * draw on each item added to it.
 */
package com.brarotra.framework.graphics.font;

import com.brarotra.framework.sprites.ScreenUtils;

import javax.microedition.khronos.opengles.GL10;

public class TextItem
{
    private String text;
    private int posX;
    private int posY;

    /**
     * Computed once, when the item is created; setSpacing replaces it.
     */
    private int spacing = ScreenUtils.getScaledDiagonal(0.03f);
    private float scale = 0.5f;

    private boolean visible = true;
    private float red = 1.0f;
    private float green = 1.0f;
    private float blue = 1.0f;
    private float alpha = 1.0f;

    public void setSpacing(int spacing)
    {
        this.spacing = spacing;
    }

    public void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void applyColor(GL10 gl)
    {
        // Color is sent without multiplying by alpha, unlike the sprite classes.
        gl.glColor4f(red, green, blue, alpha);
    }

    public void draw(GL10 gl, FontRenderer fontRenderer)
    {
        if (visible && text != null)
        {
            applyColor(gl);
            fontRenderer.drawText(gl, text, posX, posY, spacing, scale);
        }
    }
}
