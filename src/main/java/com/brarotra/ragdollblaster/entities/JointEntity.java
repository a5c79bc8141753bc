/*
 * Turns a level item into a motorized joint, choosing from the attached ids whether it binds two
 * bodies, one body to the ground, or whatever body covers the anchor to the ground. Construction
 * picks the builder, places the entity and enqueues a JointCreated event with its schedule id.
 * attachJoint is then offered physics entities until the builder returns a joint, at which point a
 * gear sprite sized from the builder's length is made and the entity registers itself. Once the
 * joint reports it is created, update makes the entity and its sprite follow the joint's anchor
 * and body angle.
 */
package com.brarotra.ragdollblaster.entities;

import com.brarotra.framework.physics.BodyJoint;
import com.brarotra.framework.physics.EffectManager;
import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.ValueEvent;
import com.brarotra.framework.graphics.sprite.BaseSprite;
import com.brarotra.framework.scene.EventfulPositioned;
import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.ragdollblaster.level.item.ItemData;
import com.brarotra.shootu.R;

import javax.microedition.khronos.opengles.GL10;

public class JointEntity extends EventfulPositioned
{
    private JointBuilder builder;
    private BodyJoint joint;
    private BaseSprite sprite;

    private boolean dark;

    public JointEntity(ItemData itemData)
    {
        // An autoMove item is drawn with a black gear rather than a green one.
        dark = itemData.autoMove;
        builder = createBuilder(itemData);
        setPosition(itemData.x, itemData.y);
        // Enqueued rather than posted, and it carries this entity's schedule id.
        EventManager.getInstance().enqueue(new ValueEvent(EventType.JointCreated, getScheduleId()));
    }

    private JointBuilder createBuilder(ItemData itemData)
    {
        // Ids of zero or below count as unattached: two positive ids give a two-body joint, one
        // gives a single-body joint on that id, and none gives a free joint.
        if (itemData.attachedId1 > 0 && itemData.attachedId2 > 0)
            return new DoubleBodyJoint(itemData.x, itemData.y, itemData.angularSpeed, itemData.attachedId1, itemData.attachedId2);

        if (itemData.attachedId1 > 0)
            return new SingleBodyJoint(itemData.x, itemData.y, itemData.angularSpeed, itemData.attachedId1);
        if (itemData.attachedId2 > 0)
            return new SingleBodyJoint(itemData.x, itemData.y, itemData.angularSpeed, itemData.attachedId2);

        return new FreeJoint(itemData.x, itemData.y, itemData.angularSpeed);
    }

    @Override
    public void onEvent(Event object)
    {
    }

    public void attachJoint(PhysicsEntity physicsEntity)
    {
        // Once the joint exists and is created, later offers are ignored.
        if (isJointReady())
            return;

        // The builder returns null when this entity is not its target, so the caller can offer
        // entities one at a time until one fits.
        joint = builder.createJoint(physicsEntity);

        if (joint != null)
        {
            // The gear spans twice the builder's length, so a length of 10 gives a 20 by 20
            // sprite.
            float spriteSize = 2 * builder.getLength();
            sprite = new BaseSprite(spriteSize, spriteSize);
            sprite.setRegionById(R.array.altas4_gear);

            if (dark)
                sprite.setColor(0, 0, 0);
            else
                sprite.setColor(0.1875f, 0.578f, 0.0508f);

            sprite.setPosition(getX(), getY());
            // The entity registers only once a joint exists, so it is never registered without a
            // sprite.
            setRegistered(true);
        }
    }

    @Override
    public void render(GL10 gl, float interpolation)
    {
        sprite.draw(gl, interpolation);
    }

    @Override
    public void update(float dt)
    {
        // A joint object alone is not enough here, because the physics joint must also report that
        // it was created.
        if (isJointReady())
        {
            setPositionVec(joint.getAnchor());
            setRotation(joint.getBodyAngle());
            sprite.setPositionWithRotation(getX(), getY(), getRotation());
        }
    }

    @Override
    protected void onRelease()
    {
        // Dropping the joint makes isJointReady false from now on.
        joint = null;
        super.onRelease();
    }

    public boolean isJointReady()
    {
        return joint != null && joint.isJointCreated();
    }

    private static abstract class JointBuilder
    {
        protected final float anchorX;
        protected final float anchorY;
        protected final float motorSpeed;

