package com.brarotra.framework.events;

import com.box2d.o;

/**
 * SensorContact event. setSensor replaces the sensor so one instance can carry successive sensors.
 */
public class SensorEvent extends Event {

	private o sensor;
	
	public SensorEvent(o sensor) {
		super(EventType.SensorContact);
		this.sensor = sensor;
	}

	public void setSensor(o sensor) {
		this.sensor = sensor;
	}
}
