/*
 * Receives events that EventManager dispatches for the types it was registered under.
 */
package com.brarotra.framework.events;

public interface Listener 
{
	public void onEvent(Event event);
}
