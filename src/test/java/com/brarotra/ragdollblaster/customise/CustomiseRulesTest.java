/*
 * Checks the rules behind the customise screen one at a time, without its views. GameManager's
 * head slots: built-ins come first, cannot be removed, and removing a saved head deletes its file
 * and texture and moves the selection. BitmapManager.calculateSampleSize is checked against a 512
 * short side and a 2048 × 1024 pixel limit. ImageFiles.scanImages appends picture names and files
 * in parallel lists. PictureClipActivity must still answer zoom-out after its refusal dialog is
 * cancelled. Tests that touch the game start their own FrameDriver and always stop it and delete
 * its files in a finally block.
 */
package com.brarotra.ragdollblaster.customise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.brarotra.device.FrameDriver;
import com.brarotra.framework.bitmap.BitmapManager;
import com.brarotra.framework.graphics.sprite.TextureManager;
import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.ragdollblaster.game.GameManager;
import com.brarotra.ragdollblaster.images.ImageFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rules under the customise screen: head slots, picture sample sizes, head file scanning, the
 * picture cut's refused zoom.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomiseRulesTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void headSlotsPutBuiltInsFirstAndOnlySavedHeadsAreRemoved() throws Exception
    {
        FrameDriver driver = new FrameDriver();
        try
        {
            driver.start();
            GameManager game = GameManager.getInstance();
            int builtIn = game.getBuiltinCount();
            game.setSelectedIndex(1);
            // Selected index 1 maps to slot builtIn − 1, the last built-in, so index and slot
            // count differently. Every built-in slot refuses removal and the count stays put.
            assertEquals(builtIn - 1, game.getSelectedSlot());
            for (int slot = 0; slot < builtIn; slot++)
                assertFalse(game.removeHead(slot));
            assertEquals(builtIn, game.getHeadCount());

            File red = saveHead("red");
            File blue = saveHead("blue");
            // Blue is added twice but the count only grows by two, so a file already listed gets
            // no second slot.
            game.addHead(red, "red");
            game.addHead(blue, "blue");
            game.addHead(blue, "blue");
            game.reloadThumbnails();
            assertEquals(builtIn + 2, game.getHeadCount());
            // The new head is selected; removing a slot drops that head's file and texture only.
            int blueSlot = game.getSelectedSlot();
            TextureManager textures = TextureManager.getInstance();
            // Both heads' file textures are loaded first, so the removal can be seen to drop only
            // blue's. Asking again for red returns the same texture id, showing it was kept.
            Integer redTexture = textures.addFileTexture(red);
            Integer blueTexture = textures.addFileTexture(blue);
            assertTrue(game.removeHead(blueSlot));
            assertFalse(blue.exists());
            assertTrue(red.exists());
            assertNull(textures.getDrawable(blueTexture));
            assertEquals(redTexture, textures.addFileTexture(red));
            assertEquals(builtIn + 1, game.getHeadCount());
            // The slot after blue's takes its place, so the selection moves down by one.
            assertEquals(blueSlot - 1, game.getSelectedSlot());

            game.setSelectedIndex(2);
            // With index 2 selected, slot builtIn is now red's, the only saved head. Removing it
            // deletes red's file and leaves the selection on the last built-in slot.
            assertTrue(game.removeHead(builtIn));
            assertFalse(red.exists());
            assertEquals(builtIn, game.getHeadCount());
            assertEquals(builtIn - 1, game.getSelectedSlot());
        }
        finally
        {
            driver.stop();
            driver.removeCreatedFiles();
        }
    }

    @Test
    public void sampleSizeKeepsTheShortSideAtLeast512AndAtMostTwoMegapixels()
    {
        assertEquals(1, sampleSize(300, 300));
        // 1024 × 1024 is 1,048,576 pixels, within the 2,097,152 limit. A sample of 2 still leaves
        // a 512 short side.
        assertEquals(2, sampleSize(1024, 1024));
        // Up to 8 a sample size is rounded up to a power of two, above 8 to a multiple of 8.
        assertEquals(4, sampleSize(1536, 1536));
        assertEquals(16, sampleSize(5000, 5000));
        // A long thin picture is bounded by its pixel count, not its short side.
        assertEquals(2, sampleSize(4096, 600));
    }

    @Test
    public void scanImagesAppendsPngJpgAndBmpNamesWithoutExtension() throws Exception
    {
        // Six files: upper-case JPG counts as a picture, "x.y.png" loses only its last extension,
        // and the .txt file and extensionless README are skipped.
        for (String name : new String[] { "a.png", "B.JPG", "c.bmp", "x.y.png", "notes.txt", "README" })
            temp.newFile(name);
        // Both lists start with one entry, to show that scanImages appends rather than replaces.
        ArrayList<String> names = new ArrayList<String>(Collections.singletonList("kept"));
        ArrayList<File> files = new ArrayList<File>(Collections.singletonList(new File("kept.png")));
        assertTrue(ImageFiles.scanImages(temp.getRoot().getPath(), names, files));
        assertEquals(5, files.size());
        // names and files stay parallel: each file name is its listed name followed by a dot.
        for (int i = 0; i < names.size(); i++)
            assertTrue(files.get(i).getName().startsWith(names.get(i) + "."));
        List<String> sorted = new ArrayList<String>(names);
        Collections.sort(sorted);
        // String's natural order puts upper-case "B" before "a".
        assertEquals(Arrays.asList("B", "a", "c", "kept", "x.y"), sorted);

        File other = temp.newFolder("other");
        new File(other, "notes.txt").createNewFile();
        // A folder with no picture and a folder that does not exist both return false and add
        // nothing; names stays at five.
        assertFalse(ImageFiles.scanImages(other.getPath(), names, files));
        assertFalse(ImageFiles.scanImages(new File(other, "missing").getPath(), names, files));
        assertEquals(5, names.size());

        // A folder, here one without a dot in its name, is no picture.
        names.clear();
        // files is not cleared, so only names is checked this time: the same four pictures, with
        // the subfolder left out.
        assertTrue(ImageFiles.scanImages(temp.getRoot().getPath(), names, files));
        assertEquals(4, names.size());
        assertFalse(names.contains("other"));
        assertEquals("README", ImageFiles.fileNameWithoutExtension("README"));
    }

    @Test
    public void aRefusedZoomWhoseDialogIsDismissedLeavesTheButtonsWorking() throws Exception
    {
        // A real 300 × 300 PNG is written, so the clip screen has a picture to load from its data
        // Uri.
        File picture = temp.newFile("face.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A started Activity is given to ScreenUtils before PictureClipActivity is built.
        ScreenUtils.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        PictureClipActivity clip = Robolectric.buildActivity(PictureClipActivity.class,
                new Intent().setData(Uri.fromFile(picture))).setup().get();
        // View id 2 is zoom-out. It is pressed up to 30 times, until the scale is refused and a
        // dialog becomes the latest.
        View zoomOut = clip.findViewById(2);
        Dialog refused = null;
        for (int i = 0; i < 30 && refused == null; i++)
        {
            zoomOut.performClick();
            refused = ShadowDialog.getLatestDialog();
        }
        assertNotNull(refused);
        // Dismissed by back, not by its button.
        refused.cancel();
        // Idling the main looper runs whatever the cancel posted, before the button is pressed
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        zoomOut.performClick();
        // A fresh refusal dialog must appear. If the click were ignored, the latest dialog would
        // still be the cancelled one.
        assertNotSame(refused, ShadowDialog.getLatestDialog());
    }

    private static int sampleSize(int width, int height)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        // The limits passed are a 512 short side and 2048 × 1024 = 2,097,152 pixels. Only outWidth
        // and outHeight are filled in; no picture is decoded.
        return BitmapManager.calculateSampleSize(options, 512, 2048 * 1024);
    }

    private static File saveHead(String name) throws Exception
    {
        // FileOutputStream does not create folders, so the heads folder must already exist; it is
        // used only after driver.start.
        File file = new File("/sdcard/myhero/heads/" + name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
