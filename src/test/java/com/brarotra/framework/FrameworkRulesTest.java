/*
 * Starts the game through FrameDriver, then checks two areas. For touch input, queued touches
 * reach triangle listeners one flush late, and the distance between down and up, together with the
 * time between taps, decides whether a tap, a double tap or nothing is posted. For textures, an
 * atlas region is keyed by its drawable with half-texel UVs, each file gets one key and keys count
 * up, and the manager remembers the bound name, so a bind is sent again only when that record has
 * changed. tearDown stops the driver and deletes its files even after a failed test.
 */
package com.brarotra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brarotra.device.FrameDriver;
import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.Listener;
import com.brarotra.framework.graphics.atlas.TextureRegion;
import com.brarotra.framework.graphics.atlas.TextureRegionCache;
import com.brarotra.framework.graphics.sprite.TextureManager;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.touch.TouchManager;
import com.brarotra.shootu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of touch input and of texture keys, sizes and bindings, on a started game. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest
{
    /**
     * JUnit creates a new instance for each test method, so each test gets its own driver.
     */
    private final FrameDriver driver = new FrameDriver();

    @After
    public void tearDown()
    {
        driver.stop();
        driver.removeCreatedFiles();
    }

    /**
     * Collects event types from EventManager and counts raw touches from TouchManager, so one
     * object can check both paths.
     */
    private static class Taps implements Listener, TouchManager.TriangleListener
    {
        final List<EventType> events = new ArrayList<EventType>();
        int touches;

        public void onEvent(Event event) { events.add(event.getType()); }
        public void onTouch(int x, int y, int action) { touches++; }
    }

    /**
     * A down and an up at the same point, queued back to back with no time between them.
     */
    private static void tap(TouchManager touch, int x, int y)
    {
        touch.queueTouch(x, y, MotionEvent.ACTION_DOWN);
        touch.queueTouch(x, y, MotionEvent.ACTION_UP);
    }

    @Test
    public void touchIsReadAfterTheSwapAndTapsAndDoubleTapsNeedSlopAndTime()
    {
        driver.start();
        TouchManager touch = TouchManager.getInstance();
        EventManager events = EventManager.getInstance();
        Taps taps = new Taps();
        events.addListener(EventType.SingleTap, taps);
        events.addListener(EventType.DoubleTap, taps);
        touch.addTriangleListener(taps);
        // One flush and one process first clear anything left from start, so the counts begin at
        // zero.
        touch.flush();
        events.process();

        tap(touch, 700, 60);
        // process alone does not drain the touch queue, so no touch has been delivered yet.
        events.process();
        assertEquals(0, taps.touches);
        touch.flush();
        assertEquals(0, taps.touches);
        // Delivery lags one flush behind queueing: the first flush delivered nothing, and this one
        // delivers the down and the up (2 touches), which process turns into one SingleTap.
        touch.flush();
        events.process();
        assertEquals(2, taps.touches);
        assertEquals(1, taps.events.size());

        // The clock is moved 100 ms forward and the second tap lands 5 px from the first; the
        // expected SingleTap and DoubleTap show that this is within both the time and the distance
        // limits.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 100);
        tap(touch, 705, 60);
        touch.flush();
        // Two flushes, because of the one-flush lag.
        touch.flush();
        events.process();
        assertEquals("[SingleTap, SingleTap, DoubleTap]", taps.events.toString());

        taps.events.clear();
        // Detached from raw touches, so the count must stay at the 4 from the two taps.
        touch.removeTriangleListener(taps);
        touch.queueTouch(700, 60, MotionEvent.ACTION_DOWN);
        touch.flush();
        // The up lands 80 px from the down, too far for a tap, so neither a single nor a double
        // tap is posted.
        touch.queueTouch(780, 60, MotionEvent.ACTION_UP);
        touch.flush();
        touch.flush();
        events.process();
        assertTrue(taps.events.isEmpty());
        assertEquals(4, taps.touches);
    }

    /** A GL that records each call's name, with the texture name for glBindTexture. */
    private static GL10 recordingGl(final List<String> calls)
    {
        // The proxy also implements GL11, so a cast or an instanceof check for GL11 on it
        // succeeds.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class, GL11.class }, new InvocationHandler()
        {
            // Texture names are handed out from 100 upward, so each generated name is distinct in
            // the log.
            int nextName = 100;

            @Override
            public Object invoke(Object proxy, Method method, Object[] args)
            {
                String name = method.getName();
                // For glBindTexture, args[0] is the target and args[1] the texture name, so a bind
                // is logged as, for example, "glBindTexture 100".
                calls.add(name.equals("glBindTexture") ? name + " " + args[1] : name);
                // Fills the caller's array with args[0] new names starting at index 0; the offset
                // in args[2] is not read.
                if (name.equals("glGenTextures"))
                    for (int i = 0; i < (Integer) args[0]; i++)
                        ((int[]) args[1])[i] = nextName++;
                return null;
            }
        });
    }

    private static String lastBind(List<String> calls)
    {
        // Stays null when no bind was recorded.
        String last = null;
        for (String call : calls)
            if (call.startsWith("glBindTexture"))
                last = call;
        return last;
    }

    @Test
    public void regionsKeyTheirAtlasFileTexturesKeepOneKeyPerFileAndTheBoundNameIsTracked() throws Exception
    {
        driver.start();
        TextureRegion region = TextureRegionCache.getInstance().getRegion(R.array.altas4_target);
        // A region's texture key is the drawable id of its atlas.
        assertEquals(Integer.valueOf(R.drawable.altas4), region.getTextureKey());
        int[] rect = driver.main().getResources().getIntArray(R.array.altas4_target);
        Vector2 size = TextureManager.getInstance().getSize(R.drawable.altas4);
        // UVs sit half a texel inside the rectangle: with a rectangle at x 10 on a 512-wide atlas,
        // u is 10.5 / 512; the v at index 7 is (y + height - 0.5) / atlas height.
        assertEquals((rect[0] + 0.5f) / size.x, region.getUvCoords()[0], 1e-6f);
        assertEquals((rect[1] + rect[3] - 0.5f) / size.y, region.getUvCoords()[7], 1e-6f);
        // The same object comes back, so regions are cached per array resource id.
        assertTrue(region == TextureRegionCache.getInstance().getRegion(R.array.altas4_target));

        File dir = new File(driver.main().getCacheDir(), "textures");
        dir.mkdirs();
        File first = new File(dir, "a.png");
        File second = new File(dir, "b.png");
        File third = new File(dir, "c.png");
        // Three 20x10 PNGs; the size read back later must match these dimensions.
        for (File file : new File[] { first, second, third })
        {
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        TextureManager textures = TextureManager.getInstance();
        Integer key = textures.addFileTexture(first);
        // The same file returns the same key, and a new file gets the next integer.
        assertEquals(key, textures.addFileTexture(first));
        assertEquals(Integer.valueOf(key + 1), textures.addFileTexture(second));
        assertEquals(20f, textures.getSize(key).x, 0f);
        assertEquals(10f, textures.getSize(key).y, 0f);

        // A new context gets the file textures uploaded through it.
        List<String> calls = new ArrayList<String>();
        textures.init(recordingGl(calls), 1, R.drawable.class);
        assertTrue(calls.contains("glGenTextures"));
        // Uploading a file binds it, so the atlas bound before is bound again.
        Integer atlas = R.drawable.altas4;
        textures.bindTexture(atlas);
        String atlasBind = lastBind(calls);
        // If adding the file left its texture bound while the manager still recorded the atlas as
        // bound, the next bindTexture would send nothing and the last bind in the log would not be
        // the atlas; matching atlasBind shows the atlas was bound again.
        textures.addFileTexture(third);
        textures.bindTexture(atlas);
        assertEquals(atlasBind, lastBind(calls));
        // Released under an equal key of another object, it is bound anew when next used.
        textures.releaseTexture(Integer.valueOf(atlas.intValue()));
        calls.clear();
        textures.bindTexture(atlas);
        // The log was cleared just before, so any bind in it shows that release dropped the record
        // of the bound name.
        assertTrue(lastBind(calls) != null);
    }
}
