/*
 * Reads a triangle element's Item children into ItemData and, when added to the world, creates one
 * TriangleBody per item. Items with a positive group id are registered with GroupManager for
 * chaining.
 */
package com.brarotra.ragdollblaster.level.item;

import android.content.res.XmlResourceParser;

import com.brarotra.framework.xml.XmlItem;
import com.brarotra.framework.xml.XmlParsable;
import com.brarotra.ragdollblaster.entities.TriangleBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TriangleItem implements XmlParsable, XmlItem {
    /**
     * Cleared at the start of each parse, so only the latest element's triangles are built.
     */
    private ArrayList items = new ArrayList();

    private void createTriangle(ItemData itemData) {
        TriangleBody triangle = new TriangleBody(itemData);

        // Group id 0 means the triangle joins no group.
        if (itemData.groupId > 0)
            GroupManager.getInstance().register(itemData.groupId, triangle);
    }

    @Override
    public XmlParsable parse(XmlResourceParser xml) throws XmlPullParserException, IOException {
        items.clear();
        // Loops until nextTag returns the parent's end tag; each ItemData.parse ends on its own
        // end tag.
        while (xml.nextTag() == XmlPullParser.START_TAG) {
            ItemData data = new ItemData();
            data.parse(xml);
            items.add(data);
        }
        return this;
    }

    @Override
    public void addToWorld() {
        for (Iterator it = items.iterator(); it.hasNext(); )
            createTriangle((ItemData) it.next());
    }

    @Override
    public String getTypeName() {
        return "TriangleMItem";
    }
}
