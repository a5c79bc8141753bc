/*
 * Base event with an EventType and a handled flag; once the flag is set, EventManager stops
 * passing the event to further listeners.
 */
package com.brarotra.framework.events;

public class Event
{
	private EventType type;
	private boolean handled;
	
	public Event(EventType type)
	{
		this.type = type;
	}
	
	public EventType getType()
	{
		return type;
	}
	
	public void setType(EventType type)
	{
		this.type = type;
	}
	
	public void setHandled(boolean handled)
	{
		this.handled = handled;
	}
	
	public boolean isHandled()
	{
		return handled;
	}
}
