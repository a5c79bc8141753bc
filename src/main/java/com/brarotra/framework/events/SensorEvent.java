/*
 * SensorContact event holding the Sensor involved; setSensor lets one instance be reused.
 */
package com.brarotra.framework.events;

import com.box2d.Sensor;

public class SensorEvent extends Event {

	private Sensor sensor;
	
	public SensorEvent(Sensor sensor) {
		super(EventType.SensorContact);
		this.sensor = sensor;
	}

	public void setSensor(Sensor sensor) {
		this.sensor = sensor;
	}
}
