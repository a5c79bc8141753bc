/*
 * Shows an end-of-level overlay, inflated from a layout resource, with next-level, restart and
 * quit buttons. Each button posts one event to the shared EventManager and then hides the overlay.
 * show() makes it visible and shows the high-score element only if ScoreManager reports a change.
 * It also writes the last level score and switches GameManager to MainMenu mode.
 */
package com.brarotra.ragdollblaster.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.ragdollblaster.level.LevelManager;
import com.brarotra.ragdollblaster.game.GameManager;
import com.brarotra.ragdollblaster.scores.ScoreManager;
import com.brarotra.shootu.R;

public class GameOverView extends LinearLayout
{
	public GameOverView(Context context)
	{
		super(context);
		initiate();
	}
	
	public GameOverView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initiate();
	}
	
	/**
	 * Field initializers run after super() returns and before the constructor calls initiate(), so
	 * this height is ready when the buttons are sized.
	 */
	private int buttonHeight = ScreenUtils.getScaledWidth(0.12f);
	private View conView;
	private TextView recordView;
	
	private void initiate()
	{
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this view, so the
		// findViewById lookups that follow can find them.
		inflater.inflate(R.layout.gameover_view, this);
		
		conView = findViewById(R.id.con_text);
		recordView = (TextView)findViewById(R.id.record_text);
		setButtonsListener();
	}
	
	private void setButtonsListener()
	{
		View button = findViewById(R.id.nextlevel_button);
		ScreenUtils.fitViewToHeight(button, buttonHeight);
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventManager.getInstance().post(EventType.LevelUp);
				// The overlay hides itself after posting, so only a later show() brings it back.
				setVisibility(View.GONE);
			}
		});
		
		button = findViewById(R.id.restart_button);
		ScreenUtils.fitViewToHeight(button, buttonHeight);
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventManager.getInstance().post(EventType.Restart);
				setVisibility(View.GONE);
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
				setVisibility(View.GONE);
			}
		});
	}
	
	public void show()
	{
		setVisibility(View.VISIBLE);
		
		if (ScoreManager.getInstance().isHighScoreChanged())
		{
			conView.setVisibility(View.VISIBLE);
		}
		else
		{
			conView.setVisibility(View.GONE);
		}
		// A fixed label followed by the score of the level just played.
		String text = "分数 " + LevelManager.getInstance().getLastScore();
		recordView.setText(text);
		recordView.setVisibility(View.VISIBLE);
		// The mode is switched here, on display, not when a button is pressed.
		GameManager.getInstance().setMode(GameManager.Mode.MainMenu);
	}
}
