/*
 * Holds an offset pair fixed at construction and a nullable Integer tag; only the tag can be read
 * or changed.
 */
package com.brarotra.framework.update;

public class Anchor
{
    public Anchor(float offsetX, float offsetY)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public Integer getTag()
    {
        return tag;
    }

    public void setTag(Integer tag)
    {
        this.tag = tag;
    }

    private Integer tag;
    private float offsetX;
    private float offsetY;
}
