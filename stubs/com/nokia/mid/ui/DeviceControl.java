package com.nokia.mid.ui;

/**
 * Stand-in for Nokia's UI API DeviceControl, the phone's device API that no registry serves.
 * There is no device to shake here.
 */
public final class DeviceControl
	{

	/**
	 * Does nothing here, whereas Nokia's DeviceControl runs the vibrator.
	 */
	public static void startVibra( int frequency, long duration )
		{
		}

	}
