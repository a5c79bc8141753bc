/*
 * Wraps one JBox2D world that all callers share through the singleton: setup creates it once,
 * update steps it, and the add methods build fixtures from screen-unit sizes converted by the
 * static scale. The ground is one static body that holds a chain fixture for each ground line.
 * clear removes those fixtures, while bodies stay with their owners. Contacts are never handled
 * during a step; they are queued as events for later delivery.
 */
package com.brarotra.framework.physics;

import com.box2d.Body;
import com.box2d.BodyDef;
import com.box2d.World;
import com.brarotra.framework.events.CollideEvent;
import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.math.Vector2;

import java.util.ArrayList;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.shapes.ChainShape;
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Settings;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.contacts.Contact;

/**
 * The physics manager: one world with a static ground body. Callers pass screen units, which are
 * scaled to world units by the scale set with setScale. Every contact that begins is enqueued as a
 * CollideEvent carrying the two bodies' ids.
 */
public class EffectManager
{
    private static final EffectManager instance = new EffectManager();
    /**
     * Every conversion reads this at the time of the call, so changing it affects only shapes
     * built afterwards.
     */
    private static float scale = 1.0f;

    private org.jbox2d.dynamics.World world;
    private World worldWrapper;
    private Body groundBody;
    /** Fixtures addEffect put on the ground body, removed by clear. */
    private ArrayList<Fixture> groundFixtures = new ArrayList<Fixture>();

    /**
     * Kept only for the getters; setup passes no bounds to the world.
     */
    private float minX, minY, maxX, maxY;
    private boolean paused;
    private boolean finished;
    /**
     * Float.MAX_VALUE leaves masses uncapped until setMassLimit is called.
     */
    private float massLimit = Float.MAX_VALUE;

    public static EffectManager getInstance()
    {
        return instance;
    }

    /**
     * World units per screen unit.
     */
    public static void setScale(float value)
    {
        scale = value;
    }

    public static float toWorld(float value)
    {
        // With a scale of 0.01, 200 screen units become 2 world units, and toScreen turns them
        // back.
        return value * scale;
    }

    public static float toScreen(float value)
    {
        return value / scale;
    }

    public static void toWorld(Vector2 value)
    {
        value.set(toWorld(value.x), toWorld(value.y));
    }

    public static void toScreen(Vector2 value)
    {
        value.set(toScreen(value.x), toScreen(value.y));
    }

    /**
     * Bounds are in screen units and are replaced on every call. The world, with gravity
     * (0, gravity) in world units, and its ground body are made by the first call only.
     */
    public void setup(float minX, float minY, float maxX, float maxY, float gravity)
    {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        // A later call cannot change gravity; setGravity does that.
        if (world != null)
            return;

        world = new org.jbox2d.dynamics.World(new Vec2(0, gravity));
        // The listener is attached before any body exists, so every contact is reported.
        world.setContactListener(contactListener);
        worldWrapper = new World(world);
        BodyDef groundDef = new BodyDef();
        groundDef.setType(com.box2d.BodyType.STATIC);
        groundBody = worldWrapper.createBody(groundDef);
    }

    /**
     * Steps the world by dt seconds unless paused or finished.
     */
    public void update(float dt, int velocityIterations, int positionIterations)
    {
        // Also does nothing before setup, and for a zero or negative dt.
        if (world == null || paused || finished || dt <= 0)
            return;
        world.step(dt, velocityIterations, positionIterations);
    }

    public World getWorld()
    {
        return worldWrapper;
    }

    /**
     * The static body holding the ground lines; joints pin bodies to it.
     */
    public Body getGroundBody()
    {
        return groundBody;
    }

    public void addCircle(Body body, float radius, float density, float friction, float restitution)
    {
        CircleShape shape = new CircleShape();
        shape.m_radius = toWorld(radius);
        addFixture(body, shape, density, friction, restitution);
    }

    /**
     * width and height are the full size of the box, centred on the body.
     */
    public void addRect(Body body, float width, float height, float density, float friction, float restitution)
    {
        PolygonShape shape = new PolygonShape();
        // setAsBox takes half extents, so a 40 by 20 box passes 20 and 10 before scaling.
        shape.setAsBox(toWorld(0.5f * width), toWorld(0.5f * height));
        addFixture(body, shape, density, friction, restitution);
    }

    /**
     * vertices holds count x,y pairs in body coordinates; JBox2D takes their convex hull, so either
     * winding works.
     */
    public void addPolygon(Body body, float[] vertices, int count, float density, float friction, float restitution)
    {
        Vec2[] points = new Vec2[count];
        for (int i = 0; i < count; ++i)
            points[i] = new Vec2(toWorld(vertices[2 * i]), toWorld(vertices[2 * i + 1]));
        PolygonShape shape = new PolygonShape();
        shape.set(points, count);
        addFixture(body, shape, density, friction, restitution);
    }

