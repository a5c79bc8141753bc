/*
 * Reads a bridge element's Item children and, when added to the world, builds one BridgeEntity per
 * item between the item's two anchor points, with both ends on the world's ground body.
 */
package com.brarotra.ragdollblaster.level.item;

import android.content.res.XmlResourceParser;

import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.physics.EffectManager;
import com.brarotra.framework.xml.XmlItem;
import com.brarotra.framework.xml.XmlParsable;
import com.brarotra.ragdollblaster.entities.BridgeEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BridgeItem implements XmlParsable, XmlItem {
    /**
     * Cleared at the start of each parse, so only the latest element's bridges are built.
     */
    private ArrayList items = new ArrayList();

    private void createBridge(ItemData itemData) {
        // The ground body is fetched from EffectManager for each bridge, at build time rather than
        // at parse time.
        com.box2d.Body groundBody = EffectManager.getInstance().getGroundBody();
        Vector2 anchor1 = new Vector2(itemData.anchor1X, itemData.anchor1Y);
        // Anchors are read only when the item has IsBridge set; otherwise both stay at 0,0 and the
        // bridge spans no distance.
        Vector2 anchor2 = new Vector2(itemData.anchor2X, itemData.anchor2Y);
        // Both ends are given the same ground body.
        new BridgeEntity().buildBridge(groundBody, anchor1, groundBody, anchor2, 0.5f, 0.3f, 0);
    }

    @Override
    public XmlParsable parse(XmlResourceParser xml) throws XmlPullParserException, IOException {
        items.clear();
        // Each Item child is parsed in turn until the bridge element's end tag is reached.
        while (xml.nextTag() == XmlPullParser.START_TAG) {
            ItemData data = new ItemData();
            data.parse(xml);
            items.add(data);
        }
        return this;
    }

    @Override
    public void addToWorld() {
        // Every parsed item becomes its own bridge; an element with no Item children builds
        // nothing.
        for (Iterator it = items.iterator(); it.hasNext(); )
            createBridge((ItemData) it.next());
    }

    @Override
    public String getTypeName() {
        return "BridgeMItem";
    }
}
