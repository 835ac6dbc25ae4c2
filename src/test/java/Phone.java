import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs GameMidlet in MicroEmulator's headless host, presses its keys as a player does
 * and reads what the game computed through the MIDlet's own class loader.
 */
final class Phone
	{

	/**
	 * These are the negative codes the game reads for the soft keys, arrows and fire. Digit keys
	 * are pressed as their characters.
	 */
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	MIDlet midlet;

	private Object engine;


	/** a new emulator, with empty record stores, showing the splash */
	static Phone start( ) throws Exception
		{
		MIDlet old = MIDletBridge.getCurrentMIDlet( );
		// The emulator runs on a thread of its own while the test polls for the new MIDlet.
		new Thread( ( ) -> Headless.main( new String[] { "--appclasspath", "target/classes", "GameMidlet" } ) ).start( );
		Phone phone = new Phone( );
		// The previous MIDlet is passed so that one left from an earlier test is not taken for
		// this game.
		phone.midlet = waitForGame( old );
		return phone;
		}


	/** the game started again in the same emulator, keeping the record stores */
	Phone restart( ) throws Exception
		{
		MIDlet old = midlet;
		// Restarts inside the same emulator, so record stores written earlier are read at start.
		new Thread( ( ) -> ( ( Common ) MIDletBridge.getMicroEmulator( ) ).initMIDlet( true ) ).start( );
		Phone phone = new Phone( );
		phone.midlet = waitForGame( old );
		return phone;
		}


	private static MIDlet waitForGame( MIDlet old ) throws InterruptedException
		{
		// Waits up to 10 seconds, 400 times 25 ms.
		for ( int i = 0; i < 400; ++i )
			{
			MIDlet current = MIDletBridge.getCurrentMIDlet( );
			if ( current != null && current != old && current.getClass( ).getName( ).equals( "GameMidlet" ) ) return current;
			Thread.sleep( 25 );
			}
		throw new AssertionError( "the game did not start" );
		}


	/** from a new start to the main menu */
	static Phone startToMenu( ) throws Exception
		{
		Phone phone = start( );
		phone.waitForScene( 2 );
		phone.press( FIRE );
		phone.waitForScene( 4 );
		return phone;
		}


	DisplayAccess display( )
		{
		return MIDletBridge.getMIDletAccess( midlet ).getDisplayAccess( );
		}


	void press( int... codes ) throws InterruptedException
		{
		for ( int code : codes )
			{
			display( ).keyPressed( code );
			// The pause gives the game time to handle the press before the release.
			Thread.sleep( 40 );

			// the key may have ended the game
			if ( MIDletBridge.getMIDletContext( midlet ) != null ) display( ).keyReleased( code );
			Thread.sleep( 40 );
			}
		}


	interface Check
		{
		boolean met( ) throws Exception;
		}


	/** waits up to 20 seconds */
	void waitUntil( Check check ) throws Exception
		{
		// This is 800 times 25 ms. The check runs once more after the loop, so the final state
		// decides.
		for ( int i = 0; i < 800 && !check.met( ); ++i ) Thread.sleep( 25 );
		if ( !check.met( ) ) throw new AssertionError( "timed out" );
		}


	/** holds a key until the check is met */
	void holdUntil( int code, Check check ) throws Exception
		{
		display( ).keyPressed( code );
		try
			{
			waitUntil( check );
			}

		finally
			{
			// The key is released even when the wait times out, so later steps never find it held.
			display( ).keyReleased( code );
			Thread.sleep( 40 );
			}
		}


	/** from the main menu: moves to the item and selects it */
	void choose( String item ) throws Exception
		{
		// At most 10 presses of DOWN. If the item is never reached, FIRE selects whatever is
		// current.
		for ( int i = 0; i < 10 && !menuItem( ).equals( item ); ++i ) press( DOWN );
		press( FIRE );
		}


	String menuItem( ) throws Exception
		{
		// Reads correctly only while the main menu's items are in messages.
		return ( ( String[] ) get( data( ), "messages" ) )[ ( Integer ) get( screen( ), "mainSelection" ) ];
		}


	Class<?> gameClass( String name ) throws ClassNotFoundException
		{
		// Goes through the MIDlet's loader; another loader would give a separate class with
		// statics of its own.
		return Class.forName( name, true, midlet.getClass( ).getClassLoader( ) );
		}


	Object data( ) throws Exception
		{
		return get( gameClass( "GameData" ), "instance" );
		}


	Object engine( ) throws Exception
		{
		// the canvas of this game, not one left from the game before it
		for ( int i = 0; i < 400 && engine == null; ++i )
			{
			Object current = Display.getDisplay( midlet ).getCurrent( );
			// Skips a canvas from a previous game, which has a different class loader.
			if ( current != null && current.getClass( ).getClassLoader( ) == midlet.getClass( ).getClassLoader( ) ) engine = get( current, "engine" );
			else Thread.sleep( 25 );
			}
		return engine;
		}


	/** the GameScreen2 scene */
	Object screen( ) throws Exception
		{
		return ( ( Object[] ) get( engine( ), "scenes" ) )[ 0 ];
		}


	int scene( ) throws Exception
		{
		return ( Byte ) get( data( ), "scene" );
		}


	void waitForScene( int scene ) throws Exception
		{
		// data() is null until the game has created GameData.
		for ( int i = 0; i < 400 && ( data( ) == null || scene( ) != scene ); ++i ) Thread.sleep( 25 );
		if ( scene( ) != scene ) throw new AssertionError( "scene " + scene( ) + ", not " + scene );
		}


	/** the text of the open dialog, or of the text screen */
	String message( ) throws Exception
		{
		StringBuffer text = new StringBuffer( );
		for ( String line : ( String[] ) get( data( ), "messages" ) ) text.append( line );
		return text.toString( );
		}


	static Object get( Object owner, String name ) throws Exception
		{
		// A Class owner reads a static field, and any other owner reads that object's own field.
		return field( owner instanceof Class ? ( Class<?> ) owner : owner.getClass( ), name ).get( owner instanceof Class ? null : owner );
		}


	static void set( Object owner, String name, Object value ) throws Exception
		{
		field( owner instanceof Class ? ( Class<?> ) owner : owner.getClass( ), name ).set( owner instanceof Class ? null : owner, value );
		}


	static int getInt( Object owner, String name ) throws Exception
		{
		return ( ( Number ) get( owner, name ) ).intValue( );
		}


	private static Field field( Class<?> type, String name ) throws NoSuchFieldException
		{
		// Walks up the superclasses so that inherited private fields are found too.
		for ( Class<?> c = type; c != null; c = c.getSuperclass( ) )
			{
			try
				{
				Field f = c.getDeclaredField( name );
				f.setAccessible( true );
				return f;
				}

			catch ( NoSuchFieldException e )
				{
				}
			}
		throw new NoSuchFieldException( name );
		}

	}
