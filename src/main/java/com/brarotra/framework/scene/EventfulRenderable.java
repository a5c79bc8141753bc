/*
 * Renderable with a render priority that also listens for events. Callers add event types, then
 * call register and later unregister themselves, because no release step here does it.
 */
package com.brarotra.framework.scene;

import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.Listener;

public abstract class EventfulRenderable extends PrioritizedRenderable implements Listener
{
	public void addEventType(EventType type)
	{
		events.addType(type);
	}

	public void register()
	{
		events.register(this);
	}

	public void unregister()
	{
		events.unregister(this);
	}

	private EventSubscriptions events = new EventSubscriptions();
}
