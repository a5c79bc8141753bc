/*
 * Checks the rules that level loading builds on. ResourceList picks ids from a class's int fields
 * by a name prefix plus number. XmlReader scales level coordinates to the screen and adds
 * registered tags to the world only on start. LevelManager maps a global level index to a mode and
 * back and wraps LevelUp and LevelDown around its ends. ItemRecorder stands in for a real item,
 * recording its scaled position and the order in which it was added. The last test runs
 * LevelManager inside a FrameDriver, which is always stopped and has its files deleted in the
 * finally block.
 */
package com.brarotra.ragdollblaster.level;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.res.XmlResourceParser;

import com.brarotra.device.FrameDriver;
import com.brarotra.framework.ConfigStore;
import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.LoadLevelEvent;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.sprites.Sprite;
import com.brarotra.framework.xml.ResourceList;
import com.brarotra.framework.xml.XmlData;
import com.brarotra.framework.xml.XmlItem;
import com.brarotra.framework.xml.XmlParsable;
import com.brarotra.framework.xml.XmlReader;
import com.brarotra.shootu.R;
import com.brarotra.shootu.serializable.ScoreStorage.Mode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

/** Rules levels rest on: ResourceList order, LevelManager's index mapping and wrap-around, XmlReader. */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest
{
    public static class FakeXml
    {
        /**
         * Field values stand in for resource ids. level10 is declared first, and levelx and level
         * carry no number.
         */
        public static final int level10 = 110, level2 = 102, level1 = 101, mediumlevel1 = 201, levelx = 9, level = 8;
    }

    /** Records the scaled position of each Item and the order it is added to the world in. */
    private static class ItemRecorder implements XmlParsable, XmlItem
    {
        final List<Object> added;
        float x, y;

        ItemRecorder(List<Object> added)
        {
            this.added = added;
        }

        @Override
        public XmlParsable parse(XmlResourceParser xml) throws XmlPullParserException, IOException
        {
            // The registered instance acts only as a prototype: each tag gets a new recorder
            // sharing the same list.
            ItemRecorder item = new ItemRecorder(added);
            item.x = XmlReader.getHorizontal(xml, "X");
            item.y = XmlReader.getVertical(xml, "Y");
            return item;
        }

        @Override
        public String getTypeName()
        {
            return "Item";
        }

        @Override
        public void addToWorld()
        {
            added.add(this);
        }
    }

    @Test
    public void resourceListTakesPrefixPlusNumberInNumericOrder()
    {
        // Numeric order gives 101, 102, 110 where string order would put level10 before level2.
        // levelx, level and mediumlevel1 are left out of "level", and only mediumlevel1 matches
        // "mediumlevel".
        assertArrayEquals(new int[] {101, 102, 110}, new ResourceList(FakeXml.class, "level").getIds());
        assertArrayEquals(new int[] {201}, new ResourceList(FakeXml.class, "mediumlevel").getIds());
    }

    @Test
    public void xmlReaderScalesLevelSpaceAndDispatchesRegisteredTagsInOrder()
    {
        // The screen is 800 × 480 against a 1024 × 614 reference, so level x scales by 0.78125 and
        // level y by about 0.7818.
        RenderContext.getInstance().setWidth(800);
        RenderContext.getInstance().setHeight(480);
        Sprite.referenceWidth = 1024;
        Sprite.referenceHeight = 614;
        List<Object> added = new ArrayList<Object>();
        XmlReader reader = new XmlReader();
        reader.register(new ItemRecorder(null)
        {
            @Override
            public XmlParsable parse(XmlResourceParser xml)
            {
                throw new AssertionError("replaced parsable called");
            }
        });
        // A second "Item" registration replaces the first. The first one throws if it is ever
        // asked to parse.
        reader.register(new ItemRecorder(added));
        XmlData data = reader.parse(RuntimeEnvironment.getApplication().getResources().getXml(R.xml.level1));
        // parse only builds the data; addToWorld runs once start is called.
        assertEquals(0, added.size());
        data.start();

        // level1's Items: cannon (170, 440), blocks (170, 530) and (760, 490), target (760, 430).
        assertEquals(4, added.size());
        ItemRecorder cannon = (ItemRecorder) added.get(0);
        ItemRecorder target = (ItemRecorder) added.get(3);
        // Cannon: 170 × 800 / 1024 = 132.81 and 440 × 480 / 614 ≈ 343.97. Target: 593.75 and about
        // 336.16.
        assertEquals(170 * 800 / 1024f, cannon.x, 0.01f);
        assertEquals(440 * 480 / 614f, cannon.y, 0.01f);
        assertEquals(760 * 800 / 1024f, target.x, 0.01f);
        assertEquals(430 * 480 / 614f, target.y, 0.01f);

        // A parsable's parse error surfaces from parse.
        reader.register(new ItemRecorder(added)
        {
            @Override
            public XmlParsable parse(XmlResourceParser xml) throws XmlPullParserException, IOException
            {
                // requireStart with "Point" is given an Item tag. The IllegalStateException it is
                // expected to throw must come out of reader.parse.
                XmlReader.requireStart(xml, "Point");
                return this;
            }
        });
        try
        {
            reader.parse(RuntimeEnvironment.getApplication().getResources().getXml(R.xml.level1));
            fail("no error");
        }
        catch (IllegalStateException expected)
        {
        }
    }

    @Test
    public void levelIndexMapsToModesAndStepsWrapAround()
    {
        FrameDriver driver = new FrameDriver();
        try
        {
            driver.start();
            LevelManager levels = LevelManager.getInstance();
            // 2 easy, 1 medium, 1 hard: "level" does not take "mediumlevel1" or "hardlevel1".
            assertEquals(4, levels.getLevelCount());
            // Global indices 0 to 3 map to Easy 0, Easy 1, Medium 0 and Hard 0, and toGlobalIndex
            // must turn each back into its index.
            Mode[] modes = {Mode.Easy, Mode.Easy, Mode.Medium, Mode.Hard};
            int[] inMode = {0, 1, 0, 0};
            for (int i = 0; i < 4; i++)
            {
                assertEquals(modes[i], levels.getMode(i));
                assertEquals(inMode[i], levels.getIndexInMode(i));
                assertEquals(i, levels.toGlobalIndex(modes[i], inMode[i]));
            }

            EventManager events = EventManager.getInstance();
            // Loading index 3, the last level, makes the progress text "4/4", which counts from 1.
            // Each event needs a frame before its effect can be read.
            events.enqueue(new LoadLevelEvent(3));
            driver.frames(1);
            assertEquals("4/4", levels.getProgressText());
            events.post(EventType.LevelUp);
            driver.frames(1);
            // LevelUp from the last level wraps to the first, and LevelDown from the first wraps
            // back to the last.
            assertEquals("1/4", levels.getProgressText());
            events.post(EventType.LevelDown);
            driver.frames(1);
            assertEquals("4/4", levels.getProgressText());
            events.post(EventType.LevelDown);
            driver.frames(1);
            assertEquals("3/4", levels.getProgressText());
            // The stored index counts from 0, so the third level is saved as 2.
            assertEquals(2, ConfigStore.getInstance().getInt("CurrentLevelIndex", -1));
        }
        finally
        {
            driver.stop();
            driver.removeCreatedFiles();
        }
    }
}
