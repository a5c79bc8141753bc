/*
 * Abstract base that plays sounds in response to events and handles muting. init creates the
 * SoundPool once, has the subclass load its sounds and restores the saved mute state, which
 * registers or unregisters this manager for its event types. SoundOn and SoundOff switch muting,
 * and any other event goes first to every binding whose type matches, then to the subclass's
 * handleEvent. The mute state is saved under the same config key it is read from.
 */
package com.brarotra.framework.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.brarotra.framework.ConfigStore;
import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.Listener;
import com.brarotra.framework.scene.EventSubscriptions;

import java.util.ArrayList;

public abstract class SoundManager implements Listener
{
	protected SoundPool soundPool;
	protected EventSubscriptions eventRegistry = new EventSubscriptions();
	
	private float volume = 0.5f;
	private boolean muted;
	private ArrayList<SoundTrigger> bindings = new ArrayList<SoundTrigger>();
	
	public class RepeatingSound
	{
		public int soundId;
		public int streamId;
		public long interval;
		public long lastPlayTime;
		
		public void play()
		{
			long now = System.currentTimeMillis();
			// Throttles repeats: with interval 200 and last play at 1000, a call at 1150 is
			// skipped and one at 1201 plays.
			if (now > lastPlayTime + interval)
			{
				// Same volume on both channels, priority 0, no looping, normal rate.
				streamId = soundPool.play(soundId, getVolume(), getVolume(), 0, 0, 1.0f);	
				lastPlayTime = now;
			}
		}
		
		
		public void configure(int id, long interval)
		{
			this.soundId = id;
			this.interval = interval;
		}
		
		public void stop()
		{
			// SoundPool.play returns 0 when it fails, so only a stream that actually started is
			// stopped.
			if (this.streamId > 0)
			{
				soundPool.stop(this.streamId);	
			}
		}
	}
	
	private void dispatchToBindings(Event event)
	{
		for (int i = 0; i < bindings.size(); i++)
		{
			SoundTrigger binding = bindings.get(i);
			if (binding.getEventType().equals(event.getType()))
			{
				binding.onEvent(event);				
			}
		}
	}
	
	public void init(Context context)
	{
		if (soundPool == null) 
		{
			eventRegistry.addType(EventType.SoundOn);
			eventRegistry.addType(EventType.SoundOff);

			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			loadSounds(context);
			setMuted(ConfigStore.getInstance().getBoolean("SoundConfig", false));
	    }
	}
	
	@Override
	public void onEvent(Event event) 
	{
        // Events are ignored until init has created the pool.
        if (soundPool != null) 
        {
            switch(event.getType()) 
            {
            case SoundOn: setMuted(false); break;
            case SoundOff: setMuted(true); break;
            default:
            {
            	dispatchToBindings(event);
            	handleEvent(event);            	
            }
            }
        }
	}
	
	public void addBinding(SoundTrigger trigger)
	{
		bindings.add(trigger);
		eventRegistry.addType(trigger.getEventType());
	}
	
	public void setMuted(boolean muted)
	{
		Log.d("setMute", "" + muted);
		if (muted)
		{
			stopAll();
			eventRegistry.unregister(this);
			// keep listening for SoundOn so sound can be switched back on
			EventManager.getInstance().addListener(EventType.SoundOn, this);
		}
		else
		{
			eventRegistry.register(this);
		}
		this.muted = muted;
		// Saving here means the next init restores whatever state was set last.
		ConfigStore.getInstance().putBoolean("SoundConfig", muted);
	}
	
	public boolean isMuted()
	{
	    return this.muted;
	}

	public void stopAll()
	{
		for (int i = 0; i < bindings.size(); i++)
		{
			bindings.get(i).stop();
		}
	}
	
	protected abstract void loadSounds(Context context);
	protected abstract void handleEvent(Event event);
	
	public float getVolume()
	{
	    return volume;
	}
}
