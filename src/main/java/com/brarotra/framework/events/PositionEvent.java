/*
 * Event carrying an x, y pair; set reuses one instance by replacing its type and coordinates
 * together.
 */
package com.brarotra.framework.events;

public class PositionEvent extends Event 
{
	private float x, y;
	public PositionEvent(EventType type, float x, float y) 
	{
		super(type);
		this.x = x;
		this.y = y;
	}
	
	public void set(EventType type, float x, float y)
	{
		this.setType(type);
		this.x = x;
		this.y = y;
	}
	
	public float getX()
	{
		return x;
	}
	
	public float getY()
	{
		return y;
	}
}
