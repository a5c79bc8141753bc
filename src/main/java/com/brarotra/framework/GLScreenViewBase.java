/*
 * An abstract GLSurfaceView that is its own renderer, so the GL thread drives both the game clock
 * and the drawing. Surface creation sets up rendering, textures and the texture-region resource
 * class, and resets the frame clock. Each surface change resizes the render context and hands the
 * size to the subclass. Touches arrive on the UI thread and are only queued; they are flushed at
 * the start of the next frame on the GL thread, before events, updates and drawing.
 */
package com.brarotra.framework;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.atlas.TextureRegionCache;
import com.brarotra.framework.graphics.sprite.TextureManager;
import com.brarotra.framework.touch.TouchManager;
import com.brarotra.framework.update.UpdateScheduler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view that is its own renderer. Each frame flushes touches, processes events, updates the
 * scheduled objects unless paused, then draws while RenderContext is ready. initiateInternal runs on
 * every surface change, so what it calls must stand being run again.
 */
public abstract class GLScreenViewBase extends GLSurfaceView implements GLSurfaceView.Renderer
{
	private long lastFrameTime;

	public GLScreenViewBase(Context context)
	{
		super(context);
		// GLSurfaceView allows setRenderer only once, and starts its rendering thread there.
		setRenderer(this);
	}

	public GLScreenViewBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setRenderer(this);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// A new surface starts the frame clock again, so time spent without one is not updated.
		lastFrameTime = 0;
		RenderContext.getInstance().onSurfaceCreated(gl);
		TextureManager.getInstance().init(gl, 1, getDrawableClass());
		TextureRegionCache.getInstance().setResourceClass(getArrayClass());
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		RenderContext.getInstance().onSurfaceChanged(width, height);
		initiateInternal(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		long now = SystemClock.elapsedRealtime();
		// Seconds since the previous frame, or 0 on the first frame after a new surface; frames 16
		// ms apart give 0.016.
		float dt = lastFrameTime == 0 ? 0 : (now - lastFrameTime) / 1000f;
		lastFrameTime = now;

		TouchManager.getInstance().flush();
		EventManager.getInstance().process();
		// While paused, touches and events are still handled, but nothing advances.
		if (!isPaused())
		{
			UpdateScheduler.getInstance().update(dt);
			onUpdateInternal(dt);
		}

		// Cleared on every frame, so the screen is blank rather than stale until the render
		// context is ready.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (RenderContext.getInstance().isReady())
			RenderContext.getInstance().render(gl, dt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		TouchManager.getInstance().queueTouch((int) event.getX(), (int) event.getY(), event.getAction());
		// Returning true claims the gesture, so the view goes on receiving its move and up events.
		return true;
	}

	protected abstract void initiateInternal(int width, int height);

	protected abstract void onUpdateInternal(float deltaSeconds);

	protected abstract boolean isPaused();

	protected abstract Class getArrayClass();

	protected abstract Class getDrawableClass();
}
