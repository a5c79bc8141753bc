/*
 * Draws a bridge whose segments are bodies of a BridgeJoint strung between two physics bodies,
 * reusing one sprite for every segment. buildBridge throws away any earlier joint and creates a
 * new one, deriving the segment count from the distance between the anchors. render moves the
 * shared sprite onto each segment body's world center and angle and draws it once per body.
 * onRelease disposes the joint, and update and onEvent do nothing.
 */
package com.brarotra.ragdollblaster.entities;

import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.physics.BridgeJoint;
import com.brarotra.framework.events.Event;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.sprite.BaseSprite;
import com.brarotra.framework.scene.EventfulPositioned;
import com.brarotra.framework.scene.PhysicsBody;
import com.brarotra.shootu.R;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class BridgeEntity extends EventfulPositioned
{
    /**
     * Fixed once, when the class loads, from the render context's dimension sum, so every bridge
     * uses the same segment size.
     */
    private static final float segmentLength = 0.012f * RenderContext.getDimensionSum();
    /**
     * Three segment lengths wide and one tall; these sprite sizes are the segment width and height
     * handed to the joint.
     */
    private BaseSprite sprite = new BaseSprite(segmentLength * 3, segmentLength);
    private BridgeJoint bridgeJoint;

    public BridgeEntity()
    {
        sprite.setRegionById(R.array.altas4_bridge);
        setRegistered(true);
    }

    public void buildBridge(com.box2d.Body bodyA, Vector2 anchorA, com.box2d.Body bodyB, Vector2 anchorB, float stiffness, float damping, float weightRatio)
    {
        // Rebuilding disposes the old joint first, so a second call replaces the bridge instead of
        // adding another.
        if (bridgeJoint != null)
            bridgeJoint.dispose();

        final float connection = 1.1f;
        // The anchor gap is stretched by 10 percent, and the segment count applies the same factor
        // again: anchors 100 apart with width 30 give length 110 and (int)(110 / 30 * 1.1) = 4
        // segments.
        float length = Vector2.subtract(anchorB, anchorA).length() * connection;
        int segmentNumber = (int) (length / getSegmentWidth() * connection);

        bridgeJoint = BridgeJoint.create(getSegmentWidth(), getSegmentHeight(), bodyA, anchorA, bodyB, anchorB, length, segmentNumber, stiffness, damping, weightRatio);
    }

    @Override
    public void onEvent(Event event)
    {
    }

    @Override
    public void render(GL10 gl, float skipTime)
    {
        if (bridgeJoint == null)
            return;

        for (com.box2d.Body body : bridgeJoint.getBodies())
        {
            // Writes into the inherited position and rotation fields, so after a render they hold
            // the last segment's pose.
            PhysicsBody.getBodyWorldCenter(body, position);
            rotation = MathUtils.toDegrees(body.getAngle());
            sprite.setPositionWithRotation(position.x, position.y, rotation);
            sprite.draw(gl, skipTime);
        }
    }

    @Override
    public void update(float dt)
    {

    }

    @Override
    protected void onRelease()
    {
        if (bridgeJoint != null)
        {
            bridgeJoint.dispose();
            // Clearing the field makes render draw nothing and keeps a later release from
            // disposing the joint a second time.
            bridgeJoint = null;
        }

        super.onRelease();
    }

    public float getSegmentWidth()
    {
        return sprite.getWidth();
    }

    public float getSegmentHeight()
    {
        return sprite.getHeight();
    }
}
