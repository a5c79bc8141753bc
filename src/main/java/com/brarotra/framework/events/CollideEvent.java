package com.brarotra.framework.events;

import com.box2d.d;

/**
 * setContact replaces the contact, so one instance can carry successive contacts.
 */
public class CollideEvent extends Event {

	private d contact;
	
	public CollideEvent(d contact) {
		super(EventType.Collide);
		this.contact = contact;
	}
	
	// returns the id of the other party, or -100 if id takes no part in the contact
	public int getOtherId(int id)
	{
		int returnId = this.contact.b(), otherId = this.contact.c();
		if (returnId == id)
			returnId = otherId;
		else if (otherId != id)
			returnId = -100;
		
		return returnId;
	}

	public void setContact(d contact) {
		this.contact = contact;
	}
}