        /**
         * The gear length has a floor of 3 percent of the scaled screen height, stored as an int.
         */
        private static final int minLength = ScreenUtils.getScaledHeight(0.03f);
        private float length;

        public JointBuilder(float anchorX, float anchorY, float motorSpeed)
        {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.motorSpeed = motorSpeed;
        }

        public float getLength()
        {
            return length;
        }

        public abstract BodyJoint createJoint(PhysicsEntity physicsEntity);

        public static void applyDamping(com.box2d.Body body)
        {
            // The body attached to the ground gets angular damping of 0.2 and the two-body case
            // gets none.
            body.setAngularDamping(0.2f);
        }

        public void setLength(float length)
        {
            // Clamps to the floor: a hit radius of 20 gives 5, and with a floor of 12 the length
            // becomes 12.
            this.length = Math.max(length, minLength);
        }
    }

    /*
     * Pins to the ground whichever entity contains the anchor point.
     */
    private static class FreeJoint extends JointBuilder
    {
        public FreeJoint(float anchorX, float anchorY, float motorSpeed)
        {
            super(anchorX, anchorY, motorSpeed);
        }

        @Override
        public BodyJoint createJoint(PhysicsEntity physicsEntity)
        {
            // Any entity whose shape covers the anchor point gets pinned to the ground body, and
            // others are refused.
            if (!physicsEntity.containsPoint(anchorX, anchorY))
                return null;

            BodyJoint joint = new BodyJoint();
            joint.setBodyA(EffectManager.getInstance().getGroundBody());
            joint.setBodyB(physicsEntity.getBody());
            joint.setWorldAnchor(anchorX, anchorY);

            applyDamping(physicsEntity.getBody());

            // The second argument is 60 times the combined mass of the two bodies.
            joint.createJoint(motorSpeed, (joint.getBodyA().getMass() + joint.getBodyB().getMass()) * 60.0f, 0, 0, false);

            setLength(physicsEntity.getHitRadius() * 0.25f);
            return joint;
        }
    }

    private static class SingleBodyJoint extends JointBuilder
    {
        private final int bodyId;

        public SingleBodyJoint(float anchorX, float anchorY, float motorSpeed, int bodyId)
        {
            super(anchorX, anchorY, motorSpeed);
            this.bodyId = bodyId;
        }

        @Override
        public BodyJoint createJoint(PhysicsEntity physicsEntity)
        {
            // Only the entity whose id matches is pinned to the ground at the anchor.
            if (physicsEntity.getId() != bodyId)
                return null;

            BodyJoint joint = new BodyJoint();
            joint.setBodyA(EffectManager.getInstance().getGroundBody());
            joint.setBodyB(physicsEntity.getBody());
            joint.setWorldAnchor(anchorX, anchorY);

            applyDamping(physicsEntity.getBody());

            joint.createJoint(motorSpeed, (joint.getBodyA().getMass() + joint.getBodyB().getMass()) * 60.0f, 0, 0, false);

            setLength(physicsEntity.getHitRadius() * 0.25f);
            return joint;
        }
    }

    private static class DoubleBodyJoint extends JointBuilder
    {
        private final int firstId;
        private final int secondId;

        private PhysicsEntity firstBody;
        private PhysicsEntity secondBody;

        public DoubleBodyJoint(float anchorX, float anchorY, float motorSpeed, int firstId, int secondId)
        {
            super(anchorX, anchorY, motorSpeed);
            this.firstId = firstId;
            this.secondId = secondId;
        }

        @Override
        public BodyJoint createJoint(PhysicsEntity physicsEntity)
        {
            // Matches are remembered across calls, so the joint is built only on the call that
            // supplies the second of the two entities, whichever arrives first.
            if (physicsEntity.getId() == firstId)
                firstBody = physicsEntity;
            else if (physicsEntity.getId() == secondId)
                secondBody = physicsEntity;

            if (firstBody == null || secondBody == null)
                return null;

            BodyJoint joint = new BodyJoint();
            joint.setBodyA(firstBody.getBody());
            joint.setBodyB(secondBody.getBody());
            joint.setWorldAnchor(anchorX, anchorY);

            joint.createJoint(motorSpeed, (joint.getBodyA().getMass() + joint.getBodyB().getMass()) * 60.0f, 0, 0, false);

            // The gear is sized from the smaller of the two hit radii.
            setLength(Math.min(firstBody.getHitRadius(), secondBody.getHitRadius()) * 0.25f);
            return joint;
        }
    }
}
