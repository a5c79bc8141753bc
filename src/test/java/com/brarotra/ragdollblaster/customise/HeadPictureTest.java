/*
 * Follows a head picture through the customise screen using FrameDriver taps. A test folder under
 * /sdcard holds one PNG and one text file, and the browser must list only the picture along with
 * its up and top entries. The picture is cut in PictureClipActivity with a drag, zooms and a
 * quarter turn, saved under an empty name, then checked pixel by pixel. Finally it is deleted
 * again, and a delete on a built-in head must be refused. The helpers read the browser grid's
 * entries by adapter position and tap views at their centres, running frames after each tap.
 */
package com.brarotra.ragdollblaster.customise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.brarotra.device.FrameDriver;
import com.brarotra.framework.graphics.sprite.TextureManager;
import com.brarotra.ragdollblaster.activities.CustomiseActivity;
import com.brarotra.shootu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding a head cut from a picture under /sdcard, then deleting it, from the customise screen. */
@RunWith(RobolectricTestRunner.class)
public class HeadPictureTest
{
    @Test
    public void headCutFromPictureIsSavedShownAndDeleted() throws Exception
    {
        FrameDriver driver = new FrameDriver();
        try
        {
            File folder = new File("/sdcard/ragdolltest");
            folder.mkdirs();
            writeQuadrants(new File(folder, "face.png"));
            // The text file is present so that the browser is seen to leave it out.
            new File(folder, "notes.txt").createNewFile();
            driver.start();
            driver.seconds(0.5f);
            driver.tap(240, 192);
            driver.seconds(1.5f);
            driver.click("button_browse");

            String top = driver.front().getString(R.string.to_top);
            String up = driver.front().getString(R.string.up_one_level);
            assertTrue(entries(driver).contains("ragdolltest"));
            tapEntry(driver, "ragdolltest");
            // Inside the folder the list is the up entry, then the top entry, then the PNG only.
            assertEquals(Arrays.asList(up, top, "face.png"), entries(driver));
            // Top, back in, then up must each reach a listing that shows the folder again.
            tapEntry(driver, top);
            tapEntry(driver, "ragdolltest");
            tapEntry(driver, up);
            assertTrue(entries(driver).contains("ragdolltest"));
            tapEntry(driver, "ragdolltest");
            tapEntry(driver, "face.png");
            assertTrue(driver.front() instanceof PictureClipActivity);

            // Finger moves 40 right and down: the clip centre shows the picture's (110, 110).
            driver.drag(400, 240, 440, 280);
            // The clip screen's own layout is the first child of the content view. Its buttons
            // carry ids 1 (zoom in), 2 (zoom out) and 3 (confirm), and its sixth child rotates.
            ViewGroup layout = (ViewGroup) ((ViewGroup) driver.front().findViewById(android.R.id.content)).getChildAt(0);
            tapView(driver, layout.findViewById(1)); // zoom in
            tapView(driver, layout.findViewById(1));
            tapView(driver, layout.findViewById(2)); // zoom out: scale 1.1 * 1.1 * 0.9 = 1.089
            tapView(driver, layout.getChildAt(5)); // rotate 90 clockwise
            tapView(driver, layout.findViewById(3)); // confirm
            // An empty name is typed, and the head is saved as NoName.png.
            driver.type("username_edit", "");
            driver.click("positive");

            File saved = new File("/sdcard/myhero/heads/NoName.png");
            assertTrue(saved.isFile());
            Bitmap cut = BitmapFactory.decodeFile(saved.getPath());
            assertEquals(128, cut.getWidth());
            assertEquals(128, cut.getHeight());
            // The cut is 128 × 128. Its corner pixel is fully transparent, being outside the round
            // mask.
            assertEquals(0, cut.getPixel(2, 2)); // outside the round mask
            assertEquals(Color.RED, cut.getPixel(64, 64));
            // 42 and 46 screen pixels below the centre are 38.6 and 42.2 picture pixels right of
            // (110, 110) after the quarter turn: still red, then green past x 150.
            assertEquals(Color.RED, cut.getPixel(64, 106));
            assertEquals(Color.GREEN, cut.getPixel(64, 110));

            CustomiseActivity screen = (CustomiseActivity) driver.front();
            Gallery heads = (Gallery) screen.findViewById(R.id.headGallery);
            View delete = screen.findViewById(R.id.button_deletehead);
            assertEquals(5, heads.getCount());
            // The new head is the fifth entry and is selected, so delete is shown.
            assertEquals(4, heads.getSelectedItemPosition());
            assertEquals(View.VISIBLE, delete.getVisibility());
            // The texture is loaded now, so the deletion can be seen to drop it.
            Integer texture = TextureManager.getInstance().addFileTexture(saved);

            driver.click("button_deletehead");
            assertFalse(saved.exists());
            assertNull(TextureManager.getInstance().getDrawable(texture));
            assertEquals(4, heads.getCount());
            // After deleting, the selection falls back to the last built-in head and the delete
            // button is hidden.
            assertEquals(3, heads.getSelectedItemPosition());
            assertEquals(View.INVISIBLE, delete.getVisibility());

            // A built-in head is refused even if the hidden button is pressed.
            delete.performClick();
            AlertDialog dialog = (AlertDialog) driver.dialog();
            assertNotNull(dialog);
            // The refusal dialog appears and the head count stays at four.
            assertEquals("it can't be deleted", shadowOf(dialog).getTitle());
            assertEquals(4, heads.getCount());
        }
        finally
        {
            driver.stop();
            driver.removeCreatedFiles();
        }
    }

    /** 300x300: red top left, green top right, blue bottom left, yellow bottom right. */
    private static void writeQuadrants(File file) throws Exception
    {
        // Every pixel is set one by one: rows and columns below 150 fall in the top and left
        // quadrants.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                bitmap.setPixel(x, y, y < 150 ? (x < 150 ? Color.RED : Color.GREEN) : (x < 150 ? Color.BLUE : Color.YELLOW));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static List<String> entries(FrameDriver driver)
    {
        // Entries are read from the adapter, so they include items scrolled out of view.
        AdapterView<?> grid = (AdapterView<?>) driver.front().findViewById(R.id.pictureGrid);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getCount(); i++)
            names.add(((IconItem) grid.getItemAtPosition(i)).getName());
        return names;
    }

    private static void tapEntry(FrameDriver driver, String name)
    {
        AdapterView<?> grid = (AdapterView<?>) driver.front().findViewById(R.id.pictureGrid);
        // getChildAt indexes only the visible children, so the adapter position is offset by the
        // first visible one. The entry must be on screen, and a name not listed gives index −1 and
        // no child.
        tapView(driver, grid.getChildAt(entries(driver).indexOf(name) - grid.getFirstVisiblePosition()));
    }

    private static void tapView(FrameDriver driver, View view)
    {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap lands at the view's centre in window coordinates. Six frames then let the tap's
        // effects, such as a new screen, take hold.
        driver.tap(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        driver.frames(6);
    }
}
