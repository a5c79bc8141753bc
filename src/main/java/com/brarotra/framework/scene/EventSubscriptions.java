/*
 * Keeps a list of event types and subscribes or unsubscribes one listener for every type in it
 * through the shared EventManager. Register only covers types added so far; unregister walks the
 * current list.
 */
package com.brarotra.framework.scene;

import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.Listener;

import java.util.LinkedList;
import java.util.List;

public class EventSubscriptions
{
	public void addType(EventType type)
	{
		types.add(type);
	}
	
	public void register(Listener listener)
	{
		for (EventType type : types)
		{
			EventManager.getInstance().addListener(type, listener);
		}
	}
	
	public void unregister(Listener listener)
	{
		for (EventType type : types)
		{
			EventManager.getInstance().removeListener(type, listener);
		}
	}
	
	private List<EventType> types = new LinkedList<EventType>();
}
