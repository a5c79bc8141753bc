/*
 * Binds one event type to one RepeatingSound: each event it receives plays the sound, subject to
 * its interval, and stop halts it; a null sound turns both into no-ops.
 */
package com.brarotra.framework.sound;

import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventType;

public class SoundBinding implements SoundTrigger
{
	private final EventType eventType;
	private final SoundManager.RepeatingSound sound;
	public SoundBinding(EventType eventType, SoundManager.RepeatingSound sound)
	{
		this.eventType = eventType;
		this.sound = sound;
	}
	
	@Override
	public EventType getEventType()
	{
		return eventType;
	}

	@Override
	public void onEvent(Event event)
	{
		if (sound != null)
			sound.play();
	}

	@Override
	public void stop()
	{
		if (sound != null)
			sound.stop();
	}
}
