/*
 * Plays stages through key presses. Each test unlocks a stage by writing GameData.unlockedStage,
 * launches it from the battle tab and briefing, then waits for scene 3. The player and sprites are
 * read from the scene, and some fields are written to shorten play. '4' and '6' step left and
 * right, '7' and '9' slash, '1' jumps, FIRE shoots and RIGHT walks. Most checks poll until a
 * condition holds, so they follow the game's own timing.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StageTest
	{

	/** a new game, stage unlocked through the battle tab's rule, launched through the briefing */
	private static Phone launch( int stage ) throws Exception
		{
		Phone phone = Phone.startToMenu( );
		phone.choose( "new game" );
		phone.waitForScene( 5 );
		Phone.set( phone.data( ), "unlockedStage", stage );
		// From status, LEFT opens the battle tab, DOWN and FIRE pick the stage, two SOFT_RIGHTs
		// refuse restoring hp and pellets, and SOFT_LEFT accepts the launch.
		phone.press( Phone.LEFT, Phone.DOWN, Phone.FIRE, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_LEFT );
		phone.waitForScene( 13 );
		phone.press( Phone.FIRE );
		phone.waitForScene( 3 );
		return phone;
		}


	private static Object player( Phone phone ) throws Exception
		{
		return Phone.get( phone.screen( ), "player" );
		}


	private static int get( Object owner, String name ) throws Exception
		{
		return Phone.getInt( owner, name );
		}


	/** the first enemy of that kind on the stage, or null */
	private static Object enemy( Phone phone, int kind ) throws Exception
		{
		for ( Object e : ( Vector<?> ) Phone.get( phone.screen( ), "sprites" ) ) if ( get( e, "kind" ) == kind ) return e;
		return null;
		}


	private static Vector<?> list( Phone phone, String name ) throws Exception
		{
		return ( Vector<?> ) Phone.get( phone.screen( ), name );
		}


	@Test
	public void playingAStageMovesJumpsShootsSlashesAndPicksUpDrops( ) throws Exception
		{
		Phone phone = launch( 0 );
		Object player = player( phone );
		// Stage 0 has 16 column tops.
		assertEquals( 16, ( ( int[] ) Phone.get( phone.screen( ), "columnTops" ) ).length );

		// jump and land
		phone.press( '1' );
		// Jumping sets state 3; the tests take state 1 as back on the ground.
		assertEquals( 3, get( player, "state" ) );
		phone.waitUntil( ( ) -> get( player, "state" ) == 1 );

		// column 8 brings a mine: moving right scrolls the view to it, and it blows up on the player
		Object mine = enemy( phone, 7 );
		// State 5 is what the tests wait for as an enemy's end: here the mine blowing up, and
		// later the soldier and the bosses.
		phone.holdUntil( Phone.RIGHT, ( ) -> get( mine, "state" ) == 5 );
		assertTrue( get( phone.screen( ), "scrollX" ) < 0 );
		assertTrue( get( player, "hp" ) < 200 );

		// column 10 brought a soldier: shots spend pellets, a pellet each, and fly until one hits
		Object soldier = enemy( phone, 1 );
		// A one-element array, so the lambda can count presses.
		int[] shots = { 0 };
		phone.waitUntil( ( ) ->
			{
			phone.press( get( soldier, "x" ) < get( player, "x" ) ? '4' : '6', Phone.FIRE );
			++shots[ 0 ];
			return get( soldier, "hp" ) < 10;
			} );
		int pellets = get( player, "pellets" );
		// Each round presses FIRE once and spends at most one pellet, so pellets lie between 50
		// minus the rounds and 49.
		assertTrue( pellets < 50 && pellets >= 50 - shots[ 0 ] );

		// slash it down
		phone.waitUntil( ( ) ->
			{
			boolean left = get( soldier, "x" ) < get( player, "x" );
			// Closes in first whenever the soldier is more than 30 away, then slashes toward it.
			if ( Math.abs( get( soldier, "x" ) - get( player, "x" ) ) > 30 ) phone.press( left ? '4' : '6' );
			phone.press( left ? '7' : '9' );
			return get( soldier, "state" ) == 5;
			} );

		// its drop falls and is picked up: coins, hp or pellets
		phone.waitUntil( ( ) ->
			{
			Vector<?> items = list( phone, "items" );
			if ( !items.isEmpty( ) ) phone.press( get( items.elementAt( 0 ), "x" ) < get( player, "x" ) ? '4' : '6' );
			return items.isEmpty( );
			} );
		assertTrue( ( ( String ) Phone.get( player, "text" ) ).matches( "\\d+ coins|hp|pellet" ) );
		}


	@Test
	public void checkpointOpensTheControlPanelAndTheStageResumes( ) throws Exception
		{
		Phone phone = launch( 0 );
		// One shot, so the pellets go from 50 to 49 and the checkpoint must carry that value
		// across.
		phone.press( Phone.FIRE );

		// away from the checkpoint '0' does nothing
		phone.press( '0' );
		assertEquals( 3, phone.scene( ) );

		phone.holdUntil( Phone.RIGHT, ( ) -> get( phone.screen( ), "scrollX" ) <= -20 );
		int scrollX = get( phone.screen( ), "scrollX" );
		phone.waitUntil( ( ) -> get( player( phone ), "state" ) == 1 );

		phone.press( '0' );
		phone.waitForScene( 5 );
		assertEquals( "checkpoint is shown", true, Phone.get( phone.data( ), "stageInProgress" ) );
		assertEquals( 49, get( phone.data( ), "pellets" ) );

		// there is no saving at a checkpoint: the save tab is passed over
		phone.press( Phone.RIGHT, Phone.RIGHT );
		// The save tab is skipped, so two RIGHTs from tab 2 end on tab 1.
		assertEquals( 1, Phone.getInt( phone.screen( ), "tab" ) );

		// battle tab, refuse the restoring, launch
		phone.press( Phone.DOWN, Phone.FIRE, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_LEFT );
		phone.waitForScene( 3 );
		// The stage resumes at the scroll and pellet count it had at the checkpoint.
		assertEquals( scrollX, get( phone.screen( ), "scrollX" ) );
		assertEquals( 49, get( player( phone ), "pellets" ) );
		}


	@Test
	public void theRightKeyTurnsThePlayerAsHeFalls( ) throws Exception
		{
		Phone phone = launch( 0 );
		Object player = player( phone );
		phone.press( '4' );
		phone.waitUntil( ( ) -> get( player, "state" ) == 1 );
		assertEquals( -1, get( player, "facing" ) );

		// lifted off the ground, he falls
		synchronized ( phone.engine( ) )
			{
			Phone.set( player, "y", get( player, "y" ) - 200 );
			Phone.set( player, "state", ( byte ) 4 );
			}
		phone.press( '6' );
		assertEquals( 4, get( player, "state" ) );
		assertEquals( 1, get( player, "facing" ) );
		}


	@SuppressWarnings( "unchecked" )
	@Test
	public void theStageGoesOnWhenAnItemIsPickedUpAsItRunsOut( ) throws Exception
		{
		Phone phone = launch( 0 );
		Object player = player( phone );
		// A kind-2 Bomb acts as an item here. Placed 10 to the right of and below the player with
		// age 329, it is picked up as it nears its end, and the text shows "hp".
		Object item = phone.gameClass( "Bomb" ).getConstructor( byte.class, int.class, int.class ).newInstance( ( byte ) 2, get( player, "x" ) + 10, get( player, "y" ) + 10 );
		Phone.set( item, "age", 329 );
		( ( Vector<Object> ) list( phone, "items" ) ).addElement( item );
		phone.waitUntil( ( ) -> list( phone, "items" ).isEmpty( ) );
		assertEquals( "hp", Phone.get( player, "text" ) );

		phone.holdUntil( Phone.RIGHT, ( ) -> get( phone.screen( ), "scrollX" ) < 0 );
		}


	/** walks to the map's end, waits for the boss to come in and shoots it down */
	private static void defeatBoss( Phone phone, int kind ) throws Exception
		{
		phone.holdUntil( Phone.RIGHT, ( ) -> enemy( phone, kind ) != null );
		Object boss = enemy( phone, kind );
		phone.waitUntil( ( ) -> !( Boolean ) Phone.get( phone.screen( ), "bossIntro" ) );
		// The sprites vector holds exactly two entries once the intro ends.
		assertEquals( 1, list( phone, "sprites" ).size( ) - 1 );

		// With hp 1, the first hit that lands ends the boss.
		Phone.set( boss, "hp", 1 );
		phone.waitUntil( ( ) ->
			{
			phone.press( Phone.FIRE );
			return get( boss, "state" ) == 5;
			} );
		// Phase 3 follows the boss's end; losing leads to phase 4 instead.
		phone.waitUntil( ( ) -> get( phone.screen( ), "phase" ) == 3 );
		}


	@Test
	public void clearingAStageAddsTheCoinsAndUnlocksTheNext( ) throws Exception
		{
		Phone phone = launch( 0 );
		defeatBoss( phone, 9 );
		int coins = get( player( phone ), "coins" );

		phone.press( Phone.FIRE );
		phone.waitForScene( 5 );
		// The stage's coins are added to the 2500 starting gold, and stage 1 is unlocked.
		assertEquals( 2500 + coins, get( phone.data( ), "gold" ) );
		assertEquals( 1, get( phone.data( ), "unlockedStage" ) );
		}


	@Test
	public void clearingTheLastStageShowsTheEnding( ) throws Exception
		{
		Phone phone = launch( 4 );
		assertEquals( 4, get( phone.data( ), "stage" ) );

		// strong enough to get through the last stage's soldiers
		Phone.set( player( phone ), "maxHp", 100000 );
		Phone.set( player( phone ), "hp", 100000 );
		defeatBoss( phone, 13 );

		phone.press( Phone.FIRE );
		phone.waitForScene( 14 );
		assertTrue( phone.message( ).endsWith( "the end" ) );
		phone.press( Phone.FIRE );
		phone.waitForScene( 5 );
		}


	@Test
	public void runningOutOfHpEndsTheGame( ) throws Exception
		{
		Phone phone = launch( 0 );
		Phone.set( player( phone ), "hp", 1 );
		phone.holdUntil( Phone.RIGHT, ( ) -> get( phone.screen( ), "phase" ) == 4 );

		phone.press( Phone.FIRE );
		phone.waitForScene( 4 );
		// Nothing was saved, so the menu selects "new game" rather than "continue".
		assertEquals( "new game", phone.menuItem( ) );
		}


	@Test
	public void hidingTheCanvasPausesToTheMenuAndResumeReturns( ) throws Exception
		{
		Phone phone = launch( 0 );
		phone.holdUntil( Phone.RIGHT, ( ) -> get( phone.screen( ), "scrollX" ) <= -30 );
		int scrollX = get( phone.screen( ), "scrollX" );
		Object player = player( phone );

		Display display = Display.getDisplay( phone.midlet );
		Displayable canvas = display.getCurrent( );
		// Showing another Displayable hides the canvas, and the game goes to the menu (scene 4)
		// with "resume" selected.
		display.setCurrent( new Form( "call" ) );
		phone.waitForScene( 4 );
		display.setCurrent( canvas );
		assertEquals( "resume", phone.menuItem( ) );

		phone.press( Phone.FIRE );
		phone.waitForScene( 3 );
		// Resume keeps the same player object and scroll, so the stage was paused rather than
		// restarted.
		assertSame( player, player( phone ) );
		assertEquals( scrollX, get( phone.screen( ), "scrollX" ) );
		}

	}
