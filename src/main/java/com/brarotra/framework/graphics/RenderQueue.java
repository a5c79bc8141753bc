/*
 * Keeps renderables in one list per PRIORITY and draws the lists from LOWEST to HIGHEST, each in
 * insertion order. add and remove only record requests in pending lists, and flushPending applies
 * them at the start of each render, so a change made during a frame, even from a renderable's own
 * render, takes effect on the next frame and leaves the lists untouched mid-loop.
 */
package com.brarotra.framework.graphics;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

final class RenderQueue {
	
	private LinkedList pendingAdds;
	private LinkedList pendingRemovals;
	
	@SuppressWarnings("unchecked")
	private ArrayList[] buckets = new ArrayList[Renderable.PRIORITY.values().length];
	
	public RenderQueue() {
		pendingAdds = new LinkedList();
		pendingRemovals = new LinkedList();
		
		for (int i = 0; i < buckets.length; i++) {
			buckets[i] = new ArrayList(); 
		}
	}

	/**
	 * Adds run before removals, and one already in its bucket is skipped. The bucket comes from
	 * getPriority each time, so it must return the same value at add and at removal.
	 */
	private void flushPending() {
		if(!pendingAdds.isEmpty()) {
			Renderable renderable = (Renderable)pendingAdds.poll();
			
			while(renderable != null) {
				if (!contains(renderable)) {					
					buckets[renderable.getPriority().ordinal()].add(renderable);					
				}
				
				renderable = (Renderable)pendingAdds.poll();
			}
		}
		
		if (!pendingRemovals.isEmpty()) {
			Renderable renderable = (Renderable)pendingRemovals.poll();
			
			while(renderable != null) {
				buckets[renderable.getPriority().ordinal()].remove(renderable);
				renderable = (Renderable)pendingRemovals.poll();
			}
		}
	}
	
	/**
	 * Cancels a pending removal of the same renderable, so whichever of add and remove comes last
	 * before the next render wins; null is ignored.
	 */
	public void add(Renderable renderable) {
		if (renderable == null) {
			return;
		}
		
		if (!pendingAdds.contains(renderable)) {
			pendingAdds.add(renderable);
		}
		
		if (pendingRemovals.contains(renderable)) {
			pendingRemovals.remove(renderable);
		}
	}
	
	public boolean contains(Renderable renderable) {
		return buckets[renderable.getPriority().ordinal()].contains(renderable);
	}
	
	public void render(GL10 gl, float advance) {
		flushPending();
		
		for (int i = 0; i < buckets.length; i++) {
			ArrayList list = buckets[i];
			
			for (int j = 0; j < list.size(); j++) {
				((Renderable)list.get(j)).render(gl, advance);
			}
		}
	}
	
	/**
	 * Mirrors add: a pending add of the same renderable is dropped, and null is ignored.
	 */
	public void remove(Renderable renderable) {
		if (renderable == null) {
			return;
		}
		
		if (!pendingRemovals.contains(renderable)) {
			pendingRemovals.add(renderable);
		}
		
		if (pendingAdds.contains(renderable)) {
			pendingAdds.remove(renderable);
		}
	}
}
