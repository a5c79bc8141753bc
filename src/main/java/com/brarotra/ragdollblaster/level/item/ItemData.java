/*
 * Holds the attributes of one Item element. parse must be called with the parser on an Item start
 * tag and leaves it on that element's end tag. Defaults apply when attributes are absent: ids 0,
 * friction 0.3, density 1, restitution 0. Auto-move and bridge attributes are read only when their
 * flags are set and otherwise keep Java's default of 0.
 */
package com.brarotra.ragdollblaster.level.item;

import android.content.res.XmlResourceParser;

import com.brarotra.framework.xml.XmlReader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ItemData {
    public int id;
    /**
     * Callers register an item with GroupManager only when this is positive.
     */
    public int groupId;
    public float x;
    public float y;
    public float angle;
    public float width;
    public float height;
    public boolean isStatic;
    public boolean isGoThrough;
    public float friction;
    public float density;
    public float restitution;

    public boolean autoMove;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public float linearSpeed;
    public float angularSpeed;

    public boolean isBridge;
    public float anchor1X;
    public float anchor1Y;
    public float anchor2X;
    public float anchor2Y;

    public int attachedId1;
    public int attachedId2;

    public void parse(XmlResourceParser xml) throws XmlPullParserException, IOException {
        XmlReader.requireStart(xml, "Item");
        id = XmlReader.getInt(xml, "Id", 0);
        groupId = XmlReader.getInt(xml, "GroupId", 0);
        x = XmlReader.getHorizontal(xml, "X");
        y = XmlReader.getVertical(xml, "Y");
        // Read as a whole number; SpringItem converts it with toRadians, so it is treated as
        // degrees.
        angle = XmlReader.getInt(xml, "Angle", 0);
        width = XmlReader.getHorizontal(xml, "Width");
        height = XmlReader.getVertical(xml, "Height");
        isStatic = XmlReader.getBoolean(xml, "IsStatic");
        isGoThrough = XmlReader.getBoolean(xml, "IsGoThrough");
        friction = XmlReader.getFloat(xml, "Friction", 0.3f);
        density = XmlReader.getFloat(xml, "Density", 1.0f);
        restitution = XmlReader.getFloat(xml, "Restitution", 0.0f);

        autoMove = XmlReader.getBoolean(xml, "AutoMove");
        // StartX to AngularSpeed are read only for moving items.
        if (autoMove) {
            startX = XmlReader.getHorizontal(xml, "StartX");
            startY = XmlReader.getVertical(xml, "StartY");
            endX = XmlReader.getHorizontal(xml, "EndX");
            endY = XmlReader.getVertical(xml, "EndY");
            // Both speeds are read as integers, so fractional values are not kept.
            linearSpeed = XmlReader.getInt(xml, "LinearSpeed", 0);
            angularSpeed = XmlReader.getInt(xml, "AngularSpeed", 0);
        }

        isBridge = XmlReader.getBoolean(xml, "IsBridge");
        // Anchors are read only for bridge items; BridgeItem uses them as the bridge's two ends.
        if (isBridge) {
            anchor1X = XmlReader.getHorizontal(xml, "Anchor1X");
            anchor1Y = XmlReader.getVertical(xml, "Anchor1Y");
            anchor2X = XmlReader.getHorizontal(xml, "Anchor2X");
            anchor2Y = XmlReader.getVertical(xml, "Anchor2Y");
        }

        // Ids of other items, 0 when the attribute is absent.
        attachedId1 = XmlReader.getInt(xml, "AttachedId1", 0);
        attachedId2 = XmlReader.getInt(xml, "AttachedId2", 0);

        // Moves to the Item's end tag, so the caller's next nextTag reaches the next sibling or
        // the parent's end tag.
        xml.nextTag();
    }
}
