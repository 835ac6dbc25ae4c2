/*
 * Canvas that shows the game, forwards keys to the engine and runs its own repaint thread. run
 * repaints every sleepMs while the engine is neither stopped nor paused. paint routes drawing
 * through the engine's shared Graphics2, with the origin shifted into a centred 176x208 play area,
 * then fills the margins with the letterbox colour. hideNotify and showNotify set and clear
 * engine.paused, which halts both this loop and the engine's tick loop while the canvas is hidden.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable
	{

	/** style */
	protected final static Font font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	
	/** loop */
	private int sleepMs = 40;
	
	/** letterbox */
	private int offsetX, offsetY, letterboxColor;
	
	/** parent */
	private GameEngine engine;
	
	
	protected GameCanvas( GameEngine engine )
		{
		this.engine = engine;
		}
		

	protected final void hideNotify( )
		{
		engine.paused = true;
		
		// generic pause method
		engine.pauseScene( );
		}


	protected final void showNotify( )
		{
		if ( engine.paused )
			{
			engine.paused = false;
			engine.resumeScene( );
			}
		else
			{
			// A show that follows no hide, such as the first one, sets up a white letterbox; later
			// shows only resume the scene.
			setLetterbox( true, 0xffffff );
			}
		}


    protected final void paint( Graphics g )
    	{
    	g.setFont( font );

		Graphics2 graphics = engine.getGraphics( );
		graphics.setGraphics( g );
		graphics.translate( offsetX, offsetY );
        engine.renderScene( );
        
        // draw letterbox
        if ( offsetY > 0 || offsetX > 0 )
	        {
	        graphics.translate( -offsetX, -offsetY );
	        graphics.clipRect( 0, 0, getWidth( ), getHeight( ) );
			graphics.setColor( letterboxColor );
			}
			
		if ( offsetY > 0 )
			{
			graphics.fillRect( 0, 0, engine.getCanvas().getWidth(), offsetY );
			// The bottom bar starts 208 (16 + 192) pixels below the top bar, the play area's
			// height; the right bar below likewise starts 176 (16 + 160) pixels after the left
			// one.
			graphics.fillRect( 0, 16 + 192 + offsetY, engine.getCanvas().getWidth(), offsetY );
			}
			
		if ( offsetX > 0 )
			{
			graphics.fillRect( 0, offsetY, offsetX, 208 );
			graphics.fillRect( 16 + 160 + offsetX, offsetY, offsetX, 208 );
			}
        }	
        

	protected final void keyReleased( int code )
		{
		engine.handleKeyReleased( code );
		}
		
		
	protected final void keyPressed( int code )
		{
		engine.handleKeyPressed( code );
		}


	public final void setLetterbox( boolean active, int letterboxColor )
		{
		if ( active )
			{
			// calculate letterbox dimensions
			offsetX = ( getWidth( ) - 176 ) / 2;
			offsetY = ( getHeight( ) - 208 ) / 2;
			this.letterboxColor = letterboxColor;
			}
		else
			{
			offsetX = 0;
			offsetY = 0;
			}
		}
		
	
	public final void setSleepMs( int sleepMs )
		{
		this.sleepMs = sleepMs;
		}
		

	public final void run( )
		{
		while ( !engine.stopped )
			{
			if ( !engine.paused )
				{
				repaint( );
				// Blocks until paint has run, so each pass draws its frame before sleeping.
				serviceRepaints( );
				}
				
			try
				{
                Thread.sleep( sleepMs );
                }
            
            catch ( Exception e )
                {
                }
			}
		
		}
		
	
	}
