/*
 * Builds a rectangular physics body from item data and picks sprite art by the item's aspect
 * ratio. Tall items are turned into wide ones before the body is set up: width and height are
 * swapped and 90 is added to the angle, so wide art serves both. update keeps the sprite on the
 * body's pose, and containsPoint tests the point in the rectangle's rotated frame.
 */
package com.brarotra.ragdollblaster.entities;

import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.graphics.sprite.BaseSprite;
import com.brarotra.ragdollblaster.level.item.ItemData;
import com.brarotra.shootu.R;

import javax.microedition.khronos.opengles.GL10;

public class RectEntity extends PhysicsEntity
{
    private BaseSprite sprite;

    public RectEntity(ItemData itemData)
    {
        // The sprite is built before setup because swapSize rewrites the item data that setup then
        // reads.
        buildSprite(itemData);
        setup(ShapeType.Rect, itemData);
    }

    private void buildSprite(ItemData itemData)
    {
        sprite = new BaseSprite(itemData.width, itemData.height);
        // The checks run in order on width against height: 100x10 gives board2, 50x10 gives board,
        // 20x10 gives square, and 10x40 fails 10 > 16 but passes 10 > 6.15, so it becomes board
        // and is swapped to 40x10.
        if (itemData.width < smallSizeLimit && itemData.height < smallSizeLimit)
            sprite.setRegionById(R.array.altas4_square2);
        else if (itemData.width > itemData.height * 6.5f)
            sprite.setRegionById(R.array.altas4_board2);
        else if (itemData.width > itemData.height * 2.5f)
            sprite.setRegionById(R.array.altas4_board);
        else if (itemData.width > itemData.height / 2.5f)
        {
            sprite.setRegionById(R.array.altas4_square);
        }
        else if (itemData.width > itemData.height / 6.5f)
        {
            sprite.setRegionById(R.array.altas4_board);
            swapSize(itemData);
        }
        else
        {
            sprite.setRegionById(R.array.altas4_board2);
            swapSize(itemData);
        }

        if (itemData.isStatic)
            sprite.setColor(0, 0, 0);
        else
            sprite.setColor(0.1875f, 0.578f, 0.0508f);
    }

    private void swapSize(ItemData itemData)
    {
        // Changes the caller's ItemData in place, turning the body a quarter turn so the swapped
        // sides keep the same footprint.
        itemData.angle += 90;
        float temp = itemData.width;
        itemData.width = itemData.height;
        itemData.height = temp;
        sprite.setWidth(itemData.width);
        sprite.setHeight(itemData.height);
    }

    @Override
    public void render(GL10 gl, float interpolation)
    {
        sprite.draw(gl, interpolation);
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
        Vector2 point = new Vector2(getX() - checkX, getY() - checkY);
        // Rotating the offset by minus the rotation puts it in the rectangle's own axes, so the
        // test becomes a plain half-width and half-height check.
        point.rotate(-MathUtils.toRadians(getRotation()));
        return Math.abs(point.x) < sprite.getWidth() * 0.5f && Math.abs(point.y) < sprite.getHeight() * 0.5f;
    }

    @Override
    public float getHitRadius()
    {
        // Half the shorter side, so the radius always fits inside the rectangle.
        return 0.5f * Math.min(sprite.getWidth(), sprite.getHeight());
    }
}
