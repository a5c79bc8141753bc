/*
 * Walks a pull parser over a whole resource document, hands each start tag to the parsable
 * registered under that tag name, and packs the XmlItem results into an XmlData in the order they
 * were met. The map is read only inside parse's loop, so every register call must come before
 * parse. The static helpers are for parsables: they check the parser's position and read
 * attributes, and the scaling helpers read the screen size at the moment they are called.
 */
package com.brarotra.framework.xml;

import android.content.res.XmlResourceParser;

import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.sprites.Sprite;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Hands each start tag whose name is registered to its parsable and collects what they return.
 * Attributes are plain strings without a namespace; a missing one gives the default.
 */
public class XmlReader
{
    /**
     * Keyed by tag name; lookups are exact and case-sensitive.
     */
    private final HashMap<String, XmlParsable> parsables = new HashMap<String, XmlParsable>();

    /**
     * Registering a second parsable for the same type name replaces the first.
     */
    public void register(XmlParsable parsable)
    {
        parsables.put(parsable.getTypeName(), parsable);
    }

    /**
     * Reads the whole document and closes the parser. A malformed document throws.
     */
    public XmlData parse(XmlResourceParser xml)
    {
        XmlData data = new XmlData();
        try
        {
            // The loop starts from the current event and calls next after each parse returns, so a
            // parsable must leave the parser on its end tag or earlier; a start tag it stopped on
            // would be stepped over unread.
            for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next())
            {
                if (type != XmlPullParser.START_TAG)
                    continue;
                // An unregistered tag is skipped, but its children are still visited, so a
                // registered element inside an unknown wrapper is still parsed.
                XmlParsable parsable = parsables.get(xml.getName());
                if (parsable == null)
                    continue;
                XmlParsable result = parsable.parse(xml);
                // Results that are not XmlItem are dropped, and so is null, since instanceof is
                // false for null.
                if (result instanceof XmlItem)
                    data.add((XmlItem) result);
            }
        }
        catch (XmlPullParserException e)
        {
            // Checked parser errors are rethrown unchecked; the finally block has already closed
            // the parser by the time the caller sees them.
            throw new IllegalStateException(e);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        finally
        {
            // Runs on success and on every failure, so the parser cannot be reused after parse.
            xml.close();
        }
        return data;
    }

    public static void requireStart(XmlResourceParser xml, String name) throws XmlPullParserException, IOException
    {
        // A null namespace is not checked; throws XmlPullParserException when the current event is
        // not a start tag of that name.
        xml.require(XmlPullParser.START_TAG, null, name);
    }

    public static void requireEnd(XmlResourceParser xml, String name) throws XmlPullParserException, IOException
    {
        xml.require(XmlPullParser.END_TAG, null, name);
    }

    public static String getString(XmlResourceParser xml, String name)
    {
        // Null when the attribute is absent; every other getter goes through this.
        return xml.getAttributeValue(null, name);
    }

    public static boolean getBoolean(XmlResourceParser xml, String name)
    {
        // parseBoolean is true only for "true" in any letter case, so a missing or misspelled
        // attribute reads as false.
        return Boolean.parseBoolean(getString(xml, name));
    }

    public static float getFloat(XmlResourceParser xml, String name, float defaultValue)
    {
        String value = getString(xml, name);
        // Whitespace is trimmed first; a non-numeric value throws NumberFormatException, which
        // parse does not catch.
        return value == null ? defaultValue : Float.parseFloat(value.trim());
    }

    /**
     * A fraction is cut off, so "45.7" reads as 45.
     */
    public static int getInt(XmlResourceParser xml, String name, int defaultValue)
    {
        String value = getString(xml, name);
        // Read as a float and cast, so "3e2" gives 300 and a negative fraction moves toward zero:
        // "-2.9" gives -2.
        return value == null ? defaultValue : (int) Float.parseFloat(value.trim());
    }

    /**
     * Scales an x or a width from the level space (Sprite.referenceWidth wide) to the screen.
     */
    public static float getHorizontal(XmlResourceParser xml, String name)
    {
        // A missing attribute gives 0. For example, x="400" with a referenceWidth of 800 on a
        // 1280-wide screen gives 640.
        return getFloat(xml, name, 0) * RenderContext.getScreenWidth() / Sprite.referenceWidth;
    }

    public static float getVertical(XmlResourceParser xml, String name)
    {
        // Same scaling on the vertical axis, using the screen height and Sprite.referenceHeight.
        return getFloat(xml, name, 0) * RenderContext.getScreenHeight() / Sprite.referenceHeight;
    }
}
