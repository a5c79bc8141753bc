/*
 * XmlReader looks a parsable up by getTypeName and calls parse on each matching start tag; it
 * keeps a result only if that result is also an XmlItem.
 */
package com.brarotra.framework.xml;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the element named getTypeName(). parse is called with the parser on that element's start
 * tag and returns the object that holds what it read.
 */
public interface XmlParsable
{
    public XmlParsable parse(XmlResourceParser xml) throws XmlPullParserException, IOException;
    public String getTypeName();
}
