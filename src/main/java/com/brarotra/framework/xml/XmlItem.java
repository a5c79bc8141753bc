/*
 * Implemented by the parse results that XmlReader keeps, so that XmlData.start can add them.
 */
package com.brarotra.framework.xml;

/**
 * A parsed element that builds what it read into the game world.
 */
public interface XmlItem
{
    public void addToWorld();
}
