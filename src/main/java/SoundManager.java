/*
 * Keeps one Nokia Sound per id as static state, loading each one from the sound.dat resource on
 * its first play, and tracks a single current sound. The sound and vibration switches persist as
 * records 1 and 2 of the GameEffect store. The constructor must run before any sound is used,
 * because it allocates the slots and sets the listener instance that each loaded Sound reports to.
 * Looping relies on that listener replaying the current sound.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;

public final class SoundManager implements SoundListener 
{
	private static boolean soundEnabled = true;
	private static boolean vibrationEnabled = false;
	private static Sound[] sounds;
	private static int currentSound;
	private static SoundManager instance;
	private static boolean loopPlaying;
	
	protected SoundManager(short numSounds) 
	{
		sounds = new Sound[numSounds];
		loadSettings();
		instance = this;
	}
	
	public static final void loadSound(int id) 
	{
		try
		{
			DataInputStream dataStream = RecordStoreUtil.openResource("/sound.dat");
			// The file starts with a count followed by count plus one offsets. Sound id spans
			// offsets id to id+1, and the skip is counted from the end of that table. So offsets
			// {0, 120, 300} make sound 1 a read of 180 bytes after skipping 120.
			int[] fileOffsets = new int[dataStream.readInt() + 1];
			for (int i = 0; i < fileOffsets.length; i++) 
			{
				fileOffsets[i] = dataStream.readInt();
			}
			byte[] soundBuffer = new byte[fileOffsets[id + 1] - fileOffsets[id]];
			dataStream.skip(fileOffsets[id]);
			dataStream.readFully(soundBuffer);
			sounds[id] = new Sound(soundBuffer, Sound.FORMAT_TONE);
			sounds[id].init(soundBuffer, 1);
			sounds[id].setSoundListener(instance);
			dataStream.close();
		}
		catch (Exception e) {}
	}
	
	public static final void playSound(int id, boolean loop)
	{
		if (SoundManager.soundEnabled)
		{
			try 
			{
				// Only one sound plays at a time, so the previous current sound is stopped first.
				stopSound(currentSound);
				if (sounds[id] == null)
					loadSound(id);
				loopPlaying = loop;
				if (loop)
					sounds[id].play(0);
				else
					sounds[id].play(1);
				currentSound = id;
			}
			catch (Exception e) { }
		}
	}
	
	public static final void stopSound(int id)
	{
		if (currentSound == id && sounds[id] != null) 
		{
			loopPlaying = false;
			sounds[id].stop();
		}
	}
	
	public static final void stopAll()
	{
		for (int i = 0; i < sounds.length; i++)
		{
			if (sounds[currentSound] != null) 
			{
				loopPlaying = false;
				sounds[currentSound].stop();
			}
		}
	}
	
	public static final void vibrate()
	{
		if (vibrationEnabled)
		{
			try
			{
				DeviceControl.startVibra(100, 200);
			}
			catch (Exception e) { }
		}
	}
	
	private static final void loadSettings()
	{
		if (RecordStoreUtil.recordStoreExists("GameEffect"))
		{
			byte[] soundFlag = RecordStoreUtil.readRecord("GameEffect", 1);
			byte[] vibrationFlag = RecordStoreUtil.readRecord("GameEffect", 2);
			setSoundEnabled(soundFlag[0] != 0);
			setVibrationEnabled(vibrationFlag[0] != 0);
		}
		else
		{
			// A new store gets sound on and vibration off, as records 1 and 2.
			RecordStoreUtil.createRecordStore("GameEffect");
			RecordStoreUtil.appendRecord("GameEffect", new byte[]{1});
			RecordStoreUtil.appendRecord("GameEffect", new byte[1]);
		}
	}
	
	public static final boolean isSoundEnabled()
	{
		return soundEnabled;
	}
	
	public static final void setSoundEnabled(boolean enabled)
	{
		RecordStoreUtil.writeRecord("GameEffect", 1, new byte[] { (byte) (enabled ? 1 : 0) });
		soundEnabled = enabled;
		if (!enabled)
			stopSound(currentSound);
	}
	
	public static final boolean isVibrationEnabled()
	{
		return vibrationEnabled;
	}
	
	public static final void setVibrationEnabled(boolean value) 
	{
		RecordStoreUtil.writeRecord("GameEffect", 2, new byte[] { (byte) (value ? 1 : 0) });
		vibrationEnabled = value;
	}
	
	public static final int getCurrentSound() 
	{
		return currentSound;
	}
	
	public final void soundStateChanged(Sound sound, int state)
	{
		// Replays the current sound when state 1 is reported while a loop was requested.
		if (loopPlaying && state == 1 && sounds[currentSound] != null && sound.equals(sounds[currentSound]))
		{
			sound.play(0);
		}
	}
}
