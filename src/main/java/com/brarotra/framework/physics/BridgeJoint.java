/*
 * Lays a given number of equal boards along a V that hangs between two anchors, and makes each
 * board a physics box. Each board is joined to the one before it, the first to bodyA and the last
 * to bodyB. The instance keeps only the boards, for getBodies and dispose.
 */
package com.brarotra.framework.physics;

import com.box2d.Body;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.scene.PhysicsBody;

import java.util.ArrayList;

/**
 * A chain of box bodies hanging from anchorA on bodyA to anchorB on bodyB, each linked to the next
 * by a BodyJoint.
 */
public class BridgeJoint
{
    private ArrayList<Body> bodies = new ArrayList<Body>();

    /**
     * Builds segments boards of segmentWidth x segmentHeight (screen units), laid along a V below the
     * anchors whose two sides add up to length, so the chain has its full length and sags.
     * angularDamping and linearDamping are each board's; the boards' density is 1 + weightRatio.
     */
    public static BridgeJoint create(float segmentWidth, float segmentHeight, Body bodyA, Vector2 anchorA, Body bodyB,
            Vector2 anchorB, float length, int segments, float angularDamping, float linearDamping, float weightRatio)
    {
        BridgeJoint bridge = new BridgeJoint();
        // Zero or negative segments give an empty bridge, with no bodies or joints.
        if (segments < 1)
            return bridge;

        Vector2 span = Vector2.subtract(anchorB, anchorA);
        float distance = span.length();
        // Taking the larger value keeps the V at least as long as the span, so a chain shorter
        // than the span lies straight, with zero sag.
        float half = 0.5f * Math.max(length, distance);
        // For example, anchors (0,0) and (100,0) with length 120 give half 60 and sag √(3600 −
        // 2500) ≈ 33.2, which puts the tip at (50, 33.2).
        float sag = (float) Math.sqrt(half * half - 0.25f * distance * distance);
        // The V's tip lies below the middle of the span (screen y grows downward).
        Vector2 down = new Vector2(-span.y, span.x);
        // Anchors at the same point have no normal, so the V hangs straight down.
        if (down.normalize() == 0)
            down.set(0, 1);
        else if (down.y < 0)
            down.set(-down.x, -down.y);
        Vector2 tip = new Vector2(anchorA.x + 0.5f * span.x + sag * down.x, anchorA.y + 0.5f * span.y + sag * down.y);

        Vector2 start = new Vector2(anchorA.x, anchorA.y);
        Body previous = bodyA;
        for (int i = 1; i <= segments; ++i)
        {
            // s runs in equal steps up to 2 * half and ends exactly at anchorB. In the example
            // above with 4 segments, s is 30, 60, 90 and 120, and the first board spans (0,0) to
            // (25, 16.6).
            Vector2 end = pointOnV(anchorA, tip, anchorB, half, 2 * half * i / segments);
            Vector2 board = Vector2.subtract(end, start);
            Body body = PhysicsBody.createBody(0.5f * (start.x + end.x), 0.5f * (start.y + end.y), board.angle());
            EffectManager.getInstance().addRect(body, segmentWidth, segmentHeight, 1 + weightRatio, 0.3f, 0);
            body.setAngularDamping(angularDamping);
            body.getBody().setLinearDamping(linearDamping);
            // Each joint sits at the shared end of two boards, so the chain stays linked at its
            // corners.
            new BodyJoint().init(previous, body, start.x, start.y, 0, 0);
            bridge.bodies.add(body);
            previous = body;
            start = end;
        }
        new BodyJoint().init(previous, bodyB, anchorB.x, anchorB.y, 0, 0);
        return bridge;
    }

    /**
     * The point at distance s along anchorA -> tip -> anchorB, whose two sides are each half long.
     */
    private static Vector2 pointOnV(Vector2 anchorA, Vector2 tip, Vector2 anchorB, float half, float s)
    {
        Vector2 from = s <= half ? anchorA : tip;
        Vector2 to = s <= half ? tip : anchorB;
        float t = s <= half ? s / half : (s - half) / half;
        return new Vector2(from.x + t * (to.x - from.x), from.y + t * (to.y - from.y));
    }

    public ArrayList<Body> getBodies()
    {
        return bodies;
    }

    /**
     * Destroys the boards; their joints go with them.
     */
    public void dispose()
    {
        for (Body body : bodies)
            PhysicsBody.destroyBody(body);
        bodies.clear();
    }
}
