/*
 * Checks game sounds by reading the playback records of the SoundPool inside SoundManager. One
 * test fires a winning shot and checks that the shoot, level-start and win sounds played. It then
 * mutes from the in-game menu and checks that none of those three plays on the next win and
 * restart. The other test builds fresh SoundManager instances by reflection, as a new start would.
 * It checks that they read the saved "SoundConfig" flag, and that a SoundOn event unmutes and is
 * itself remembered.
 */
package com.brarotra.ragdollblaster.ui;

import static com.brarotra.ragdollblaster.ui.LevelEndTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.brarotra.device.FrameDriver;
import com.brarotra.framework.ConfigStore;
import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.ragdollblaster.sound.SoundManager;
import com.brarotra.shootu.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/** Shoot, level-start and win sounds, none while muted; the mute choice outlives the app. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest
{
    /**
     * The three sounds counted by played; reset is checked on its own.
     */
    private static final int[] SOUNDS = {R.raw.shoot, R.raw.levelstart, R.raw.win};

    private static ShadowSoundPool pool(SoundManager sound) throws Exception
    {
        // soundPool is declared on the framework SoundManager class, so the field is looked up
        // there and read from the game's instance.
        Field field = com.brarotra.framework.sound.SoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(sound));
    }

    private static int played(ShadowSoundPool pool)
    {
        int count = 0;
        // Adds up the playbacks of all three sounds, so a single stray play makes the count
        // non-zero.
        for (int sound : SOUNDS)
            count += pool.getResourcePlaybacks(sound).size();
        return count;
    }

    @Test
    public void levelPlaysItsSoundsThenNoneWhenMuted() throws Exception
    {
        FrameDriver driver = LevelEndTest.startLevel();
        try
        {
            ShadowSoundPool pool = pool(SoundManager.getInstance());
            driver.drag(133, 344, 516, 333);
            driver.seconds(4);
            for (int sound : SOUNDS)
                assertTrue(pool.wasResourcePlayed(sound));
            // The reset sound has not played yet, because no restart happened before this point.
            assertFalse(pool.wasResourcePlayed(R.raw.reset));

            driver.click("restart_button");
            driver.seconds(5);
            // The menu is opened to mute, then closed; opening it again shows sound-on in place of
            // sound-off, and the third MENU key closes it.
            driver.key("menu");
            driver.click("soundoff_button");
            driver.key("menu");
            assertTrue(shown(driver.main(), R.id.soundon_button));
            assertFalse(shown(driver.main(), R.id.soundoff_button));
            driver.key("menu");
            // Earlier playbacks are cleared, so only the muted win and restart are counted.
            pool.clearPlayed();
            driver.drag(133, 344, 516, 333);
            driver.seconds(4);
            assertTrue(shown(driver.main(), R.id.gameover_view));
            driver.click("restart_button");
            assertEquals(0, played(pool));
        }
        finally
        {
            driver.stop();
            driver.removeCreatedFiles();
        }
    }

    /** A new start reads "SoundConfig": muted stays muted (and hears SoundOn); sound on stays on. */
    @Test
    public void muteChoiceSurvivesANewStart() throws Exception
    {
        FrameDriver driver = new FrameDriver().start();
        try
        {
            // The private constructor is opened so new instances can be built beside the
            // singleton, each reading the stored config as a new start would.
            Constructor<SoundManager> create = SoundManager.class.getDeclaredConstructor();
            create.setAccessible(true);
            SoundManager.getInstance().setMuted(true);
            // Muting writes true under "SoundConfig" at once.
            assertTrue(ConfigStore.getInstance().getBoolean("SoundConfig", false));

            SoundManager restarted = create.newInstance();
            restarted.init(driver.main());
            assertTrue(restarted.isMuted());
            EventManager.getInstance().post(EventType.Shoot);
            // One frame lets the posted event reach the sound manager; while muted, nothing plays.
            driver.frames(1);
            assertEquals(0, played(pool(restarted)));
            // SoundOn unmutes this instance, so the next Shoot plays the shoot sound.
            EventManager.getInstance().post(EventType.SoundOn);
            driver.frames(1);
            EventManager.getInstance().post(EventType.Shoot);
            driver.frames(1);
            assertTrue(pool(restarted).wasResourcePlayed(R.raw.shoot));

            // Another fresh instance starts unmuted, which shows that SoundOn also saved the flag.
            restarted = create.newInstance();
            restarted.init(driver.main());
            assertFalse(restarted.isMuted());
        }
        finally
        {
            driver.stop();
            driver.removeCreatedFiles();
        }
    }
}
