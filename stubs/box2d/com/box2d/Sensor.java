/*
 * Stands in for the native Box2D wrapper's sensor type. The code only
 * carries it in SensorEvent, so over JBox2D it holds nothing.
 */
package com.box2d;

public class Sensor
{
}
