/*
 * Drives the control panel that a new game opens, through the Phone harness. Each test starts a
 * fresh emulator, walks the menu to scene 5 with key presses, then reads game state back by
 * reflection from the GameData instance and the first scene. The tests cover the starting values,
 * buying in the shop tab, equipping and selling in the status tab, saving and continuing, and
 * restoring hp and pellets before a launch. Gold, hp and pellets are sometimes written directly so
 * a case can be reached without playing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ControlPanelTest
	{

	/**
	 * Returns once GameData's scene is 5, so the caller starts on the control panel with the new
	 * game's values in place.
	 */
	private static Phone newGame( ) throws Exception
		{
		Phone phone = Phone.startToMenu( );
		phone.choose( "new game" );
		phone.waitForScene( 5 );
		return phone;
		}


	/**
	 * Copies GameData.slots into ints so assertArrayEquals can compare it with literals. There is
	 * one row per item kind, helmets first, and each row holds owned item indexes in catalogue
	 * order, e.g. { 0, 1 } after the amber helmet is bought.
	 */
	private static int[][] slots( Phone phone ) throws Exception
		{
		byte[][] slots = ( byte[][] ) Phone.get( phone.data( ), "slots" );
		int[][] result = new int[ slots.length ][];
		for ( int i = 0; i < slots.length; ++i )
			{
			result[ i ] = new int[ slots[ i ].length ];
			for ( int j = 0; j < slots[ i ].length; ++j ) result[ i ][ j ] = slots[ i ][ j ];
			}
		return result;
		}


	/**
	 * Reads through Number, so byte, short and int fields all compare as ints.
	 */
	private static int get( Phone phone, String name ) throws Exception
		{
		return Phone.getInt( phone.data( ), name );
		}


	@Test
	public void newGameOpensTheControlPanelOnTheStartingState( ) throws Exception
		{
		Phone phone = newGame( );
		// Tab 2 is the status tab; the shop is one RIGHT away, the battle tab one LEFT.
		assertEquals( 2, Phone.getInt( phone.screen( ), "tab" ) );
		assertEquals( 2500, get( phone, "gold" ) );
		assertEquals( 200, get( phone, "health" ) );
		assertEquals( 200, get( phone, "maxHealth" ) );
		assertEquals( 50, get( phone, "pellets" ) );
		assertEquals( 50, get( phone, "maxPellets" ) );
		assertArrayEquals( new int[][] { { 0 }, { 0 }, { 0 }, { 0 } }, slots( phone ) );
		for ( String level : new String[] { "helmetLevel", "armorLevel", "bootLevel", "bombLevel" } ) assertEquals( 0, get( phone, level ) );
		}


	@Test
	public void shopSellsWhatIsAffordableAndNotOwned( ) throws Exception
		{
		Phone phone = newGame( );
		// The first DOWN selects item 0 of the shop list, the iron helmet every new game owns.
		phone.press( Phone.RIGHT, Phone.DOWN );
		assertEquals( 3, Phone.getInt( phone.screen( ), "tab" ) );

		// the iron helmet is owned
		phone.press( Phone.FIRE );
		assertEquals( "you have already bought this item.", phone.message( ) );
		phone.press( Phone.SOFT_LEFT );

		// the amber helmet costs all the gold
		phone.press( Phone.DOWN, Phone.FIRE );
		assertEquals( "are you sure to buy this item?", phone.message( ) );
		phone.press( Phone.SOFT_LEFT );
		assertEquals( "a new item is added.", phone.message( ) );
		assertEquals( 0, get( phone, "gold" ) );
		assertArrayEquals( new int[][] { { 0, 1 }, { 0 }, { 0 }, { 0 } }, slots( phone ) );
		phone.press( Phone.SOFT_LEFT );

		// the silver helmet is too dear
		phone.press( Phone.DOWN, Phone.FIRE );
		assertEquals( "not enough money to buy this item!", phone.message( ) );
		phone.press( Phone.SOFT_LEFT );
		assertEquals( 0, get( phone, "gold" ) );
		// Four starting items plus the amber helmet give a slot count of 5; the refused purchase
		// added nothing.
		assertEquals( 5, get( phone, "slotCount" ) );
		}


	@Test
	public void shopKeepsOwnedItemsInCatalogueOrder( ) throws Exception
		{
		Phone phone = newGame( );
		// 20000 gold covers both helmets, so the order of buying is the only thing under test.
		Phone.set( phone.data( ), "gold", 20000 );

		// the silver helmet, then the amber helmet before it
		phone.press( Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.SOFT_LEFT, Phone.SOFT_LEFT );
		phone.press( Phone.UP, Phone.FIRE, Phone.SOFT_LEFT, Phone.SOFT_LEFT );
		assertArrayEquals( new int[][] { { 0, 1, 2 }, { 0 }, { 0 }, { 0 } }, slots( phone ) );
		// Silver costs 6000 and amber 2500, leaving 11500. Index 1 still sits before index 2 in
		// the row, although it was bought second.
		assertEquals( 20000 - 6000 - 2500, get( phone, "gold" ) );
		}


	@Test
	public void statusEquipsAndSellsOwnedItems( ) throws Exception
		{
		Phone phone = newGame( );
		phone.press( Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.SOFT_LEFT, Phone.SOFT_LEFT );
		assertEquals( 0, get( phone, "gold" ) );

		// status: iron helmet, amber helmet, iron armor, ...
		phone.press( Phone.LEFT, Phone.DOWN );
		assertEquals( 2, Phone.getInt( phone.screen( ), "tab" ) );
		phone.press( Phone.FIRE );
		assertEquals( "cannot sell an equipped item!", phone.message( ) );
		phone.press( Phone.SOFT_LEFT );

		// equipping the amber helmet raises max hp
		phone.press( Phone.DOWN, Phone.SOFT_RIGHT );
		assertEquals( 1, get( phone, "helmetLevel" ) );
		assertEquals( 300, get( phone, "maxHealth" ) );
		assertEquals( 300, Phone.getInt( Phone.get( phone.screen( ), "statusEnemy" ), "maxHp" ) );

		// the iron helmet, no longer equipped, sells for half its price
		phone.press( Phone.UP, Phone.FIRE );
		assertEquals( "are you sure to sell this item?", phone.message( ) );
		phone.press( Phone.SOFT_LEFT );
		assertEquals( "the item is sold.", phone.message( ) );
		// From 0 gold the sale brings 500; the iron helmet's index 0 leaves the row, so only { 1 }
		// remains.
		assertEquals( 500, get( phone, "gold" ) );
		assertArrayEquals( new int[][] { { 1 }, { 0 }, { 0 }, { 0 } }, slots( phone ) );
		}


	@Test
	public void savedGameIsOfferedAsContinueAndRestored( ) throws Exception
		{
		Phone phone = newGame( );

		// save, then spend the gold unsaved
		phone.press( Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.FIRE );
		assertTrue( phone.message( ).startsWith( "are you sure you want to save?" ) );
		phone.press( Phone.SOFT_LEFT );
		assertEquals( "the game is saved.", phone.message( ) );
		// Closes the notice, then moves LEFT to the shop and buys the amber helmet, spending all
		// the gold after the save.
		phone.press( Phone.SOFT_LEFT, Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.SOFT_LEFT, Phone.SOFT_LEFT );
		assertEquals( 0, get( phone, "gold" ) );

		// back to title
		phone.press( Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.FIRE );
		assertTrue( phone.message( ).startsWith( "this game is not saved." ) );
		phone.press( Phone.SOFT_LEFT );
		phone.waitForScene( 4 );
		// The existing save makes the menu offer and select "continue".
		assertEquals( "continue", phone.menuItem( ) );

		phone.press( Phone.FIRE );
		phone.waitForScene( 5 );
		// The restored values are those at the save: 2500 gold and no amber helmet.
		assertEquals( 2500, get( phone, "gold" ) );
		assertArrayEquals( new int[][] { { 0 }, { 0 }, { 0 }, { 0 } }, slots( phone ) );
		assertEquals( true, Phone.get( phone.data( ), "saved" ) );
		}


	@Test
	public void battleTabSellsRestoringAndLaunchesTheBriefing( ) throws Exception
		{
		Phone phone = newGame( );
		// Below the maximums (200 hp, 50 pellets), so each restore has something to buy.
		Phone.set( phone.data( ), "health", 150 );
		Phone.set( phone.data( ), "pellets", 20 );

		phone.press( Phone.LEFT, Phone.DOWN );
		assertEquals( 1, Phone.getInt( phone.screen( ), "tab" ) );

		// a locked stage can't be chosen
		phone.press( Phone.DOWN, Phone.FIRE );
		assertEquals( 1, Phone.getInt( phone.screen( ), "dialogType" ) );
		phone.press( Phone.UP, Phone.FIRE );
		assertEquals( "do you want to restore hp?", phone.message( ) );
		phone.press( Phone.SOFT_LEFT );
		// 50 missing hp cost $50, one gold per point.
		assertEquals( "$50 is paid.", phone.message( ) );
		assertEquals( 200, get( phone, "health" ) );
		phone.press( Phone.SOFT_LEFT );
		assertEquals( "do you want to restore pellet?", phone.message( ) );

		// short of gold, what is left is paid
		Phone.set( phone.data( ), "gold", 10 );
		phone.press( Phone.SOFT_LEFT );
		// 30 pellets are missing but only 10 gold is left, so 10 gold buys 10 pellets (20 to 30)
		// and gold ends at 0.
		assertEquals( "$10 is paid.", phone.message( ) );
		assertEquals( 30, get( phone, "pellets" ) );
		assertEquals( 0, get( phone, "gold" ) );

		phone.press( Phone.SOFT_LEFT );
		assertEquals( "launch?", phone.message( ) );
		phone.press( Phone.SOFT_LEFT );
		// Accepting the launch goes to scene 13, the briefing.
		phone.waitForScene( 13 );
		assertEquals( "blitz!", Phone.get( phone.screen( ), "menuTitle" ) );
		}

	}
