/*
 * Draws a main menu of four sprite buttons laid out on a diagonal, each leading to a screen: level
 * selection, customisation, scores, or a link opened through a view intent. setActive(true) resets
 * the buttons, spawns a static cannon in the bottom-left corner, and registers for touches and
 * rendering. On a touch lift over a button, the cannon is aimed at that button's centre and fired,
 * and other buttons are disabled. A tapped sprite defers its callback through a CountdownTimer,
 * and the callback starts the matching Activity. setActive(false) releases the sprites, the menu
 * texture and the touch listener.
 */
package com.brarotra.ragdollblaster.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import com.brarotra.framework.bitmap.Callback;
import com.brarotra.framework.graphics.Renderable;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.sprite.TextureManager;
import com.brarotra.framework.scene.PrioritizedRenderable;
import com.brarotra.framework.sprites.CollidableSprite;
import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.framework.sprites.Sprite;
import com.brarotra.framework.touch.TouchManager;
import com.brarotra.framework.update.CountdownTimer;
import com.brarotra.ragdollblaster.activities.CustomiseActivity;
import com.brarotra.ragdollblaster.activities.LevelSelectorActivity;
import com.brarotra.ragdollblaster.activities.ScoreActivity;
import com.brarotra.ragdollblaster.aiming.AimController;
import com.brarotra.ragdollblaster.entities.CannonEntity;
import com.brarotra.ragdollblaster.game.GameManager;
import com.brarotra.ragdollblaster.level.item.ItemData;
import com.brarotra.shootu.R;

import javax.microedition.khronos.opengles.GL10;

/**
 * Singleton menu drawn at the lowest render priority. While active, it reacts to a touch's lift
 * (ACTION_UP) only until one action has been taken.
 */
public class MainMenuView extends PrioritizedRenderable implements TouchManager.TriangleListener
{
	private final float scale = 1f;
	/**
	 * The height is half the width. For example, a dimension sum of 1800 gives buttons 270 wide
	 * and 135 high.
	 */
	private final float buttonWidth = scale * 0.15f * RenderContext.getDimensionSum();
	private final float buttonHeight = scale * 0.5f * buttonWidth;

	/**
	 * Created eagerly when the class loads, so the constructor reads RenderContext sizes at that
	 * moment and keeps them for the instance's lifetime.
	 */
	private static MainMenuView instance = new MainMenuView();
	/**
	 * Set when the cannon is fired or a button callback runs. Only setActive(true) clears it.
	 */
	private boolean actionTaken;
	
	public static MainMenuView getInstance()
	{
		return instance;
	}
	
