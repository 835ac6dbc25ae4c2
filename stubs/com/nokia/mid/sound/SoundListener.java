package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's UI API SoundListener, the phone's device API that no registry serves:
 * told when a Sound's state changes.
 */
public interface SoundListener
	{

	void soundStateChanged( Sound sound, int state );

	}
