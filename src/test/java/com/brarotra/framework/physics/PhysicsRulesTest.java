/*
 * Runs against a started game so that the EffectManager world exists, and advances it in steps of
 * 1/60 s. Checks how a PhysicsActor copies its body's state when it saves its pose and after the
 * body leaves the world bounds. Also checks how SpringConstraint pulls, pushes and damps two
 * bodies, and the vertex, texture and index buffers GroundMesh hands to GL for a 70-point line.
 */
package com.brarotra.framework.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.box2d.Body;
import com.brarotra.device.FrameDriver;
import com.brarotra.device.GLStandIn;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.scene.PhysicsBody;
import com.brarotra.ragdollblaster.entities.GroundMesh;
import com.brarotra.ragdollblaster.entities.RectEntity;
import com.brarotra.ragdollblaster.level.item.ItemData;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of PhysicsActor, SpringConstraint and the ground mesh's quads. */
@RunWith(RobolectricTestRunner.class)
public class PhysicsRulesTest
{
    /**
     * step(10) advances 10 / 60, about 0.167 s.
     */
    private static final float STEP = 1 / 60f;
    private FrameDriver driver;

    @Before
    public void startGame()
    {
        // Sizes the screen and makes the world (zero gravity on the main menu).
        driver = new FrameDriver().start();
    }

    @After
    public void stopGame()
    {
        driver.stop();
        driver.removeCreatedFiles();
    }

    /**
     * Advances only the physics world; an actor sees the body's new state only when syncBody is
     * called.
     */
    private static void step(int count)
    {
        for (int i = 0; i < count; i++)
            EffectManager.getInstance().update(STEP, 8, 3);
    }

    private static float screenX(Body body)
    {
        // Converts the body's x from world units to screen units.
        return EffectManager.toScreen(body.getPositionX());
    }

    @Test
    public void savedPoseHoldsTheBodyAndLeavingTheBoundsStopsSyncing()
    {
        ItemData data = new ItemData();
        data.x = 1000;
        data.y = -500;
        data.width = 40;
        data.height = 40;
        data.density = 1;
        // A 40x40 box at screen (1000, -500), rotated 30 degrees, then given 300 px/s sideways and
        // an angular velocity of 2, with pose saving on.
        RectEntity actor = new RectEntity(data);
        actor.setRotation(30);
        actor.setSavePosition(true);
        actor.setVelocity(300, 0);
        actor.getBody().setAngularVelocity(2);
        step(10);
        actor.syncBody();
        // With the pose saved, ten steps leave the body at x 1000 and 30 degrees, and the actor's
        // x does not change.
        assertEquals(1000, screenX(actor.getBody()), 0.01f);
        assertEquals(30, MathUtils.toDegrees(actor.getBody().getAngle()), 0.01f);
        assertEquals(1000, actor.getX(), 0);
        step(10);
        // Ten more steps still end at x 1000, so the velocity was cleared, not just overridden
        // once.
        assertEquals("velocity cleared", 1000, screenX(actor.getBody()), 0.01f);

        actor.setSavePosition(false);
        actor.setVelocity(300, 0);
        step(10);
        actor.syncBody();
        // With pose saving off, 300 px/s for ten steps of 1/60 s moves 300 * 10 / 60 = 50 px, so x
        // reads 1050, give or take 1.
        assertEquals(1050, actor.getX(), 1);

        float outside = EffectManager.getInstance().getMaxX() + 10;
        // Ten past getMaxX: this one sync still copies the position, then puts the body to sleep.
        actor.setBodyPosition(outside, -500);
        actor.syncBody();
        assertEquals(outside, actor.getX(), 0.01f);
        assertFalse("put to sleep", actor.getBody().isAwake());
        // Once the body has left, syncing stops, so moving it back leaves the actor at the outside
        // x.
        actor.setBodyPosition(1000, -500);
        actor.syncBody();
        assertEquals("no longer synced", outside, actor.getX(), 0.01f);
        // setEnabled(true) resumes syncing, so the next sync reads 1000 again.
        actor.setEnabled(true);
        actor.syncBody();
        assertEquals(1000, actor.getX(), 0.01f);
    }

    private static Body ball(float x, float y)
    {
        // A body at (x, y) with a circle fixture added through EffectManager.
        Body body = PhysicsBody.createBody(x, y, 0);
        EffectManager.getInstance().addCircle(body, 10, 1, 0, 0);
        return body;
    }

    /** x velocity of a and b after one update of the spring and one step. */
    private static float[] afterUpdate(SpringConstraint spring, Body first, Body second)
    {
        spring.update(STEP);
        step(1);
        return new float[] { first.getBody().getLinearVelocity().x, second.getBody().getLinearVelocity().x };
    }