	private MainMenuView()
	{
		setRenderPriority(Renderable.PRIORITY.LOWEST);
		
		
		// Set up buttons
		
		CollidableSprite.referenceWidth = 1024;
		// These are static fields shared by every CollidableSprite, so they are set before any
		// button is built.
		CollidableSprite.referenceHeight = 614;
		int screenWidth = RenderContext.getInstance().getWidth();
		int screenHeight = RenderContext.getInstance().getHeight();
		
		// Each button sits 16% of the width right and 15% of the height lower than the previous
		// one. On a 1024x614 screen the play button is at about (143, 153) and the last one at
		// about (635, 430).
		buttons[0] = new CollidableSprite(R.drawable.play, 0.14f * screenWidth, 0.25f * screenHeight, buttonWidth, buttonHeight, 0.5f, 0.7f,
				createButtonListener(new Callback(){
					@Override
					public void execute()
					{
						actionTaken = true;
						Intent intent = new Intent(ScreenUtils.getActivity(), LevelSelectorActivity.class);
						ScreenUtils.getActivity().startActivity(intent);
					}
					
				}));
		
		buttons[1] = new CollidableSprite(R.drawable.customise, 0.3f * screenWidth, 0.4f * screenHeight, buttonWidth, buttonHeight, 0.7f, 0.5f,
				createButtonListener(new Callback(){
					@Override
					public void execute()
					{
						actionTaken = true;
						Intent intent = new Intent(ScreenUtils.getActivity(), CustomiseActivity.class);
						ScreenUtils.getActivity().startActivity(intent);
					}
					
				}));
		
		buttons[2] = new CollidableSprite(R.drawable.highscore, 0.46f * screenWidth, 0.55f * screenHeight, buttonWidth, buttonHeight, 0.7f, 0.7f,
				createButtonListener(new Callback(){
					@Override
					public void execute()
					{
						actionTaken = true;
						Intent intent = new Intent(ScreenUtils.getActivity(), ScoreActivity.class);
						ScreenUtils.getActivity().startActivity(intent);
					}
				}));
		
		buttons[3] = new CollidableSprite(R.drawable.moregames, 0.62f * screenWidth, 0.7f * screenHeight, buttonWidth, buttonHeight, 0.9f, 0.6f,
				createButtonListener(new Callback(){
					@Override
					public void execute()
					{
						actionTaken = true;
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ScreenUtils.getActivity().getResources().getString(R.string.more_games_link)));
						ScreenUtils.getActivity().startActivity(intent);
					}
				}));
	}
	
	private Sprite.SpriteListener createButtonListener(final Callback callback)
	{
		return new Sprite.SpriteListener()
		{
			@Override
			public void onSpriteTapped(Sprite sprite)
			{
				// The callback is handed to a CountdownTimer instead of running inside the tap
				// handler.
				new CountdownTimer(1, callback);
			}
		};			
	}
	
	/**
	 * Instance field initializers run before the constructor body, wherever they appear, so this
	 * array already exists when the constructor fills it.
	 */
	private CollidableSprite[] buttons = new CollidableSprite[4];
	
	/**
	 * Places a static cannon at 5% of the width and 95% of the height, angled at -45, loads the
	 * current ragdolls and gives it to AimController to fire at buttons.
	 */
	private void spawnBall()
	{
		ItemData data = new ItemData();
		data.x = 0.05f * RenderContext.getScreenWidth();
		data.y = 0.95f * RenderContext.getScreenHeight();
		data.angle = -45;
		data.isStatic = true;
		CannonEntity aimBall = new CannonEntity(data);
		aimBall.loadRagdolls(GameManager.getInstance().getRagdolls());
		AimController.getInstance().setCannon(aimBall);
	}
	
	@Override
	public void onTouch(int x, int y, int action)
	{
		// Once an action is taken, every touch is ignored until setActive(true) runs again.
		if (actionTaken)
			return;
		
		switch (action)
		{
		case MotionEvent.ACTION_UP : 
			for(CollidableSprite button : buttons)
			{
				// The first button containing the point wins. After that, actionTaken sends every
				// remaining button to the else branch, so overlapping buttons are disabled too.
				if (!actionTaken && button.contains(x, y))
				{
					AimController.getInstance().aimAt((int)button.getCenterX(), (int)button.getCenterY());
					AimController.getInstance().fire();
					actionTaken = true;
					button.setEnabled(true);
				}
				else
				{
					button.setEnabled(false);
				}
			}
			break;
		}
	}
	
	@Override
	public void render(GL10 gl, float deltaTime)
	{
		// Blends for premultiplied alpha, and the opaque white colour leaves texture colours
		// unchanged.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// The menu texture is bound before drawing, and setActive(false) releases it.
		RenderContext.getInstance().useTexture(R.drawable.mainmenu, false);
		for (CollidableSprite button : buttons)
		{
			button.refresh();
			button.draw(gl, deltaTime);
		}
	}

	public void setActive(boolean active)
	{
		if (active)
		{
			for (CollidableSprite button : buttons)
			{
				// Each activation puts every button back into the same disabled, refreshed state.
				button.explode();
				button.setEnabled(false);
				button.refresh();
			}
			
			spawnBall();
			TouchManager.getInstance().addTriangleListener(this);
			setRendering(true);
			// Cleared last, after the listener is registered.
			actionTaken = false;
		}
		else
		{
			// Deactivation leaves actionTaken as it is, and the next activation resets it.
			for (CollidableSprite button : buttons)
				button.release();
			TextureManager.getInstance().releaseTexture(R.drawable.mainmenu);
			TouchManager.getInstance().removeTriangleListener(this);
			setRendering(false);
		}
	}
}
