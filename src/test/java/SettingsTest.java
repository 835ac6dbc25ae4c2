/*
 * Checks that the three settings survive a restart: sound off, vibration on and the radical
 * keypad, each set in its own scene (7, 8, 9) and left with SOFT_LEFT then SOFT_RIGHT. The restart
 * keeps the record stores, so the new MIDlet reads the settings back. The test then checks their
 * effect: no title sound object, and '2' and '9' moving between panel tabs.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest
	{

	@Test
	public void soundVibrationAndKeyControlAreKeptAndReadBackAtStart( ) throws Exception
		{
		Phone phone = Phone.startToMenu( );
		phone.choose( "settings" );
		phone.waitForScene( 6 );

		// sound off
		phone.press( Phone.FIRE );
		phone.waitForScene( 7 );
		phone.press( Phone.SOFT_LEFT, Phone.SOFT_RIGHT );
		phone.waitForScene( 6 );

		// vibration on
		phone.press( Phone.DOWN, Phone.FIRE );
		phone.waitForScene( 8 );
		phone.press( Phone.SOFT_LEFT, Phone.SOFT_RIGHT );
		phone.waitForScene( 6 );

		// radical keypad
		phone.press( Phone.DOWN, Phone.FIRE );
		phone.waitForScene( 9 );
		phone.press( Phone.SOFT_LEFT, Phone.SOFT_RIGHT );
		phone.waitForScene( 6 );
		phone.press( Phone.SOFT_RIGHT );
		phone.waitForScene( 4 );

		// Returns a new Phone; the old one still refers to the MIDlet before the restart.
		phone = phone.restart( );
		phone.waitForScene( 1 );
		Class<?> sounds = phone.gameClass( "SoundManager" );
		assertEquals( false, Phone.get( sounds, "soundEnabled" ) );
		assertEquals( true, Phone.get( sounds, "vibrationEnabled" ) );
		assertEquals( 1, Phone.getInt( phone.data( ), "keypadMode" ) );

		// the menu is silent, and with the radical keypad '2' acts as left and '9' as right
		phone.waitForScene( 2 );
		phone.press( Phone.FIRE );
		phone.waitForScene( 4 );
		assertNull( ( ( Object[] ) Phone.get( sounds, "sounds" ) )[ 0 ] );
		phone.choose( "new game" );
		phone.waitForScene( 5 );
		phone.press( '2' );
		assertEquals( 1, Phone.getInt( phone.screen( ), "tab" ) );
		phone.press( '9' );
		assertEquals( 2, Phone.getInt( phone.screen( ), "tab" ) );
		}

	}
