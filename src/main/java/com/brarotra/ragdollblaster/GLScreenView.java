/*
 * Connects the hooks of the shared GL view base to the game's singletons. initiateInternal enables
 * rendering, sizes the physics effect area, registers level item types, loads sounds and scores,
 * and attaches the activity. Each frame then advances the effects, and pausing follows
 * GameManager. changeManipulator chooses which Manipulator receives touch input.
 */
package com.brarotra.ragdollblaster;

import android.content.Context;
import android.util.AttributeSet;

import com.brarotra.framework.GLScreenViewBase;
import com.brarotra.framework.Manipulator;
import com.brarotra.framework.physics.EffectManager;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.font.FontRenderer;
import com.brarotra.framework.touch.TouchManager;
import com.brarotra.ragdollblaster.game.GameManager;
import com.brarotra.ragdollblaster.level.LevelManager;
import com.brarotra.ragdollblaster.scores.ScoreManager;
import com.brarotra.ragdollblaster.sound.SoundManager;
import com.brarotra.shootu.MainActivity;
import com.brarotra.shootu.R;

public class GLScreenView extends GLScreenViewBase
{	
	public static FontRenderer fontRenderer = new FontRenderer(R.drawable.altas4, 32, -32);
	public static Manipulator currentManipulator;

	public GLScreenView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);
	}

	public GLScreenView(Context context, AttributeSet attr)
	{
		super(context, attr);
	}

	public GLScreenView(Context context)
	{
		super(context);
	}
	
	/**
	 * Deactivates, suspends and unregisters the old manipulator before installing the new one, so
	 * at most one listens at a time. Null clears input handling. Passing the current manipulator
	 * again removes it and then adds it back.
	 */
	public static void changeManipulator(Manipulator manipulator)
	{
		if (currentManipulator != null)
		{
			currentManipulator.setActive(false);
			currentManipulator.setSuspended(true);
			TouchManager.getInstance().removeTriangleListener(currentManipulator);
		}
		
		currentManipulator = manipulator;
		
		if (currentManipulator != null)
		{
			currentManipulator.setActive(true);
			currentManipulator.setSuspended(false);
			TouchManager.getInstance().addTriangleListener(currentManipulator);
		}
	}

	@Override
	protected void initiateInternal(int width, int height)
	{
		RenderContext.getInstance().setEnabled(true);
		EffectManager.setScale(0.05f);
		// Passes an origin of (-width, -2·height) and a span twice the view size. For an 800×480
		// view that is -800, -960, 1600, 960.
		EffectManager.getInstance().setup(-1.0f * width, -2.0f * height, width * 2.0f, height * 2.0f, 10.0f);
		LevelManager.getInstance().registerItemTypes();
		SoundManager.getInstance().init(getContext());
		ScoreManager.getInstance().load(getContext());
		// The cast requires the view's context to be a MainActivity; any other context throws
		// ClassCastException.
		GameManager.getInstance().attachActivity((MainActivity)getContext());
	}

	@Override
	protected void onUpdateInternal(float deltaSeconds)
	{
		EffectManager.getInstance().update(deltaSeconds, 2, 2);
	}

	@Override
	protected boolean isPaused()
	{
		return GameManager.getInstance().isPaused();
	}

	@Override
	protected Class getArrayClass()
	{
		// Gives the base view the app's generated resource classes.
		return R.array.class;
	}

	@Override
	protected Class getDrawableClass()
	{
		return R.drawable.class;
	}
}
