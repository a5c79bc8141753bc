/*
 * Implemented by objects RenderQueue draws each frame; PRIORITY order, LOWEST first, sets draw
 * order.
 */
package com.brarotra.framework.graphics;

import javax.microedition.khronos.opengles.GL10;

public interface Renderable {
	enum PRIORITY {
		LOWEST,
		LOW,
		MIDDLE,
		HIGH,
		HIGHEST
	}
	
	PRIORITY getPriority();
	
	void render(GL10 gl, float advance);
}
