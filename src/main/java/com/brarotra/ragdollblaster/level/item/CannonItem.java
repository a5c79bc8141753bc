package com.brarotra.ragdollblaster.level.item;

import android.content.res.XmlResourceParser;

import com.brarotra.framework.xml.XmlItem;
import com.brarotra.framework.xml.XmlParsable;
import com.brarotra.ragdollblaster.aiming.AimController;
import com.brarotra.ragdollblaster.entities.CannonEntity;
import com.brarotra.ragdollblaster.entities.ragdoll.RagdollSegment;
import com.brarotra.ragdollblaster.game.GameManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Creates the level's cannon, loads the game's ragdolls into it and passes it to AimController.
 */
public class CannonItem implements XmlParsable, XmlItem {
    private ItemData itemData;

    @Override
    public XmlParsable parse(XmlResourceParser xml) throws XmlPullParserException, IOException {
        // Only the first Item child is read; the parser is then left past it, on the cannon's end
        // tag as the other items leave theirs.
        if (xml.nextTag() == XmlPullParser.START_TAG) {
            itemData = new ItemData();
            itemData.parse(xml);
            xml.nextTag();
        }
        return this;
    }

    @Override
    public void addToWorld() {
        // This relies on parse having read an Item.
        CannonEntity cannon = new CannonEntity(itemData);
        // The cannon's physics settings apply to the ragdolls it fires.
        RagdollSegment.density = itemData.density;
        RagdollSegment.friction = itemData.friction;
        // The static density and friction must be set before the ragdolls are loaded.
        cannon.loadRagdolls(GameManager.getInstance().getRagdolls());

        AimController.getInstance().setCannon(cannon);

        if (itemData.groupId > 0)
            GroupManager.getInstance().register(itemData.groupId, cannon);
    }

    @Override
    public String getTypeName() {
        return "CannonMItem";
    }
}
