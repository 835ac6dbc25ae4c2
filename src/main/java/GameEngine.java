/*
 * Base engine that owns the canvas, the shared Graphics2 and the scene table, and runs the tick
 * loop on its own thread while the canvas repaints on another. Subclasses fill scenes and
 * implement setScene. Every scene call in this code (tick, paint, keys, pause, resume) goes
 * through a synchronized method, so ticking, drawing and input never overlap. start launches both
 * threads and shows the canvas; stop ends both loops, after which the tick thread destroys the
 * MIDlet.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameEngine implements Runnable
	{
	
	/** current scene */
	protected byte sceneIndex;
	
	/** scenes */
	protected GameCallback[] scenes;

	
	/** sleep time between frames */	
	private int frameDelay = 40;

	
	/** parent midlet */
	private MIDlet midlet;
	
	
	/** game canvas */
	private GameCanvas canvas;
	
	/** game graphics */
	private Graphics2 graphics;
	
	/** random */
	private static Random random;

	
	/** stopped */
	protected boolean stopped;

	/** paused */
	protected boolean paused;
	
	
	public GameEngine( MIDlet midlet, short imageCount, short soundCount )
		{
		// store midlet
		this.midlet = midlet;
		
		// load graphics data
		this.graphics = new Graphics2( imageCount );
		
		this.canvas = new GameCanvas( this );
		
		// create sound manager
		new SoundManager( soundCount );
		}
		
		
	public final void start( )
		{
		new Thread( this ).start( );
		new Thread( canvas ).start( );
		
		Display.getDisplay( midlet ).setCurrent( canvas );
		}

		
	public abstract void setScene( byte scene );
	
	
	protected final synchronized void pauseScene( )
		{
		scenes[ sceneIndex ].pause( );
		}
	

	protected final synchronized void resumeScene( )
		{
		scenes[ sceneIndex ].resume( );
		}
		

	protected final synchronized void renderScene( )
		{
		scenes[ sceneIndex ].paint( graphics );
		}
	

	protected final synchronized void handleKeyReleased( int c )
		{
		scenes[ sceneIndex ].onKeyReleased( c );
		}


	protected final synchronized void handleKeyPressed( int c )
		{
		scenes[ sceneIndex ].onKeyPressed( c );
		}

		
	protected final synchronized void tickScene( )
		{
		scenes[ sceneIndex ].tick( );
		}

		
	public final void setFrameDelay( int ms )
		{
		frameDelay = ms;
		}		

		
	public final void run( )
		{
		while ( !stopped )
			{
			long startTime = System.currentTimeMillis( );

			if ( !paused )
				{
				// update scene
				tickScene( );
				}
				
			long endTime = System.currentTimeMillis( );
			
			// calculate remaining time till next frame
			long elapsedTime = endTime - startTime;
			
			try
				{
                // Sleeps only for what is left of frameDelay: a 15 ms tick with the default 40 ms
                // sleeps 25 ms, and a tick longer than the delay starts the next one at once.
                if ( elapsedTime < frameDelay ) Thread.sleep( frameDelay - elapsedTime );
                }
                
            catch ( Exception e )
                {
            	}
			}
			
		midlet.notifyDestroyed( );
		}
		
		
	public final GameCanvas getCanvas( )
		{
		return canvas;
		}

		
	public final Graphics2 getGraphics( )
		{
		return graphics;
		}


	public final static int randomInt( int bound )
		{
		int result;
		if ( random == null ) random = new Random( System.currentTimeMillis( ) );
		while ( ( result = Math.abs( random.nextInt( ) ) % ( bound + 1 ) ) == 0 );
		return result - 1;
		}
	
		
	public final void stop( )
		{
		stopped = true;
        }
            
            
	}
