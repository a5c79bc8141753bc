/*
 * Holds the items XmlReader.parse collects; add is package-private so only the reader fills it,
 * and each call of start adds every item to the world again.
 */
package com.brarotra.framework.xml;

import com.brarotra.framework.levels.StartAction;

import java.util.ArrayList;

/**
 * The items of one parsed document, added to the world in document order when started.
 */
public class XmlData implements StartAction
{
    private final ArrayList<XmlItem> items = new ArrayList<XmlItem>();

    void add(XmlItem item)
    {
        items.add(item);
    }

    @Override
    public void start()
    {
        for (XmlItem item : items)
            item.addToWorld();
    }
}
