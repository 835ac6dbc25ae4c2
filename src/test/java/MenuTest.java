/*
 * Checks the way into and out of the main menu on a fresh emulator: the splash and press-any-key
 * scenes, the menu items and title music, the three text screens and their scrolling, and the two
 * ways of quitting. One test checks line wrapping in BitmapFont directly, with no emulator. Game
 * state is read through Phone by reflection.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest
	{

	@Test
	public void startShowsSplashThenPressAnyKeyThenTheMenuWithTitleMusic( ) throws Exception
		{
		Phone phone = Phone.start( );
		phone.waitForScene( 1 );
		phone.waitForScene( 2 );
		phone.press( Phone.FIRE );
		phone.waitForScene( 4 );

		assertArrayEquals( new String[] { "new game", "story", "settings", "instruction", "about", "exit game" }, ( String[] ) Phone.get( phone.data( ), "messages" ) );
		Class<?> sounds = phone.gameClass( "SoundManager" );
		assertEquals( 0, Phone.get( sounds, "currentSound" ) );
		assertEquals( "the title music plays", 0, Phone.getInt( ( ( Object[] ) Phone.get( sounds, "sounds" ) )[ 0 ], "state" ) );
		}


	@Test
	public void storyInstructionAndAboutOpenTheirTextScrollAndGoBack( ) throws Exception
		{
		Phone phone = Phone.startToMenu( );
		String[] items = { "story", "instruction", "about" };
		String[] starts = { "mia empire is a terrorist", "rules:", "brightleaf" };
		// The three items open scenes 10, 11 and 12, in the order of the array.
		for ( int i = 0; i < items.length; ++i )
			{
			phone.choose( items[ i ] );
			phone.waitForScene( 10 + i );
			assertEquals( items[ i ], Phone.get( phone.screen( ), "menuTitle" ) );
			assertTrue( phone.message( ).startsWith( starts[ i ] ) );

			// a text longer than the 21 lines on screen scrolls, a shorter one doesn't
			int lines = ( ( String[] ) Phone.get( phone.data( ), "messages" ) ).length;
			phone.press( Phone.DOWN, Phone.DOWN );
			// With more than 21 lines, two DOWNs scroll to 2 and UP back to 1; a shorter text
			// stays at 0 throughout.
			assertEquals( lines > 21 ? 2 : 0, Phone.getInt( phone.screen( ), "menuScroll" ) );
			phone.press( Phone.UP );
			assertEquals( lines > 21 ? 1 : 0, Phone.getInt( phone.screen( ), "menuScroll" ) );

			phone.press( Phone.SOFT_RIGHT );
			phone.waitForScene( 4 );
			}
		}


	@Test
	public void aGlyphWiderThanTheLineTakesALineOfItsOwn( )
		{
		BitmapFont font = new BitmapFont( ( short ) 12, new byte[] { 5, 3 }, ( byte ) 5, new char[] { 'w', ' ' } );
		// Each 'w' is wider than the 3-wide line, yet it is still placed, alone on its own line,
		// so "ww" gives two lines.
		assertArrayEquals( new String[] { "w", "w" }, font.wrapText( "ww".toCharArray( ), 3 ) );
		}


	@Test
	public void exitGameDestroysTheMidlet( ) throws Exception
		{
		Phone phone = Phone.startToMenu( );
		phone.choose( "exit game" );
		assertDestroyed( phone );
		}


	@Test
	public void rightSoftKeyInTheMenuDestroysTheMidlet( ) throws Exception
		{
		Phone phone = Phone.startToMenu( );
		phone.press( Phone.SOFT_RIGHT );
		assertDestroyed( phone );
		}


	/**
	 * Polls every 25 ms, up to 200 times (about 5 seconds), until the emulator's current MIDlet is
	 * no longer the one this Phone started.
	 */
	private static void assertDestroyed( Phone phone ) throws InterruptedException
		{
		for ( int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet( ) == phone.midlet; ++i ) Thread.sleep( 25 );
		assertNotSame( phone.midlet, MIDletBridge.getCurrentMIDlet( ) );
		}

	}
