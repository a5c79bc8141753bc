/*
 * Draws text from a font texture laid out as a grid of 16 glyph cells per row. Each character plus
 * charOffset is mapped to a cell and drawn through RenderContext.drawTexture with a crop
 * rectangle. drawText and drawFps bind the font texture, then lay glyphs out left to right,
 * starting a new row at each newline. drawItems sets blending, white color and the texture, then
 * has each registered TextItem apply its own color and call back into drawText. Every glyph draw
 * shares one crop array, refilled per character.
 */
package com.brarotra.framework.graphics.font;

import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.sprite.TextureManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class FontRenderer
{
    /**
     * A texture key for TextureManager.bindTexture, not a GL texture name.
     */
    private Integer textureId;
    private int cellSize;
    private int charOffset;
    private float scale = 0.5f;
    private ArrayList items = new ArrayList();

    public FontRenderer(Integer textureId, int cellSize, int charOffset)
    {
        this.textureId = textureId;
        this.cellSize = cellSize;
        this.charOffset = charOffset;

        // Slots 2 and 3 of the shared crop rectangle never change: the cell width and the negated
        // cell height. getGlyphCropRect fills only slots 0 and 1.
        glyphCropRect[2] = cellSize;
        glyphCropRect[3] = -cellSize;
    }

    private void drawString(GL11 gl11, GL11Ext gl11Ext, String caption, int fontX, int fontY, int fontSpacing, float fontScale)
    {
        if (caption == null) { return; }

        // Only the column advance is scaled: fontSpacing 20 and fontScale 0.5 give 10 pixels
        // between columns. Each glyph is still drawn fontSpacing wide, and rows step by the
        // unscaled fontSpacing.
        int spacing = (int)(fontSpacing * fontScale);
        int column = 0;
        int row = 0;
        final int len = caption.length();
        for (int i = 0; i < len; i++)
        {
            // A newline draws nothing; it resets the column and moves down one row.
            if (caption.charAt(i) == '\n')
            {
                column = 0;
                row++;
                continue;
            }

            RenderContext.getInstance().drawTexture(getGlyphCropRect(caption.charAt(i)), spacing * column + fontX, row * fontSpacing + fontY, fontSpacing, fontSpacing);
            column++;
        }
    }

    /**
     * Every getGlyphCropRect call refills and returns this one array, so its contents last only until the
     * next call.
     */
    private int[] glyphCropRect = new int[4];
    private int[] getGlyphCropRect(char ch)
    {
        // Example: charOffset 0, 'A' (65), cellSize 32 gives column 1 and row 5, so the crop is
        // {32, 160, 32, -32}. That covers y 128 to 160, which is cell row 4.
        int column = (charOffset + ch) % 16;
        int row = (charOffset + ch) / 16 + 1;
        glyphCropRect[0] = column * cellSize;
        glyphCropRect[1] = row * cellSize;
        return glyphCropRect;
    }

    public void addItem(TextItem item)
    {
        // Duplicates are ignored, so each item is drawn at most once per drawItems call.
        if (!items.contains(item))
        {
            items.add(item);
        }
    }

    public void drawItems(GL10 gl10, float scale)
    {
        // Premultiplied-alpha blending: source color is added as-is and the destination is
        // weighted by one minus source alpha.
        gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl10.glColor4f(1, 1, 1, 1);
        TextureManager.getInstance().bindTexture(textureId);
        for (int i = 0; i < items.size(); i++)
        {
            ((TextItem)items.get(i)).draw(gl10, this);
        }
    }

    /**
     * Maps a digit value to its character so getGlyphCropRect can find its cell.
     */
    private static final char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    public void drawFps(GL10 gl10, int fps, int fontX, int fontY, int fontSpacing, float fontScale)
    {
        GL11 gl11 = (GL11)gl10;
        GL11Ext gl11Ext = (GL11Ext)gl10;

        gl10.glColor4f(1, 1, 1, 1);
        TextureManager.getInstance().bindTexture(textureId);

        String caption = "FPS:";

        drawString(gl11, gl11Ext, caption, fontX, fontY, fontSpacing, fontScale);

        // Skips past the four characters of "FPS:". With spacing 20 and scale 0.5 this adds 40;
        // the compound assignment truncates the result back to int.
        fontX += caption.length() * fontSpacing * fontScale;
        // Negative fps is clamped to 0 and then reduced modulo 100, so 123 becomes 23, whose tens
        // digit is 2 and units digit 3.
        int value = Math.max(0, fps);
        value = value % 100;
        RenderContext.getInstance().drawTexture(getGlyphCropRect(digits[value / 100]), fontX, fontY, fontSpacing, fontSpacing);

        fontX += fontSpacing * fontScale;
        RenderContext.getInstance().drawTexture(getGlyphCropRect(digits[value / 10 % 10]), fontX, fontY, fontSpacing, fontSpacing);

        fontX += fontSpacing * fontScale;
        RenderContext.getInstance().drawTexture(getGlyphCropRect(digits[value % 10]), fontX, fontY, fontSpacing, fontSpacing);

        fontX += fontSpacing * fontScale;
    }

    public void drawText(GL10 gl, String text, int x, int y, int spacing, float spacingScale)
    {
        // gl must implement both GL11 and GL11Ext, or these casts throw ClassCastException.
        GL11 gl11 = (GL11)gl;
        GL11Ext gl11Ext = (GL11Ext)gl;

        // Sets no blend or color state, so whatever the caller applied, such as
        // TextItem.applyColor, stays in effect.
        TextureManager.getInstance().bindTexture(textureId);
        drawString(gl11, gl11Ext, text, x, y, spacing, spacingScale);
    }

    public void removeItem(TextItem item)
    {
        items.remove(item);
    }
}
