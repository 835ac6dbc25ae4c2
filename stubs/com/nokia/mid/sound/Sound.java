package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's UI API Sound, the phone's device API that no registry serves.
 * It keeps its data and its state and tells its listener when that state changes;
 * there is no speaker to play the data on.
 */
public class Sound
	{

	public static final int FORMAT_TONE = 1;

	/** states as the listener is told them */
	private static final int PLAYING = 0, STOPPED = 1;

	private byte[] data;
	private int state = STOPPED;
	private SoundListener listener;


	public Sound( byte[] data, int type )
		{
		init( data, type );
		}


	public void init( byte[] data, int type )
		{
		this.data = data;
		}


	public void setSoundListener( SoundListener listener )
		{
		this.listener = listener;
		}


	/** loop 0 plays until stopped */
	public void play( int loop )
		{
		// loop is ignored: the state stays playing until stop(), unlike Nokia's Sound.
		setState( PLAYING );
		}


	public void stop( )
		{
		setState( STOPPED );
		}


	private void setState( int state )
		{
		if ( this.state != state )
			{
			this.state = state;
			if ( listener != null ) listener.soundStateChanged( this, state );
			}
		}

	}
