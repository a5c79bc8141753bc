/*
 * Reads a joint element's Item children and, when added to the world, constructs one JointEntity
 * per item from its data.
 */
package com.brarotra.ragdollblaster.level.item;

import android.content.res.XmlResourceParser;

import com.brarotra.framework.xml.XmlItem;
import com.brarotra.framework.xml.XmlParsable;
import com.brarotra.ragdollblaster.entities.JointEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JointItem implements XmlParsable, XmlItem {

    /**
     * Cleared at the start of each parse, so only the latest element's joints are created.
     */
    private ArrayList items = new ArrayList();

    private void createJoint(ItemData itemData) {
        // The new entity is not kept here; the constructor does all the work.
        new JointEntity(itemData);
    }

    @Override
    public XmlParsable parse(XmlResourceParser xml) throws XmlPullParserException, IOException {
        items.clear();
        // Reads Item children until the joint element's end tag.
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
            createJoint((ItemData) it.next());
    }

    @Override
    public String getTypeName() {
        return "JointMItem";
    }
}
