/*
 * Holds the pause overlay, inflated from a layout. show(true) chooses which sound button to offer
 * from the mute state, sets GameManager to Paused and pauses aiming. show(false) hides the
 * overlay, sets Playing and resumes aiming, and flip() switches between the two. Each of the four
 * buttons posts its event and then calls show(false), so every choice closes the menu.
 */
package com.brarotra.ragdollblaster.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.ragdollblaster.aiming.AimController;
import com.brarotra.ragdollblaster.game.GameManager;
import com.brarotra.ragdollblaster.sound.SoundManager;
import com.brarotra.shootu.R;

public class InGameMenuView extends LinearLayout
{
	public InGameMenuView(Context context)
	{
		super(context);
		initiate();
	}
	
	public InGameMenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initiate();
	}
	
	private int buttonHeight = ScreenUtils.getScaledWidth(0.12f);
	private View soundOnButton;
	private View soundOffButton;
	
	private void initiate()
	{
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ingamemenu_view, this);
		
		setButtonsListener();
	}
	
	private void setButtonsListener()
	{
		View button = findViewById(R.id.restart_button);
		ScreenUtils.fitViewToHeight(button, buttonHeight);
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventManager.getInstance().post(EventType.Restart);
				show(false);
			}
		});
		
		button = findViewById(R.id.quit_button);
		ScreenUtils.fitViewToHeight(button, buttonHeight);
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventManager.getInstance().post(EventType.MainMenu);
				show(false);
			}
		});
		
		// Both sound buttons are kept in fields because show() swaps which one is visible each
		// time the menu opens.
		soundOnButton = findViewById(R.id.soundon_button);
		ScreenUtils.fitViewToHeight(soundOnButton, buttonHeight);
		soundOnButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventManager.getInstance().post(EventType.SoundOn);
				// Closing the menu also sets Playing mode and unpauses aiming, so toggling the
				// sound resumes play as well.
				show(false);
			}
		});
		
		soundOffButton = findViewById(R.id.soundoff_button);
		ScreenUtils.fitViewToHeight(soundOffButton, buttonHeight);
		soundOffButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventManager.getInstance().post(EventType.SoundOff);
				show(false);
			}
		});
	}
	
	public void flip()
	{
		// Any state other than VISIBLE, including INVISIBLE, counts as hidden, so flip opens the
		// menu from it.
		show(getVisibility() != View.VISIBLE);
	}
	
	public void show(boolean show)
	{
		if (show)
		{
			// Exactly one sound button is visible: sound-on when muted, sound-off otherwise.
			if (SoundManager.getInstance().isMuted())
			{
				soundOnButton.setVisibility(View.VISIBLE);
				soundOffButton.setVisibility(View.GONE);
			}
			else
			{
				soundOnButton.setVisibility(View.GONE);
				soundOffButton.setVisibility(View.VISIBLE);
			}
			
			setVisibility(View.VISIBLE);
			GameManager.getInstance().setMode(GameManager.Mode.Paused);
		}
		else
		{
			setVisibility(View.GONE);
			GameManager.getInstance().setMode(GameManager.Mode.Playing);
		}
		// Aiming is paused exactly while the menu is shown.
		AimController.getInstance().setPaused(show);
	}
}
