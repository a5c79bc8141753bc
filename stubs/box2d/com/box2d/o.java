/*
 * Stands in for the obfuscated native Box2D wrapper's sensor type (com.box2d.o). The code only
 * carries it in SensorEvent, so over JBox2D it holds nothing.
 */
package com.box2d;

public class o
{
}
