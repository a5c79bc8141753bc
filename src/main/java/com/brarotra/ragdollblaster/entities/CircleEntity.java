/*
 * Builds a circular physics body from item data and draws it with a round sprite whose size is the
 * mean of the item's width and height. Small items get the second circle art, and static items are
 * black while moving ones are green. update keeps the sprite on the body's pose, and hit testing
 * is a distance check against half the sprite width.
 */
package com.brarotra.ragdollblaster.entities;

import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.graphics.sprite.BaseSprite;
import com.brarotra.ragdollblaster.level.item.ItemData;
import com.brarotra.shootu.R;

import javax.microedition.khronos.opengles.GL10;

public class CircleEntity extends PhysicsEntity
{
    private BaseSprite sprite;

    public CircleEntity(ItemData itemData)
    {
        setup(ShapeType.Circle, itemData);
        // Width 40 and height 60 give a 50 by 50 sprite.
        float size = 0.5f * (itemData.width + itemData.height);
        sprite = new BaseSprite(size, size);
        // The small art is used only when both sides are under the limit.
        if (itemData.width < smallSizeLimit && itemData.height < smallSizeLimit)
            sprite.setRegionById(R.array.altas4_circle2);
        else
            sprite.setRegionById(R.array.altas4_circle);

        if (itemData.isStatic)
            sprite.setColor(0, 0, 0);
        else
            sprite.setColor(0.1875f, 0.578f, 0.0508f);
    }

    @Override
    public void render(GL10 gl, float skipTime)
    {
        sprite.draw(gl, skipTime);
    }

    @Override
    public void update(float dt)
    {
        super.update(dt);
        sprite.setPositionWithRotation(getX(), getY(), getRotation());
    }

    @Override
    public boolean containsPoint(float checkX, float checkY)
    {
        return MathUtils.distance(getX() - checkX, getY() - checkY) < getHitRadius();
    }

    @Override
    public float getHitRadius()
    {
        return 0.5f * sprite.getWidth();
    }
}
