/*
 * Runs the whole game through FrameDriver. A head saved before start is picked on the customise
 * screen together with body 2, the choice is confirmed, a level is opened and the cannon is fired.
 * The last frame's "Ragdoll" draws must then use the chosen body's textures and the saved file's
 * texture for the head. The driver is always stopped and its files deleted in the finally block.
 */
package com.brarotra.ragdollblaster.customise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Gallery;

import com.brarotra.device.FrameDriver;
import com.brarotra.framework.graphics.sprite.TextureManager;
import com.brarotra.ragdollblaster.activities.CustomiseActivity;
import com.brarotra.shootu.MainActivity;
import com.brarotra.shootu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing a head and a body on the customise screen, as the next level's cannon fires them. */
@RunWith(RobolectricTestRunner.class)
public class CustomiseTest
{
    @Test
    public void confirmedHeadAndBodyAreFiredInTheNextLevel() throws Exception
    {
        FrameDriver driver = new FrameDriver();
        try
        {
            // A head saved earlier: the gallery lists it after the four built-in heads.
            File head = new File("/sdcard/myhero/heads/face.png");
            // The folder and the head are written before driver.start, so the game finds the head
            // when it starts.
            head.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GREEN);
            FileOutputStream out = new FileOutputStream(head);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            driver.start();
            driver.seconds(0.5f);
            // Half a second after start, this tap at (240, 192) brings the customise screen to the
            // front within the next 1.5 seconds.
            driver.tap(240, 192);
            driver.seconds(1.5f);

            CustomiseActivity screen = (CustomiseActivity) driver.front();
            Gallery heads = (Gallery) screen.findViewById(R.id.headGallery);
            // Five heads: the four built-ins plus the saved one.
            assertEquals(5, heads.getCount());
            // A head chooser that ended with no result leaves the screen as it was.
            shadowOf(screen).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
            assertEquals(5, heads.getCount());
            // Set directly: a Gallery's scroll animation never ends under the frame driver.
            heads.setSelection(4);
            ((Gallery) screen.findViewById(R.id.bodyGallery)).setSelection(2);
            driver.frames(2);
            driver.click("button_confirm");
            assertTrue(driver.front() instanceof MainActivity);

            // Back on the main screen, a level is chosen and started, and after five seconds the
            // drag fires the cannon. Half a second later the ragdoll is on screen.
            driver.tap(112, 120);
            driver.seconds(2);
            driver.click("selected_item");
            driver.seconds(5);
            driver.drag(133, 344, 516, 333);
            driver.seconds(0.5f);
            // Torso and limbs from body 2 (atlas 2), the head (drawn last) from the saved file.
            List<String> ragdoll = driver.drawnLastFrame().get("Ragdoll");
            assertEquals(Collections.nCopies(9, "altas2"), ragdoll.subList(0, 9));
            // addFileTexture returns the id already given to the loaded head file, so it names the
            // texture the tenth ragdoll draw must use.
            assertEquals("file texture " + TextureManager.getInstance().addFileTexture(head), ragdoll.get(9));
        }
        finally
        {
            driver.stop();
            driver.removeCreatedFiles();
        }
    }
}
