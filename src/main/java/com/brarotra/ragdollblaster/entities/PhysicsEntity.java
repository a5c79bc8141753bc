/*
 * Base for configured level items backed by a physics body. Subclasses call setup first. It stores
 * the ItemData before building the body, because the size, density and friction getters read it.
 * autoMove items are driven back and forth between the config's end and start points: position is
 * set directly and velocity is matched to the motion. Every update ends with syncBody. Movable
 * items that don't auto-move listen for JointCreated so later joints can attach to them.
 */
package com.brarotra.ragdollblaster.entities;

import com.brarotra.framework.math.GeometryUtils;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.physics.EffectManager;
import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.ValueEvent;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.scene.PhysicsActor;
import com.brarotra.framework.update.UpdateScheduler;
import com.brarotra.ragdollblaster.level.item.ItemData;

abstract public class PhysicsEntity extends PhysicsActor
{
    /**
     * Both are taken once at class load from the dimension sum. sizeUnit turns linearSpeed into
     * world distance per unit of elapsedTime.
     */
    protected static final float sizeUnit = 0.01f * RenderContext.getDimensionSum();
    protected static final float smallSizeLimit = 0.06f * RenderContext.getDimensionSum();;

    enum ShapeType
    {
        Circle, Rect, Triangle,
    }

    private ItemData config;

    private boolean movingForward;
    private Vector2 direction;
    private float remainingDistance;

    private void createBody(ShapeType shapeType)
    {
        // The fresh body gets one fixture for the chosen shape, with values from the overridable
        // getters below.
        recreateBody();
        switch (shapeType)
        {
        case Circle:
            EffectManager.getInstance().addCircle(getBody(), getCircleRadius(), getDensity(), getFriction(), getRestitution());
            break;
        case Rect:
            EffectManager.getInstance().addRect(getBody(), getRectWidth(), getRectHeight(), getDensity(), getFriction(), getRestitution());
            break;
        case Triangle:
            EffectManager.getInstance().addPolygon(getBody(), triangleVertices(getRectWidth(), getRectHeight()), 3, getDensity(),
                    getFriction(), getRestitution());
            break;
        }

        if (config.isStatic)
            makeStatic();
        if (config.isGoThrough)
            setFilter(0, 0, 2);
        setPosition(config.x, config.y);
        setRotation(config.angle);
        // The first leg always heads to the end point, starting from config.x and config.y set
        // just above.
        if (config.autoMove)
            startBackward();
    }

    private float[] triangleVertices(float width, float height)
    {
        // A unit triangle with its apex at y = -0.5 and its base at y = 0.5, scaled to width ×
        // height.
        float[] vertices =
        { 0, -0.5f, 0.5f, 0.5f, -0.5f, 0.5f };
        GeometryUtils.scaleVertices(vertices, 3, width, height);
        return vertices;
    }

    private void startForward()
    {
        // direction points from the start point to the body, and remainingDistance is the
        // distance left. The body then closes on the start point.
        direction = new Vector2(getX() - config.startX, getY() - config.startY);
        remainingDistance = direction.normalize();
        movingForward = true;
    }

    private void startBackward()
    {
        // direction points from the end point to the body, so update shrinks remainingDistance to
        // carry the body onto the end point.
        direction = new Vector2(getX() - config.endX, getY() - config.endY);
        remainingDistance = direction.normalize();
        movingForward = false;
    }

    protected float getRestitution()
        {
            return config.restitution;
        }

    protected boolean isStatic()
        {
            return config.isStatic;
        }

    @Override
    public void onEvent(Event event)
    {
        EventType type = event.getType();
        switch (type)
        {
        case JointCreated:
            ValueEvent valueEvent = (ValueEvent) event;
            JointEntity joint = (JointEntity) UpdateScheduler.getInstance().getUpdatable(valueEvent.getValue());
            // The joint is looked up by the event's value. An id with no updatable, or a joint
            // already ready, is left alone.
            if (joint != null && !joint.isJointReady())
                joint.attachJoint(this);
            break;
        }
    }

    protected void setup(ShapeType shapeType, ItemData config)
    {
        this.config = config;
        createBody(shapeType);
        if (!config.isStatic && !config.autoMove)
        {
            addEventType(EventType.JointCreated);
            register();
        }
        // Set for every entity, including those that listen to no events here.
        setRegistered(true);
    }
    
    @Override
    public void update(float elapsedTime)
    {
        if (config.autoMove)
        {
            // Example: linearSpeed 5 and elapsedTime 0.1 give a step of 0.5 × sizeUnit. Once the
            // remaining distance is no more than a step, the body snaps to the target and the leg
            // reverses, so it never overshoots.
            float step = config.linearSpeed * elapsedTime * sizeUnit;
            if (movingForward)
            {
                if (remainingDistance <= step)
                {
                    setPosition(config.startX, config.startY);
                    startBackward();
                }
                else
                {
                    remainingDistance -= step;
                    setPosition(config.startX + direction.x * remainingDistance, config.startY + direction.y * remainingDistance);
                }
            }
            else
            {
                if (remainingDistance <= step)
                {
                    setPosition(config.endX, config.endY);
                    startForward();
                }
                else
                {
                    remainingDistance -= step;
                    setPosition(config.endX + direction.x * remainingDistance, config.endY + direction.y * remainingDistance);
                }
            }
            // direction points away from the current target, so negating it gives a velocity
            // toward the target at the stepping speed.
            setVelocity(-config.linearSpeed * sizeUnit * direction.x, -config.linearSpeed * sizeUnit * direction.y);
        }

        syncBody();
    }

    abstract public boolean containsPoint(float x, float y);

    abstract public float getHitRadius();

    protected float getCircleRadius()
    {
        // This is 0.47 times the mean of width and height, a little under half that mean.
        return 0.235f * (config.width + config.height);
    }

    protected float getRectWidth()
    {
        // Collision boxes and triangles are 90% of the configured size.
        return 0.9f * config.width;
    }

    protected float getRectHeight()
    {
        return 0.9f * config.height;
    }
    
    protected float getDensity()
    {
        // Configured density is scaled by 0.2 before it reaches the physics engine.
        return 0.2f * config.density;
    }

    protected float getFriction()
    {
        return config.friction;
    }
    
    public int getId()
    {
        return config.id;
    }
}
