/*
 * Game-specific sound manager, kept as one eager instance, that loads the game's clips into the
 * inherited sound pool and ties events to them. loadSounds loads every clip first and only then
 * adds bindings, so each binding refers to a sound that is already configured. Shoot, GameBegin
 * and LevelFinished each get their own sound, and handleEvent does nothing here.
 */
package com.brarotra.ragdollblaster.sound;

import android.content.Context;

import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.sound.SoundBinding;
import com.brarotra.shootu.R;

public class SoundManager extends com.brarotra.framework.sound.SoundManager
{
    private static SoundManager instance = new SoundManager();

    private RepeatingSound shootSound = new RepeatingSound();
    private RepeatingSound resetSound = new RepeatingSound();
    private RepeatingSound levelStartSound = new RepeatingSound();
    private RepeatingSound winSound = new RepeatingSound();

    private SoundManager()
    {
    }

    @Override
    protected void loadSounds(Context context)
    {
        loadSoundPool(context);
        registerListeners();
    }

    private void loadSoundPool(Context context)
    {
        // Each clip is loaded with priority 1, and the sound id returned by the pool configures
        // its RepeatingSound together with 0.
        shootSound.configure(soundPool.load(context, R.raw.shoot, 1), 0);
        resetSound.configure(soundPool.load(context, R.raw.reset, 1), 0);
        levelStartSound.configure(soundPool.load(context, R.raw.levelstart, 1), 0);
        winSound.configure(soundPool.load(context, R.raw.win, 1), 0);
    }

    public static SoundManager getInstance()
    {
        return instance;
    }

    private void registerListeners()
    {
        // Each binding links one event type to one sound, and there are three bindings for four
        // loaded clips.
        addBinding(new SoundBinding(EventType.Shoot, shootSound));
        addBinding(new SoundBinding(EventType.GameBegin, levelStartSound));
        addBinding(new SoundBinding(EventType.LevelFinished, winSound));
    }

    @Override
    protected void handleEvent(Event object)
    {
    }
}
