/*
 * Tracks the current frame of a timed animation: update adds elapsed time and, once it passes
 * frameDuration, calls advance, which steps the index forward or backward and handles each end by
 * wrapping, bouncing (pingPong) or stopping with finished set. Frames run from startFrame to
 * frameCount - 1, and setFrameCount must be called before playback because frameCount starts at
 * zero.
 */
package com.brarotra.framework.graphics;

public class FrameTicker {
	private int frame;
	private int frameCount;
	private int startFrame;
	private float elapsed;
	private float frameDuration = 0.1f;

	private boolean finished;
	private boolean loop;
	private boolean pingPong;
	private boolean reverse;

	public void advance() {
		elapsed = 0;

		if (!reverse) {
			frame++;

			// With pingPong each end frame shows twice: frameCount 4 and startFrame 0 give
			// 0,1,2,3,3,2,1,0,0,1 and so on.
			if (frame >= frameCount) {
				if (loop) {
					if (pingPong) {
						frame = frameCount - 1;
						reverse = true;
					} else {
						frame = startFrame;
					}
				} else {
					frame = frameCount - 1;
					finished = true;
				}
			}
		} else {
			frame--;

			if (frame < startFrame) {
				if (loop) {
					if (pingPong) {
						frame = startFrame;
						reverse = false;
					} else {
						frame = frameCount - 1;
					}
				} else {
					frame = startFrame;
					finished = true;
				}
			}

		}

	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public boolean update(float advance) {
		if (finished) {
			return false;
		}

		elapsed += advance;

		// The comparison is strict, so elapsed exactly equal to frameDuration waits another call,
		// and at most one frame moves per call because advance resets elapsed to zero.
		if (elapsed > frameDuration) {
			while (elapsed > frameDuration) {
				elapsed -= frameDuration;
			}

			advance();
			return true;
		}

		return false;

	}

	public void setFrameDuration(float value) {
		frameDuration = value;
	}

	public void setFrame(int index) {
		frame = index;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Clearing elapsed makes a restart wait a full frameDuration; frame is left where it was.
	 */
	public void setFinished(boolean value) {
		elapsed = 0;
		finished = value;
	}

	public int getFrame() {
		return frame;
	}

}
