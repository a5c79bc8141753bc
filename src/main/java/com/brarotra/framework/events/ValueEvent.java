/*
 * Event of any given type carrying a single fixed integer value.
 */
package com.brarotra.framework.events;

public class ValueEvent extends Event 
{
	private final int value;
	public ValueEvent(EventType type, int value) 
	{
		super(type);
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
}
