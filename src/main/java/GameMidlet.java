/*
 * Starts the game on the first startApp only; the static flag stops later calls from creating a
 * second engine.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{

	/** set once the game has been started */
	private static boolean started;

	public final void startApp()
		{
		if ( !started )
			{
			started = true;
			new GameScreen( this, ( short ) 41, ( short ) 3 ).start();
			}
		}
		
	
	public final void pauseApp( )	
		{
		}

		
	public final void destroyApp( boolean unconditional )	
		{
		}
	
		
}