    /**
     * Dynamic bodies heavier than the mass limit have the new fixture's density lowered to meet it.
     */
    private void addFixture(Body body, Shape shape, float density, float friction, float restitution)
    {
        FixtureDef def = new FixtureDef();
        def.shape = shape;
        def.density = density;
        def.friction = friction;
        def.restitution = restitution;
        org.jbox2d.dynamics.Body b2Body = body.getBody();
        // A dynamic body's mass includes a fixture with density as soon as it is created, which
        // the check below relies on.
        Fixture fixture = b2Body.createFixture(def);

        if (b2Body.getType() == BodyType.DYNAMIC && b2Body.getMass() > massLimit)
        {
            // Mass scales with density, so with massLimit 10 and a body mass of 25, a density of 1
            // drops to 0.4. A body with only this fixture then weighs exactly 10, while earlier
            // fixtures keep their share.
            fixture.setDensity(density * massLimit / b2Body.getMass());
            // Recomputes mass, centre and inertia from the new density.
            b2Body.resetMassData();
        }
    }

    /**
     * Adds the polyline as ground, in screen units. Points closer than JBox2D allows to the one
     * before are skipped.
     */
    public void addEffect(GroundLine line, float friction, float restitution)
    {
        // Before setup there is no ground body, so the line is dropped.
        if (groundBody == null)
            return;

        ArrayList<Vec2> points = new ArrayList<Vec2>();
        // Points are read in pairs, and a trailing lone value is ignored.
        for (int i = 0; i + 1 < line.points.length; i += 2)
        {
            Vec2 point = new Vec2(toWorld(line.points[i]), toWorld(line.points[i + 1]));
            // JBox2D rejects chain vertices that lie too close together. sub returns a new vector,
            // so the stored point is left unchanged.
            if (points.isEmpty() || point.sub(points.get(points.size() - 1)).length() > Settings.linearSlop)
                points.add(point);
        }
        // A chain needs two vertices; with fewer, the ground is left unchanged.
        if (points.size() < 2)
            return;

        ChainShape shape = new ChainShape();
        // createChain makes an open chain, so its two ends are not joined.
        shape.createChain(points.toArray(new Vec2[points.size()]), points.size());
        FixtureDef def = new FixtureDef();
        def.shape = shape;
        def.friction = friction;
        def.restitution = restitution;
        // The fixture is kept so clear can remove it; density stays at its default, which a static
        // body ignores.
        groundFixtures.add(groundBody.getBody().createFixture(def));
    }

    public void setPaused(boolean value)
    {
        paused = value;
    }

    /**
     * While finished, update does not step; clear ends it.
     */
    public void setFinished(boolean value)
    {
        finished = value;
    }

    /**
     * Gravity in world units.
     */
    public void setGravity(float x, float y)
    {
        // Ignored before setup, since no world exists yet.
        if (world != null)
            world.setGravity(new Vec2(x, y));
    }

    /**
     * Caps the mass of the dynamic bodies addCircle, addRect and addPolygon build from now on.
     */
    public void setMassLimit(float value)
    {
        massLimit = value;
    }

    /**
     * Removes the ground lines and ends finished. Bodies are destroyed by their owners.
     */
    public void clear()
    {
        // groundFixtures fills only after setup, so before setup this loop never reaches the null
        // ground body.
        for (Fixture fixture : groundFixtures)
            groundBody.getBody().destroyFixture(fixture);
        groundFixtures.clear();
        // Clearing finished lets update step again; paused is left as it is.
        finished = false;
    }

    public float getMinX()
    {
        return minX;
    }

    public float getMinY()
    {
        return minY;
    }

    public float getMaxX()
    {
        return maxX;
    }

    public float getMaxY()
    {
        return maxY;
    }

    /**
     * Enqueues every contact that begins. Bodies without an id report -1.
     */
    private final ContactListener contactListener = new ContactListener()
    {
        @Override
        public void beginContact(Contact contact)
        {
            // Bodies cannot be created or destroyed while the world steps, so the contact is
            // queued as an event and handled after the step.
            EventManager.getInstance().enqueue(new CollideEvent(new com.box2d.Contact(contact)));
        }

        @Override
        public void endContact(Contact contact)
        {
        }

        @Override
        public void preSolve(Contact contact, Manifold oldManifold)
        {
        }

        @Override
        public void postSolve(Contact contact, ContactImpulse impulse)
        {
        }
    };
}