    /**
     * The rest length is the anchors' first distance; stretched the ends are pulled together,
     * squeezed pushed apart; damping works against the ends' relative motion only.
     */
    @Test
    public void springRestsAtItsFirstLengthAndPullsOrPushesAlongIt()
    {
        Body first = ball(-600, -800);
        Body second = ball(-500, -800);
        // The anchors start 100 apart (-600 to -500), which becomes the rest length, so no force
        // acts and first stays still.
        SpringConstraint spring = new SpringConstraint(first, second, 10, 0, new Vector2(-600, -800), new Vector2(-500, -800));
        assertEquals(0, Math.abs(afterUpdate(spring, first, second)[0]), 0.001f);

        // 150 apart, 50 beyond the rest length: first is pulled right (+) and second left (-).
        PhysicsBody.setBodyPosition(second, -450, -800);
        float[] stretched = afterUpdate(spring, first, second);
        assertTrue(stretched[0] > 0 && stretched[1] < 0);

        // Velocities are reset so the earlier pull cannot mask the push; 50 apart is 50 short of
        // the rest length, so the two move apart.
        PhysicsBody.resetBodyVelocity(first);
        PhysicsBody.resetBodyVelocity(second);
        PhysicsBody.setBodyPosition(second, -550, -800);
        float[] squeezed = afterUpdate(spring, first, second);
        assertTrue(squeezed[0] < 0 && squeezed[1] > 0);

        Body third = ball(-600, -700);
        Body fourth = ball(-500, -700);
        SpringConstraint damper = new SpringConstraint(third, fourth, 0, 1, new Vector2(-600, -700), new Vector2(-500, -700));
        // third and fourth start at rest and at their rest length, so this constraint exerts
        // nothing.
        assertEquals("no motion, no damping", 0, Math.abs(afterUpdate(damper, third, fourth)[0]), 0.001f);
        // fourth moves right at 100 px/s for one plain step; then the constraint works against the
        // parting motion, dragging third right and slowing fourth below 100 px/s in world units.
        PhysicsBody.setBodyVelocity(fourth, 100, 0);
        step(1);
        float[] parting = afterUpdate(damper, third, fourth);
        assertTrue(parting[0] > 0 && parting[1] < EffectManager.toWorld(100));
    }

    /**
     * Each segment is one quad of two triangles wound alike that tile it; the texture runs along
     * the segment in square tiles, across it from one side (the same side on every segment). A
     * polyline of 70 points has quads past vertex 255.
     */
    @Test
    public void groundQuadsCoverEachSegmentWithTheTextureAlongIt()
    {
        final Object[] drawn = new Object[4];
        // Captures what GroundMesh hands to GL: args[3] of glVertexPointer and glTexCoordPointer
        // is the buffer, and for glDrawElements args[1] is the index count and args[3] the index
        // buffer.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class }, new InvocationHandler()
        {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args)
            {
                if (method.getName().equals("glVertexPointer"))
                    drawn[0] = args[3];
                else if (method.getName().equals("glTexCoordPointer"))
                    drawn[1] = args[3];
                else if (method.getName().equals("glDrawElements"))
                {
                    drawn[2] = args[1];
                    drawn[3] = args[3];
                }
                return null;
            }
        });
        float[] points = new float[140];
        // 70 points, 20 px apart in x, with y alternating between 900 and 800: a zigzag of 69
        // segments, each sqrt(20² + 100²) ≈ 101.98 px long.
        for (int i = 0; i < 70; i++)
        {
            points[2 * i] = -700 + 20 * i;
            points[2 * i + 1] = 900 - 100 * (i % 2);
        }
        GroundLine line = new GroundLine();
        line.points = points;
        new GroundMesh(Arrays.asList(line)).render(gl, 0);

        FloatBuffer vertices = (FloatBuffer) drawn[0];
        FloatBuffer texCoords = (FloatBuffer) drawn[1];
        ShortBuffer indices = (ShortBuffer) drawn[3];
        // Six indices per segment, two triangles each: 6 * 69 = 414.
        assertEquals(6 * 69, drawn[2]);
        // Texture coordinates are measured in units of this width, so texture tiles are square.
        float width = 0.04f * RenderContext.getDimensionSum();
        float side = 0;
        for (int quad = 0; quad < 69; quad++)
        {
            float sx = points[2 * quad], sy = points[2 * quad + 1];
            float length = MathUtils.distance(points[2 * quad + 2] - sx, points[2 * quad + 3] - sy);
            // Unit direction of the segment; x*dx + y*dy is a corner's offset along it, and x*-dy
            // + y*dx its offset across it.
            float dx = (points[2 * quad + 2] - sx) / length, dy = (points[2 * quad + 3] - sy) / length;
            float area = 0;
            for (int triangle = 0; triangle < 2; triangle++)
            {
                float[] p = new float[6];
                for (int corner = 0; corner < 3; corner++)
                {
                    int v = indices.get(6 * quad + 3 * triangle + corner);
                    float x = vertices.get(2 * v) - sx, y = vertices.get(2 * v + 1) - sy;
                    // The offset along the segment equals u times the width; with a width of 40, a
                    // 101.98 px segment reaches a u of about 2.55.
                    assertEquals(texCoords.get(2 * v) * width, x * dx + y * dy, 0.01f);
                    float across = (texCoords.get(2 * v + 1) - 0.5f) * width;
                    // The first corner fixes which side v grows toward; every corner of every quad
                    // must then match it, so the texture faces the same way across every segment.
                    if (side == 0)
                        side = Math.signum((x * -dy + y * dx) / across);
                    assertEquals(side * across, x * -dy + y * dx, 0.01f);
                    p[2 * corner] = x;
                    p[2 * corner + 1] = y;
                }
                // Half the cross product of the two edges: the triangle's signed area, whose sign
                // gives its winding.
                float signed = 0.5f * ((p[2] - p[0]) * (p[5] - p[1]) - (p[4] - p[0]) * (p[3] - p[1]));
                // area holds the first triangle's signed area, so the second must share its sign,
                // and neither may be degenerate.
                assertTrue("same winding", area * signed >= 0 && signed != 0);
                area += signed;
            }
            // Together the two triangles cover length × width, within 0.5, so with one winding
            // they tile the quad without overlap or gap.
            assertEquals(length * width, Math.abs(area), 0.5f);
        }
    }
}
