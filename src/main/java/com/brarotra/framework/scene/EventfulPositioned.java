/*
 * Positioned, scheduled object that listens for the event types added to it. It subscribes when
 * register is called, and unsubscribes on release before the inherited release steps run.
 */
package com.brarotra.framework.scene;

import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.Listener;

public abstract class EventfulPositioned extends PositionedObject implements Listener
{
	public void addEventType(EventType type)
	{
		events.addType(type);
	}
	
	@Override
	protected void onRelease()
	{
		events.unregister(this);
		super.onRelease();
	}
	
	public void register()
	{
		events.register(this);
	}
	
	private EventSubscriptions events = new EventSubscriptions();
}
