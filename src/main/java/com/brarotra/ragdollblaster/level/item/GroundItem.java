/*
 * Reads a Ground element whose Node children each hold Point children, turning each Node into a
 * GroundLine with a flat coordinate array. addToWorld builds one GroundMesh from all of these
 * polygons and hands it to ScoreOverlay for rendering.
 */
package com.brarotra.ragdollblaster.level.item;

import android.content.res.XmlResourceParser;

import com.brarotra.framework.physics.GroundLine;
import com.brarotra.framework.xml.XmlItem;
import com.brarotra.framework.xml.XmlParsable;
import com.brarotra.framework.xml.XmlReader;
import com.brarotra.ragdollblaster.entities.GroundMesh;
import com.brarotra.ragdollblaster.entities.ScoreOverlay;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GroundItem implements XmlParsable, XmlItem {

    /**
     * GroundLine objects, one per Node, in document order; cleared on each parse.
     */
    private ArrayList polygons = new ArrayList();

    @Override
    public XmlParsable parse(XmlResourceParser xml) throws XmlPullParserException, IOException {
        polygons.clear();
        while (xml.nextTag() == XmlPullParser.START_TAG) {
            ArrayList points = new ArrayList();
            // Every direct child must be a Node element.
            XmlReader.requireStart(xml, "Node");
            // Reads Point children until the Node's end tag; each PointData.parse leaves the
            // parser on its Point's end tag.
            while (xml.nextTag() == XmlPullParser.START_TAG) {
                PointData point = new PointData();
                point.parse(xml);
                points.add(point);
            }
            XmlReader.requireEnd(xml, "Node");

            // Vertices are stored flat as x, y pairs.
            GroundLine polygon = new GroundLine();
            // Points (0,0), (5,0), (5,2) become [0, 0, 5, 0, 5, 2]. A Node with no points gives an
            // empty array.
            polygon.points = new float[points.size() * 2];
            for (int i = 0; i < points.size(); ++i) {
                polygon.points[2 * i] = ((PointData) points.get(i)).x;
                polygon.points[2 * i + 1] = ((PointData) points.get(i)).y;
            }
            polygons.add(polygon);
        }
        return this;
    }

    @Override
    public void addToWorld() {
        // All polygons go into a single mesh, built even when the list is empty.
        GroundMesh groundMesh = new GroundMesh(polygons);
        ScoreOverlay.getInstance().addRenderable(groundMesh);
    }

    @Override
    public String getTypeName() {
        return "Ground";
    }
}
