/*
 * Triangular physics entity with a sprite at the configured size that follows the body each
 * update. Items under smallSizeLimit in both dimensions use the alternate atlas region. Static
 * items are tinted black and others green.
 */
package com.brarotra.ragdollblaster.entities;

import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.graphics.sprite.BaseSprite;
import com.brarotra.ragdollblaster.level.item.ItemData;
import com.brarotra.shootu.R;

import javax.microedition.khronos.opengles.GL10;

public class TriangleBody extends PhysicsEntity
{
    private BaseSprite triangleSprite;

    public TriangleBody(ItemData config)
    {
        setup(ShapeType.Triangle, config);
        triangleSprite = new BaseSprite(config.width, config.height);
        if (config.width < smallSizeLimit && config.height < smallSizeLimit)
            triangleSprite.setRegionById(R.array.altas4_triangle2);
        else
            triangleSprite.setRegionById(R.array.altas4_triangle);
        if (config.isStatic)
            triangleSprite.setColor(0, 0, 0);
        else
            triangleSprite.setColor(0.1875f, 0.578f, 0.0508f);
    }

    @Override
    public void render(GL10 gl, float elapsedTime)
    {
        triangleSprite.draw(gl, elapsedTime);
    }

    @Override
    public void update(float elapsedTime)
    {
        super.update(elapsedTime);
        triangleSprite.setPositionWithRotation(getX(), getY(), getRotation());
    }

    @Override
    public boolean containsPoint(float x, float y)
    {
        // Picking uses half the hit radius, a quarter of the smaller side. Width 8 and height 6
        // give a hit radius of 3 and a pick radius of 1.5.
        return MathUtils.distance(getX() - x, getY() - y) < 0.5f * getHitRadius();
    }

    @Override
    public float getHitRadius()
    {
        return 0.5f * Math.min(triangleSprite.getWidth(), triangleSprite.getHeight());
    }
}
