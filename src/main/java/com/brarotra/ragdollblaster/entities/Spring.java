/*
 * The board body sits on the ground body's spring and is rotated to the start-to-end angle. Each
 * update steps the constraint before reading its anchors, so the sprites show the current pose.
 * The spring sprite's width tracks the anchor distance, while its height stays half the rest
 * length set at construction. onRelease destroys the board body and nulls it before the base class
 * releases the rest.
 */
package com.brarotra.ragdollblaster.entities;

import com.box2d.Body;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.physics.EffectManager;
import com.brarotra.framework.physics.SpringConstraint;
import com.brarotra.framework.events.Event;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.sprite.BaseSprite;
import com.brarotra.framework.scene.EventfulPositioned;
import com.brarotra.framework.scene.PhysicsBody;
import com.brarotra.shootu.R;

import javax.microedition.khronos.opengles.GL10;

/**
 * A springboard. A board body at the end point is tied to the start point by a SpringConstraint, and
 * the sprites follow the joint every update.
 */
public class Spring extends EventfulPositioned
{
    private BaseSprite springSprite;
    private BaseSprite boardSprite;

    private Vector2 springDirection = new Vector2();
    private Body boardBody;
    private SpringConstraint springJoint;

    private float boardDensity = 1.5f;
    private float boardFriction = 0;
    /**
     * Restitution above 1 makes objects leave the board faster than they hit it.
     */
    private float boardRestitution = 2;
    private float springDamping = 0.2f;

    private static final float boardWidth = 0.02f * RenderContext.getDimensionSum();

    public Spring(Body groundBody, Vector2 startPoint, Vector2 endPoint, float springboardSize,
            float stiffness)
    {
        // The rest length between the two points sets the spring sprite's starting width and its
        // fixed height of half that.
        float width = Vector2.subtract(startPoint, endPoint).length();
        springSprite = new BaseSprite(width, width * 0.5f);
        springSprite.setRegionById(R.array.altas4_spring);
        boardSprite = new BaseSprite(boardWidth, springboardSize);
        boardSprite.setRegionById(R.array.altas4_springboard);

        boardBody = PhysicsBody.createBodyAt(endPoint, 0);
        EffectManager.getInstance().addRect(boardBody, boardWidth, springboardSize,
                boardDensity, boardFriction, boardRestitution);
        Vector2 direction = Vector2.subtract(endPoint, startPoint);
        PhysicsBody.setBodyRotation(boardBody, direction.angle());
        // update treats getWorldA as the start anchor and getWorldB as the board end.
        springJoint = new SpringConstraint(groundBody, boardBody, stiffness, springDamping, startPoint, endPoint);
    }

    @Override
    public void onEvent(Event event)
    {
    }

    @Override
    public void render(GL10 gl, float elapsedTime)
    {
        springSprite.draw(gl, elapsedTime);
        boardSprite.draw(gl, elapsedTime);
    }

    @Override
    public void update(float elapsedTime)
    {
        if (springJoint != null)
        {
            springJoint.update(elapsedTime);
            Vector2 startPoint = springJoint.getWorldA();
            Vector2 endPoint = springJoint.getWorldB();
            springDirection.set(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
            springSprite.setWidth(springDirection.length());
            springSprite.setRotation(springDirection.angle());
            springSprite.setPosition((startPoint.x + endPoint.x) * 0.5f, (startPoint.y + endPoint.y) * 0.5f);
            boardSprite.setPositionWithRotation(endPoint.x, endPoint.y, springDirection.angle());
        }
    }

    @Override
    protected void onRelease()
    {
        // The null check and reset make a repeated release harmless.
        if (boardBody != null)
        {
            PhysicsBody.destroyBody(boardBody);
            boardBody = null;
        }
        super.onRelease();
    }
}
