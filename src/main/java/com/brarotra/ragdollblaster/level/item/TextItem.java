/*
 * Reads text and placement attributes from the element it is registered for, with no child
 * elements, and builds a font TextItem. addToWorld switches ScoreOverlay on and adds the text when
 * there is some.
 */
package com.brarotra.ragdollblaster.level.item;

import android.content.res.XmlResourceParser;

import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.xml.XmlItem;
import com.brarotra.framework.xml.XmlParsable;
import com.brarotra.framework.xml.XmlReader;
import com.brarotra.ragdollblaster.entities.ScoreOverlay;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class TextItem implements XmlParsable, XmlItem {
    /**
     * Null when the element has no Text attribute.
     */
    private com.brarotra.framework.graphics.font.TextItem text;

    @Override
    public XmlParsable parse(XmlResourceParser xmlResourceParser) throws XmlPullParserException, IOException {
        String comment = XmlReader.getString(xmlResourceParser, "Text");
        // Without a Text attribute nothing is built, yet addToWorld still activates the overlay.
        if (comment != null) {
            float xPercent = XmlReader.getFloat(xmlResourceParser, "X", 0.5f);
            float yPercent = XmlReader.getFloat(xmlResourceParser, "Y", 0.5f);
            // The Font attribute becomes the character spacing, 30 by default.
            int spacing = XmlReader.getInt(xmlResourceParser, "Font", 30);
            // Position is given as a fraction of the screen; the text is roughly centred on it.
            int y = (int) (yPercent * RenderContext.getScreenHeight() + spacing * 0.5f);
            // On an 800-wide screen, with X 0.5, Font 30 and 10 characters: 400 - 300 / 4 = 325.
            // The division is in integers. Width comes from the RenderContext instance, while
            // height comes from the static getter.
            int x = (int) (xPercent * RenderContext.getInstance().getWidth() - spacing * comment.length() / 4);
            text = new com.brarotra.framework.graphics.font.TextItem();
            text.setPosition(x, y);
            text.setSpacing(spacing);
            text.setText(comment);
        } else
            text = null;
        return this;
    }

    @Override
    public void addToWorld() {
        // Activation does not depend on whether text was given.
        ScoreOverlay.getInstance().setActive(true);
        if (text != null)
            ScoreOverlay.getInstance().addText(text);
    }

    @Override
    public String getTypeName() {
        return "ROOT";
    }
}
