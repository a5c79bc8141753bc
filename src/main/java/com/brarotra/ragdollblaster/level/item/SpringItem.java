/*
 * Reads a spring element's Item children and, when added to the world, builds one Spring per item,
 * anchored to the ground body and spanning the item's width along its angle.
 */
package com.brarotra.ragdollblaster.level.item;

import android.content.res.XmlResourceParser;

import com.brarotra.framework.math.MathUtils;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.physics.EffectManager;
import com.brarotra.framework.xml.XmlItem;
import com.brarotra.framework.xml.XmlParsable;
import com.brarotra.ragdollblaster.entities.Spring;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SpringItem implements XmlParsable, XmlItem {
    /**
     * Cleared at the start of each parse, so only the latest element's springs are built.
     */
    private ArrayList items = new ArrayList();
    /**
     * Set at the start of addToWorld; null until then.
     */
    private com.box2d.Body groundBody;

    private void createSpring(ItemData itemData) {

        // The endpoints lie half the width from the centre along the item's angle.
        float deltaX = itemData.width * 0.5f * (float) Math.cos(MathUtils.toRadians(itemData.angle));
        // Width 4 at angle 0 around centre (10,5) gives deltas (2,0), so the ends are (8,5) and
        // (12,5); at angle 90 they are (10,3) and (10,7).
        float deltaY = itemData.width * 0.5f * (float) Math.sin(MathUtils.toRadians(itemData.angle));

        Vector2 p1 = new Vector2(itemData.x - deltaX, itemData.y - deltaY);
        Vector2 p2 = new Vector2(itemData.x + deltaX, itemData.y + deltaY);
        // Height and density from the item are passed to the spring along with the two ends.
        new Spring(groundBody, p1, p2, itemData.height, itemData.density).setRegistered(true);
    }

    @Override
    public XmlParsable parse(XmlResourceParser xml) throws XmlPullParserException, IOException {
        items.clear();
        // Reads Item children until the spring element's end tag.
        while (xml.nextTag() == XmlPullParser.START_TAG) {
            ItemData data = new ItemData();
            data.parse(xml);
            items.add(data);
        }
        return this;
    }

    @Override
    public void addToWorld() {
        // The ground body is cached before the loop, because createSpring reads this field.
        groundBody = EffectManager.getInstance().getGroundBody();

        for (Iterator it = items.iterator(); it.hasNext(); )
            createSpring((ItemData) it.next());
    }

    @Override
    public String getTypeName() {
        return "SpringMItem";
    }
}
