/*
 * Turns touch input into cannon aiming and firing for one shared controller. A touch down starts
 * aiming unless the cannon is off screen or the touch lands on the menu button. Each move places
 * the indicator at the finger, stretches the dashed line from the cannon's aim origin to it and
 * copies the line's angle onto the cannon. Lifting the finger fires along that line and counts the
 * shot, while single taps go separately to the menu button. setCannon must run before any touch
 * arrives, since every aiming path uses cannon.
 */
package com.brarotra.ragdollblaster.aiming;

import com.brarotra.framework.Manipulator;
import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.PositionEvent;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.sprite.BaseSprite;
import com.brarotra.framework.sprites.ImageSprite;
import com.brarotra.framework.sprites.Sprite;
import com.brarotra.ragdollblaster.entities.CannonEntity;
import com.brarotra.ragdollblaster.entities.DashedLine;
import com.brarotra.ragdollblaster.game.GameManager;
import com.brarotra.shootu.R;

import javax.microedition.khronos.opengles.GL10;

public final class AimController extends Manipulator
{
    /**
     * Built when the class loads, so RenderContext must already know the screen size by the first
     * getInstance call; the sizes below are read only once, here.
     */
    private static AimController instance = new AimController();

    private int shotCount;
    private CannonEntity cannon;
    private boolean aiming;
    private ImageSprite menuButton;
    private DashedLine slingshot = new DashedLine(CannonEntity.getFireSize());
    /**
     * Must stay declared before indicator: fields initialise in text order, so otherwise indicator
     * would be built with size 0. It is ten percent of the dimension sum, e.g. 1280 + 720 gives
     * 200.
     */
    private final float markerSize = RenderContext.getDimensionSum() * 0.1f;
    private BaseSprite indicator = new BaseSprite(markerSize, markerSize);

    private AimController()
    {
        indicator.setRegionById(R.array.altas4_aim);
        createMenuButton();
        addEventType(EventType.SingleTap);
        register();
    }

    private boolean hitsMenu(float x, float y)
    {
        // A disabled button never counts as hit, so touches there start aiming as usual.
        return menuButton.isEnabled() && menuButton.contains(x, y);
    }

    public static AimController getInstance()
    {
        return instance;
    }

    private void createMenuButton()
    {
        // E.g. a screen height of 720 gives a 72-unit button placed at (36, 684), half a size in
        // from the left and from the height.
        float size = RenderContext.getScreenHeight() * 0.1f;
        menuButton = new ImageSprite(size * 0.5f, RenderContext.getScreenHeight() - 0.5f * size, size, size, new Sprite.SpriteListener()
        {
            @Override
            public void onSpriteTapped(Sprite sprite)
            {
                GameManager.getInstance().toggleMenu();
            }
        });
        menuButton.setImageResource(R.array.altas4_menu);
    }

    @Override
    protected void onTouchDown(int x, int y)
    {
        if (!cannon.isOffScreen() && !hitsMenu(x, y))
        {
            aiming = true;
            aimAt(x, y);
        }
    }

    @Override
    public void onEvent(Event event)
    {
        switch (event.getType())
        {
        case SingleTap:
            PositionEvent tapEvent = (PositionEvent) event;
            if (hitsMenu(tapEvent.getX(), tapEvent.getY()))
                menuButton.notifyListener();
            break;
        default:
            break;
        }
    }

    public void setCannon(CannonEntity cannon)
    {
        this.cannon = cannon;
        // A new cannon restarts the count returned by getShotCount.
        shotCount = 0;
    }

    @Override
    public void draw(GL10 gl, float elapsedTime)
    {
        // Draw order puts the indicator over the button and the dashed line on top, the line only
        // while aiming.
        if (!GameManager.getInstance().isMainMenu()) menuButton.draw(gl, elapsedTime);
        indicator.draw(gl, elapsedTime);
        if (aiming) slingshot.draw(gl, elapsedTime);
    }

    @Override
    public void cancelAim()
    {
        // Clearing the flag means the next touch up does not fire.
        aiming = false;
    }

    @Override
    protected void onTouchMove(int x, int y)
    {
        if (aiming) aimAt(x, y);
    }

    @Override
    protected void onTouchUp(int x, int y)
    {
        if (aiming)
        {
            fire();

            aiming = false;
        }
    }

    public void aimAt(int x, int y)
    {
        indicator.setPosition(x, y);
        slingshot.update(cannon.getAimOrigin(), indicator.getPosition());
        cannon.setAngle(slingshot.getAngle());
    }

    public int getShotCount()
    {
        return shotCount;
    }

    public void fire()
    {
        // Passes the line's end first and its start second.
        cannon.shoot(slingshot.getEnd(), slingshot.getStart());
        shotCount++;
    }
}
