/*
 * Pairs this touch sprite with an image sprite from the graphics package, built from the same
 * center and size, and draws the image only while enabled.
 */
package com.brarotra.framework.sprites;

import javax.microedition.khronos.opengles.GL10;

public class ImageSprite extends Sprite {
    public com.brarotra.framework.graphics.sprite.Sprite image;

    public ImageSprite(float cx, float cy, float baseWidth, float baseHeight, SpriteListener listener) {
        super(cx, cy, baseWidth, baseHeight, listener);
        // The image gets its size and center cut to int. A base width of 10.7 gives a 10-pixel
        // image, while this sprite keeps 10.7 for hit tests.
        image = new com.brarotra.framework.graphics.sprite.Sprite((int) baseWidth, (int) baseHeight);
        image.setCenter((int) cx, (int) cy);
    }

    public void setImageResource(int resId) {
        image.setRegionById(resId);
    }

    @Override
    public void draw(GL10 gl, float passedTime) {
        if (isEnabled()) {
            image.draw(gl, passedTime);
        }
    }
}
