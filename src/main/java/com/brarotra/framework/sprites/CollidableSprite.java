/*
 * Links a textured quad to a physics body and to Collide events, so that a collision can notify
 * the sprite's listener, a point can be tested against a scaled box, and the body can be rebuilt
 * with an effect. The constructor creates the drawable and calls refresh, which copies the body's
 * position and rotation onto the drawable once a body exists. setEnabled turns the body on or off
 * and adds or removes this object as a Collide listener on the EventManager. onEvent then passes
 * matching collisions to notifyListener. explode and release both disable the sprite and destroy
 * the body, and explode then rebuilds the body at the sprite's center.
 */
package com.brarotra.framework.sprites;

import com.brarotra.framework.physics.EffectManager;
import com.brarotra.framework.events.CollideEvent;
import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.Listener;
import com.brarotra.framework.graphics.sprite.BaseSprite;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.scene.PhysicsBody;
import com.brarotra.framework.update.UpdateScheduler;

import javax.microedition.khronos.opengles.GL10;

public class CollidableSprite extends Sprite implements Listener {
    private final float scaleX;
    private final float scaleY;
    /**
     * The id is taken once per instance. It identifies this sprite in collision events and when
     * the body is rebuilt.
     */
    private final int objectId = UpdateScheduler.getInstance().obtainId();
    private Vector2 location = new Vector2();

    private PhysicsBody body = new PhysicsBody();
    private BaseSprite drawable;

    public CollidableSprite(int texId, float cx, float cy, float width, float height, float scaleX, float scaleY, SpriteListener listener) {
        super(cx, cy, width, height, listener);
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        drawable = new BaseSprite(width, height);
        drawable.setTexture(texId);
        refresh();
    }

    public void refresh() {
        // Does nothing until the drawable and an underlying body both exist, so it can be called
        // before any body has been created.
        if (drawable == null || body.getBody() == null) {
            return;
        }

        body.readPosition(location);
        drawable.setPositionWithRotation(location.x, location.y, body.getRotation());
    }

    @Override
    public void onEvent(Event event) {
        if (event.getType().equals(EventType.Collide)) {
            CollideEvent collisionEvent = (CollideEvent) event;
            // Only a collision for which getOtherId, given this object's id, returns something
            // other than -100 reaches notifyListener. notifyListener also needs the sprite to be
            // enabled.
            if (collisionEvent.getOtherId(getObjectId()) != -100) {
                notifyListener();
            }
        }
    }

    @Override
    public void draw(GL10 gl, float passedTime) {
        if (drawable != null) {
            drawable.draw(gl, passedTime);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        body.setBodyEnabled(enabled);

        if (enabled) {
            EventManager.getInstance().addListener(EventType.Collide, this);
        } else {
            EventManager.getInstance().removeListener(EventType.Collide, this);
        }
    }

    @Override
    public boolean contains(float x, float y) {
        // This ignores Sprite's left and top and measures distance from the center against the
        // full scaled size. With base width 20 and scaleX 1.5, any x within 30 of the center
        // counts.
        float dx = Math.abs(x - getCenterX());
        float dy = Math.abs(y - getCenterY());
        return (dx < getBaseWidth() * scaleX) && (dy < getBaseHeight() * scaleY);
    }

    public int getObjectId() {
        return objectId;
    }

    /**
     * Releases first, then builds a fresh body at the center with rotation 0.
     */
    public void explode() {
        // After this the sprite stays disabled and off the Collide listener list, because release
        // called setEnabled(false).
        release();
        body.recreateBody(getObjectId(), getCenterX(), getCenterY(), 0);
        // The effect rectangle uses the same scaled size as contains.
        EffectManager.getInstance().addRect(body.getBody(), getBaseWidth() * scaleX, getBaseHeight() * scaleY, 1, 0.4f, 0);
    }

    public void release() {
        // Disabling comes before destroy, so the body is switched off and the listener removed
        // while the body still exists.
        setEnabled(false);
        body.destroy();
    }
}
