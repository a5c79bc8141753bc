/*
 * Base for tappable screen objects. It keeps a center and a base size, derives a scaled box from
 * them, tests points against that box, and forwards taps to a listener only while enabled. draw is
 * empty here, and subclasses override it.
 */
package com.brarotra.framework.sprites;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {
    public static float referenceWidth = 512.f;
    public static float referenceHeight = 341.33f;

    private SpriteListener listener;
    private boolean enabled = true;
    private float centerX;
    private float centerY;
    private float left;
    private float top;
    private float baseWidth;
    private float baseHeight;
    private float width;
    private float height;

    public Sprite(float cx, float cy, float baseWidth, float baseHeight, SpriteListener listener) {
        this.centerX = cx;
        this.centerY = cy;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.listener = listener;
        // Scale 1 sets left, top, width and height from the start, so contains works right after
        // construction.
        updateScale(1);
    }

    public void updateScale(float scale) {
        updateWidth(scale);
        updateHeight(scale);
    }

    public void draw(GL10 gl10, float passedTime) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean contains(float x, float y) {
        // The strict comparisons mean a point exactly on an edge misses.
        return left < x && x < (left + width) && top < y && y < (top + height);
    }

    public void updateWidth(float scale) {
        width = baseWidth * scale;
        // The box stays centered. Center 100, base 40 and scale 1.5 give width 60 and left 70.
        left = centerX - width * 0.5f;
    }

    public void updateHeight(float scale) {
        height = baseHeight * scale;
        top = centerY - height * 0.5f;
    }

    public void notifyListener() {
        // A disabled sprite or one with no listener ignores the call.
        if (enabled && listener != null) {
            listener.onSpriteTapped(this);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getBaseWidth() {
        return baseWidth;
    }

    public float getBaseHeight() {
        return baseHeight;
    }

    public interface SpriteListener {
        public void onSpriteTapped(Sprite sprite);
    }
}
