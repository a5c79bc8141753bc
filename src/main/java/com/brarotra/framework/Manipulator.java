/*
 * An abstract touch handler that is also drawn. Touch actions pass through onTouch, which forwards
 * down, move and up to subclass hooks only while the four state flags allow it. reset clears the
 * flags that mark a round as paused or finished, and leaves active and suspended as they are.
 */
package com.brarotra.framework;

import android.view.MotionEvent;

import com.brarotra.framework.scene.EventfulRenderable;
import com.brarotra.framework.touch.TouchManager;

import javax.microedition.khronos.opengles.GL10;

/**
 * Turns touch touches into down, move and up calls while it is active and not suspended, paused
 * or finished. It is drawn from construction on; render hands over to draw.
 */
public abstract class Manipulator extends EventfulRenderable implements TouchManager.TriangleListener
{
	private boolean active;
	private boolean suspended;
	private boolean paused;
	private boolean finished;

	public Manipulator()
	{
		setRendering(true);
	}

	@Override
	public void onTouch(int x, int y, int action)
	{
		// Any one flag blocks every action, so a gesture cut off part way gets no up call.
		if (!active || suspended || paused || finished)
			return;

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			onTouchDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
			onTouchUp(x, y);
			break;
		// Other codes, such as ACTION_CANCEL or pointer actions, reach no hook.
		default:
			break;
		}
	}

	@Override
	public void render(GL10 gl, float advance)
	{
		draw(gl, advance);
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setSuspended(boolean suspended)
	{
		this.suspended = suspended;
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public void setFinished(boolean finished)
	{
		this.finished = finished;
	}

	/**
	 * Clears paused and finished, and drops any aim in progress.
	 */
	public void reset()
	{
		paused = false;
		finished = false;
		cancelAim();
	}

	public abstract void draw(GL10 gl, float elapsedTime);

	public abstract void cancelAim();

	protected abstract void onTouchDown(int x, int y);

	protected abstract void onTouchMove(int x, int y);

	protected abstract void onTouchUp(int x, int y);
}
