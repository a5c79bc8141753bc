/*
 * Checks how bodies behave, partly through the whole game run by FrameDriver and partly by
 * stepping EffectManager directly. A loaded level must settle and a known drag shot must finish
 * it. Overlapping bodies must report only the contacts their filters allow. The finished, paused
 * and clear states must each do their part. Each test runs between startGame and stopGame, so the
 * singletons it touches (EffectManager, EventManager, UpdateScheduler) are used only while a
 * driver runs. The helpers build 40 by 40 RectEntity items, add flat GroundLine effects and step
 * the world by a fixed time.
 */
package com.brarotra.framework.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brarotra.device.FrameDriver;
import com.brarotra.framework.events.CollideEvent;
import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.Listener;
import com.brarotra.framework.events.LoadLevelEvent;
import com.brarotra.framework.update.UpdateScheduler;
import com.brarotra.ragdollblaster.entities.CircleEntity;
import com.brarotra.ragdollblaster.entities.PhysicsEntity;
import com.brarotra.ragdollblaster.entities.RectEntity;
import com.brarotra.ragdollblaster.entities.ragdoll.Ragdoll;
import com.brarotra.ragdollblaster.entities.ragdoll.RagdollLimb;
import com.brarotra.ragdollblaster.entities.ragdoll.RagdollTorso;
import com.brarotra.ragdollblaster.game.GameManager;
import com.brarotra.ragdollblaster.level.item.ItemData;
import com.brarotra.shootu.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.jbox2d.dynamics.BodyType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A level's physics through LevelManager, and the rules of EffectManager it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PhysicsTest
{
    /**
     * Fixed step of one sixtieth of a second, passed to every EffectManager.update made by step.
     */
    private static final float STEP = 1 / 60f;
    private FrameDriver driver;

    @Before
    public void startGame()
    {
        driver = new FrameDriver().start();
    }

    @After
    public void stopGame()
    {
        // The driver is stopped before its created files are deleted, so nothing is still writing
        // them.
        driver.stop();
        driver.removeCreatedFiles();
    }

    /** The level's items, found among the scheduled objects. */
    private static List<PhysicsEntity> levelItems()
    {
        List<PhysicsEntity> items = new ArrayList<PhysicsEntity>();
        // Scans schedule ids 1 to 999 and keeps those holding a PhysicsEntity, so a level item
        // with a higher id would be missed.
        for (int id = 1; id < 1000; id++)
        {
            Object item = UpdateScheduler.getInstance().getUpdatable(id);
            if (item instanceof PhysicsEntity)
                items.add((PhysicsEntity) item);
        }
        return items;
    }

    private static RectEntity item(float x, float y, boolean goThrough)
    {
        ItemData data = new ItemData();
        data.x = x;
        data.y = y;
        data.width = 40;
        data.height = 40;
        data.density = 1;
        data.isGoThrough = goThrough;
        return new RectEntity(data);
    }

    private static void addGround(float x1, float x2, float y)
    {
        GroundLine line = new GroundLine();
        // Four floats give one horizontal segment: (x1, y) to (x2, y).
        line.points = new float[] { x1, y, x2, y };
        EffectManager.getInstance().addEffect(line, 0.3f, 0);
    }

    private static void step(int count)
    {
        // Each call advances the world by count fixed steps, with no frame drawn and no event
        // processed.
        for (int i = 0; i < count; i++)
            EffectManager.getInstance().update(STEP, 8, 3);
    }

    /** level2: boxes stacked on the ground and a ball; the known winning shot. */
    @Test
    public void levelItemsSettleOnTheGroundAndTheTorsoOnTheTargetFinishesTheLevel()
    {
        // One-element array, so the anonymous listener can count the LevelFinished events it
        // receives.
        final int[] finished = new int[1];
        EventManager.getInstance().addListener(EventType.LevelFinished, new Listener()
        {
            @Override
            public void onEvent(Event event)
            {
                finished[0]++;
            }
        });
        // Level index 1 is level2, as the method comment says. Two frames let the load event run
        // and schedule the items before they are collected.
        EventManager.getInstance().enqueue(new LoadLevelEvent(1));
        driver.frames(2);
        List<PhysicsEntity> items = levelItems();
        // Start heights are taken before any real time passes, so the check that items fall
        // compares against the positions given at load.
        float[] startY = new float[items.size()];
        for (int i = 0; i < items.size(); i++)
            startY[i] = items.get(i).getY();
        driver.seconds(6);

        // Scale from the 614-high reference space to the 480-high screen, about 0.7818. With it
        // the ground at reference y 570 lands at about 445.6 screen pixels.
        float sy = 480f / 614;
        float ground = 570 * sy;
        float lowestBox = 0;
        int dynamic = 0;
        for (int i = 0; i < items.size(); i++)
        {
            PhysicsEntity item = items.get(i);
            // Static items must stay where they were loaded, within 0.01. Every other item is
            // counted as dynamic.
            if (item.getBody().getBody().getType() == BodyType.STATIC)
            {
                assertEquals(startY[i], item.getY(), 0.01f);
                continue;
            }
            dynamic++;
            // After six seconds each dynamic body must be asleep and lower than at its start: y
            // grows downward, so falling means a larger y.
            assertFalse("comes to rest", item.getBody().isAwake());
            assertTrue("falls", item.getY() > startY[i] + 1);
            // For the ball, 70 * 800 / 1024 ≈ 54.69 and 70 * sy ≈ 54.72, which sum to about 109.4.
            // Times 0.235 that is about 25.7, so the ball should rest near y 419.9.
            if (item instanceof CircleEntity)
                assertEquals(ground - 0.235f * (70 * 800f / 1024 + 70 * sy), item.getY(), 0.5f);
            else
                lowestBox = Math.max(lowestBox, item.getY());
        }
        // The level holds exactly four dynamic items: the ball and three boxes.
        assertEquals(4, dynamic);
        // The lowest box is the one with the largest y. It should rest at 445.6 − 0.45 × 60 ×
        // 0.7818 ≈ 424.5, within half a pixel.
        assertEquals(ground - 0.45f * 60 * sy, lowestBox, 0.5f);
        // Settling alone must not finish the level; only the shot below may.
        assertEquals(0, finished[0]);

        // Drag from (117, 344) to (573, 339) is the winning shot. Three seconds later the level
        // must have finished exactly once and the game-over view must be showing.
        driver.drag(117, 344, 573, 339);
        driver.seconds(3);
        assertEquals(1, finished[0]);
        assertEquals(View.VISIBLE, driver.main().findViewById(R.id.gameover_view).getVisibility());
    }

    /**
     * Overlapping bodies begin one contact per pair their filters allow, each enqueued once with
     * both ids (-1 for the ground); a go-through item meets only the torso, a limb nothing.
     */
    @Test
    public void contactsCarryBothIdsAndGoThroughItemsMeetOnlyTheTorso()
    {
        // The torso and limb come from the first ragdoll template, so GameManager must already
        // hold its ragdolls when this test runs.
        Ragdoll.RagdollTemplate template = GameManager.getInstance().getRagdolls()[0];
        RagdollTorso torso = new RagdollTorso(template.torso);
        RagdollLimb limb = new RagdollLimb(template.parts[0]);
        // All four bodies share the point (1200, 700) on the ground line, so every pair overlaps
        // from the first step.
        torso.setPosition(1200, 700);
        limb.setPosition(1200, 700);
        RectEntity goThrough = item(1200, 700, true);
        RectEntity plain = item(1200, 700, false);
        addGround(1100, 1300, 700);

        final List<CollideEvent> contacts = new ArrayList<CollideEvent>();
        EventManager.getInstance().addListener(EventType.Collide, new Listener()
        {
            @Override
            public void onEvent(Event event)
            {
                contacts.add((CollideEvent) event);
            }
        });
        // Two steps let the contacts begin. process then delivers the queued Collide events to the
        // listener, which up to then has seen nothing.
        step(2);
        EventManager.getInstance().process();

        int t = torso.getScheduleId();
        int g = goThrough.getScheduleId();
        int p = plain.getScheduleId();
        int[] ids = { t, g, p, limb.getScheduleId() };
        List<String> pairs = new ArrayList<String>();
        for (CollideEvent contact : contacts)
        {
            for (int id : ids)
            {
                // getOtherId gives -100 when the id is not part of the contact. Ids are tried in
                // the order torso, go-through, plain, limb, and the loop breaks at the first
                // match, so each contact is written once, named from the earlier id in that order.
                if (contact.getOtherId(id) != -100)
                {
                    pairs.add(id + "-" + contact.getOtherId(id));
                    break;
                }
            }
        }
        // The expected pairs are torso–go-through, torso–plain, torso–ground (-1) and
        // plain–ground. The go-through item meets neither the ground nor the plain box, and the
        // limb meets nothing.
        assertEquals(new HashSet<String>(Arrays.asList(t + "-" + g, t + "-" + p, t + "--1", p + "--1")), new HashSet<String>(pairs));
        // The size check catches a contact reported twice, which the set comparison alone would
        // hide.
        assertEquals(4, pairs.size());
    }

    /** Finished and paused stop stepping; clear ends finished and takes the ground lines away. */
    @Test
    public void finishedStopsSteppingUntilClearWhichRemovesTheGround()
    {
        EffectManager physics = EffectManager.getInstance();
        // Downward gravity of 8 is set here, so this test does not depend on any level having been
        // loaded.
        physics.setGravity(0, 8);
        // The box sits at x −400, apart from the other test bodies, on its own ground segment from
        // −500 to −300.
        RectEntity box = item(-400, 600, false);
        addGround(-500, -300, 700);
        step(120);
        float resting = box.getBody().getPositionY();
        // After 120 steps (two seconds) the box should rest at world height toWorld(700 − 18),
        // within 0.05.
        assertEquals(EffectManager.toWorld(700 - 18), resting, 0.05f);

        // An upward velocity is set while stepping is blocked. If either state still stepped, the
        // box would leave its resting height.
        box.setVelocity(0, -300);
        physics.setFinished(true);
        step(10);
        physics.setFinished(false);
        physics.setPaused(true);
        step(10);
        physics.setPaused(false);
        // Delta 0: twenty blocked steps, ten finished and ten paused, must leave the position
        // exactly unchanged.
        assertEquals(resting, box.getBody().getPositionY(), 0);

        physics.setFinished(true);
        // finished is set again first, so clear is checked to end it. Without that, the 60 steps
        // below would not move the box at all.
        physics.clear();
        box.resetVelocity();
        step(60);
        // With the ground line gone the box keeps falling past world y toWorld(720), below where
        // the ground stood.
        assertTrue("falls through where the ground was", box.getBody().getPositionY() > EffectManager.toWorld(720));
    }
}
