package com.brarotra.framework.events;

import com.box2d.Contact;

/**
 * setContact replaces the contact, so one instance can carry successive contacts.
 */
public class CollideEvent extends Event {

	private Contact contact;
	
	public CollideEvent(Contact contact) {
		super(EventType.Collide);
		this.contact = contact;
	}
	
	// returns the id of the other party, or -100 if id takes no part in the contact
	public int getOtherId(int id)
	{
		int returnId = this.contact.getIdA(), otherId = this.contact.getIdB();
		if (returnId == id)
			returnId = otherId;
		else if (otherId != id)
			returnId = -100;
		
		return returnId;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}
}
