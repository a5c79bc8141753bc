/*
 * A listener tied to one event type whose sound can be stopped.
 */
package com.brarotra.framework.sound;

import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.Listener;

public interface SoundTrigger extends Listener
{
	public EventType getEventType();
	
	public void stop();
}
