/*
 * Reads one Point element's X and Y and leaves the parser on its end tag for GroundItem's loop.
 */
package com.brarotra.ragdollblaster.level.item;

import android.content.res.XmlResourceParser;

import com.brarotra.framework.xml.XmlReader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class PointData {
    public float x;
    public float y;

    public void parse(XmlResourceParser xml) throws XmlPullParserException, IOException {
        XmlReader.requireStart(xml, "Point");
        x = XmlReader.getHorizontal(xml, "X");
        y = XmlReader.getVertical(xml, "Y");
        // Moves past the Point element so the caller sees the next sibling or the Node's end tag.
        xml.nextTag();
    }
}
