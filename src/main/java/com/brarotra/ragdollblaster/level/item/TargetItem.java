/*
 * Reads a target element's Item children and, when added to the world, creates one BallBody per
 * item. Items with a positive group id are registered with GroupManager for chaining.
 */
package com.brarotra.ragdollblaster.level.item;

import android.content.res.XmlResourceParser;

import com.brarotra.framework.xml.XmlItem;
import com.brarotra.framework.xml.XmlParsable;
import com.brarotra.ragdollblaster.entities.BallBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TargetItem implements XmlParsable, XmlItem {
    /**
     * Cleared at the start of each parse, so only the latest element's targets are created.
     */
    private ArrayList items = new ArrayList();

    private void createTarget(ItemData itemData) {
        BallBody target = new BallBody(itemData);

        // Group id 0 means the target joins no group.
        if (itemData.groupId > 0)
            GroupManager.getInstance().register(itemData.groupId, target);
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
            createTarget((ItemData) it.next());
    }

    @Override
    public String getTypeName() {
        return "TargetMItem";
    }
}
