/*
 * Launches ragdolls from a cannon that cycles through a queue of them, with the shot direction and
 * strength taken from an aim drag. A static cannon gets a rectangle body and table art, while a
 * movable one gets a circle body, wheel art and recoil. shoot stores the aim points and either
 * fires at once or restarts the fire animation, and update fires when that animation ends and
 * rewinds it to frame 0. The barrel tip is recomputed from position, angle and two fixed offsets,
 * and it is where the fire animation is drawn and what isOffScreen tests.
 */
package com.brarotra.ragdollblaster.entities;

import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.sprite.AnimatedSprite;
import com.brarotra.framework.graphics.sprite.BaseSprite;
import com.brarotra.ragdollblaster.entities.ragdoll.Ragdoll;
import com.brarotra.ragdollblaster.level.item.ItemData;
import com.brarotra.shootu.R;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class CannonEntity extends PhysicsEntity
{
    /**
     * All cannon sizes are fixed when the class loads, as fractions of the render context's
     * dimension sum.
     */
    private static final float cannonSize = RenderContext.getDimensionSum() * 0.15f;
    private static final float fireSize = cannonSize * 0.4f;

    /**
     * Offset from the pivot to the muzzle at angle 0, which updateBarrel rotates by the cannon's
     * angle.
     */
    private static final Vector2 muzzleOffset = new Vector2(cannonSize * 0.2f, cannonSize * 0.12f);
    private static final Vector2 pivotOffset = new Vector2(0, -cannonSize * 0.12f);

    /**
     * Set in shoot to the caller's own vectors, not to copies, and read later in fire.
     */
    private Vector2 aimStart;
    private Vector2 aimTarget;
    private Vector2 barrelTip = new Vector2();
    /**
     * getAimOrigin refills and returns this same object on every call, so a caller holding it sees
     * it change.
     */
    private Vector2 aimOrigin = new Vector2();

    private BaseSprite sprite = new BaseSprite(cannonSize * 0.5f, cannonSize * 0.5f);

    private AnimatedSprite fireAnimation;

    private float angle;
    private float launchPower;

    private LinkedList<Ragdoll> ragdollQueue = new LinkedList<Ragdoll>();

    public CannonEntity(ItemData itemData)
    {
        if (itemData.isStatic)
        {
            setup(ShapeType.Rect, itemData);
            sprite.setRegionById(R.array.altas4_cannontable);
        }
        else
        {
            setup(ShapeType.Circle, itemData);
            sprite.setRegionById(R.array.altas4_cannonwheel);

            // Only a movable cannon gets a launch power (80 percent of its body mass), which fire
            // uses for recoil.
            launchPower = getBody().getMass() * 0.8f;
        }

        fireAnimation = new AnimatedSprite(cannonSize, cannonSize);
        fireAnimation.setGridSize(2);
        fireAnimation.setLooping(false);
        fireAnimation.setForceDraw(true);
        fireAnimation.setFrameDuration(0.05f);
        // The animation starts out finished, so the first shoot restarts it and the shot waits for
        // it to finish.
        fireAnimation.setFinished(true);
        fireAnimation.setVisible(false);
        fireAnimation.setRegionById(R.array.altas4_fire);

        setAngle(itemData.angle);
    }

    private void updateBarrel()
    {
        // barrelTip = position + pivotOffset + muzzleOffset rotated by angle, with angle kept in
        // degrees and converted here.
        Vector2.rotate(muzzleOffset, barrelTip, MathUtils.toRadians(angle));
        barrelTip.add(position);
        barrelTip.add(pivotOffset);
    }

    private void fire()
    {
        Ragdoll ragdoll = nextRagdoll();

        // Points from the aim target back toward the start, so the ragdoll flies opposite to the
        // drag: start (10,0) and target (0,0) give (10,0), a speed of 18, and a start point of
        // (-5,0).
        Vector2 fireDirection = Vector2.subtract(aimStart, aimTarget);
        final float fireScale = 1.8f;
        float magnitude = fireDirection.length() * fireScale;
        final float pullBack = 0.5f;
        // The ragdoll is placed half a drag length behind the target, and its pose angle is the
        // direction's angle plus π/2.
        ragdoll.setPose(aimTarget.x + fireDirection.x * -pullBack, aimTarget.y + fireDirection.y * -pullBack, fireDirection.angle() + 1.5707964f);
        // The direction keeps its heading but is scaled to 1.8 times the drag length before it
        // becomes the launch velocity.
        fireDirection.setLength(magnitude);
        ragdoll.launch(fireDirection.x, fireDirection.y);

        // Recoil.
        if (!isStatic())
        {
            // Recoil speed is launch power over ragdoll mass, applied against the shot: cannon
            // mass 10 gives power 8, a ragdoll of mass 4 gives 2, and a shot of (18,0) then gives
            // a velocity of (-36,0).
            float speed = launchPower / ragdoll.getMass();
            setVelocity(-fireDirection.x * speed, speed * -fireDirection.y);
        }

        // The Shoot event is what ScoreOverlay uses to refresh the shot count and what
        // SoundManager binds to the shoot sound.
        EventManager.getInstance().post(EventType.Shoot);
    }

    private Ragdoll nextRagdoll()
    {
        // Takes the head and puts it back at the tail, so the loaded ragdolls are used in turn and
        // then repeat.
        Ragdoll ragdoll = ragdollQueue.poll();
        ragdollQueue.add(ragdoll);
        return ragdoll;
    }

    private void drawBarrel(GL10 gl, float skipTime)
    {
        // The modelview is reset so the fire animation is placed only by the barrel tip, the angle
        // in degrees and the animation's size.
        gl.glLoadIdentity();
        gl.glTranslatef(barrelTip.x, barrelTip.y, 0);
        gl.glRotatef(angle, 0, 0, 1);
        gl.glScalef(fireAnimation.getWidth(), fireAnimation.getHeight(), 1);
        fireAnimation.draw(gl, skipTime);
    }

    public static float getFireSize()
    {
        return fireSize;
    }

    @Override
    public void setRotation(float rotation)
    {
        // Rotation changes reach the body only for a movable cannon, and a static one keeps its
        // rotation.
        if (!isStatic())
            super.setRotation(rotation);
    }

    public void shoot(Vector2 target, Vector2 start)
    {
        aimTarget = target;
        aimStart = start;
        // While the fire animation is unfinished, the shot goes off at once. Otherwise the
        // animation is restarted, and update fires when it ends.
        if (!fireAnimation.isFinished())
            fire();
        else
            fireAnimation.setFinished(false);
    }

    @Override
    public void update(float dt)
    {
        super.update(dt);

        // Only a movable cannon moves on its own, so only its tip is recomputed every frame, while
        // a static tip changes only through setAngle or setPosition.
        if (!isStatic())
            updateBarrel();

        sprite.setPositionWithRotation(getX(), getY(), getRotation());

        fireAnimation.update(dt);
        if (fireAnimation.isFinished())
        {
            // After firing the frame goes back to 0, so later updates, while the animation stays
            // finished, skip this block and each animation run fires once.
            if (fireAnimation.getCurrentFrame() != 0)
            {
                fireAnimation.setFrame(0);
                fire();
            }
        }
    }

    @Override
    public void onEvent(Event event)
    {
    }

    @Override
    public void render(GL10 gl, float interpolation)
    {
        // The barrel flame is drawn first so the cannon sprite is drawn over it.
        drawBarrel(gl, interpolation);
        sprite.draw(gl, interpolation);
    }

    public void loadRagdolls(Ragdoll.RagdollTemplate templates[])
    {
        for (Ragdoll.RagdollTemplate template : templates)
        {
            Ragdoll ragdoll = new Ragdoll(template);
            // Every ragdoll is reset before it joins the queue.
            ragdoll.reset();
            ragdollQueue.add(ragdoll);
        }
    }

    public void setAngle(float angle)
    {
        this.angle = angle;
        updateBarrel();
    }

    @Override
    public void setPosition(float px, float py)
    {
        super.setPosition(px, py);
        updateBarrel();
    }

    @Override
    public boolean containsPoint(float x, float y)
    {
        return MathUtils.distance(getX() - x, getY() - y) < getHitRadius();
    }

    @Override
    public float getHitRadius()
    {
        return 0.5f * cannonSize;
    }

    public boolean isOffScreen()
    {
        // Off screen means the tip is more than one cannon size past the left edge, the right edge
        // or the height, and y is tested only on the height side.
        return barrelTip.x < -cannonSize || barrelTip.x > RenderContext.getInstance().getWidth() + cannonSize
                || barrelTip.y > RenderContext.getInstance().getHeight() + cannonSize;
    }

    public Vector2 getAimOrigin()
    {
        aimOrigin.set(position);
        aimOrigin.add(pivotOffset);
        return aimOrigin;
    }

    @Override
    protected void onRelease()
    {
        // Each queued ragdoll is unscheduled before the queue is emptied.
        for (Ragdoll ragdoll : ragdollQueue)
            ragdoll.unschedule();
        ragdollQueue.clear();

        super.onRelease();
    }

    @Override
    protected float getCircleRadius()
    {
        // The body is smaller than the art: the circle radius is 0.15 cannon sizes, and the
        // rectangle below is 0.15 by 0.4 of it.
        return 0.5f * cannonSize * 0.3f;
    }

    @Override
    protected float getRectWidth()
    {
        return 0.5f * cannonSize * 0.3f;
    }

    @Override
    protected float getRectHeight()
    {
        return 0.5f * cannonSize * 0.8f;
    }

    @Override
    protected float getDensity()
    {
        return 0.5f;
    }

    @Override
    protected float getFriction()
    {
        return 0.5f;
    }
}
