/**
 * Central repository for all persistent game data, configuration values,
 * fonts, and save/load routines.
 */
public final class GameData
	{
	
	/** font with digits and a few letters */
	private static final byte[] glyphWidthsA = { 4, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4, 12, 6, 7, 7, 7, 7, 7, 7, 7, 7, 6, 7, 7 };
	/**
	 * Holds 27 entries, as many as glyphWidthsA; the two arrays go to the font together, so they
	 * must stay the same length.
	 */
	private static final char[] glyphCharsA = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '/', 'h', 'p', ':', '>', '$', 's', 't', 'o', 'r', 'e', 'a', 'v', 'b', 'l', 'u', ' ' };
	public static final BitmapFont fontSmall = new BitmapFont( ( short ) 11, glyphWidthsA, ( byte ) 8, glyphCharsA );
	
	/** font (a-z, 0-9 and punctuation) */
	private static final byte[] glyphWidthsB = { 4, 4, 4, 4, 4, 4, 4, 4, 3, 4, 4, 4, 5, 4, 4, 4, 4, 4, 4, 3, 4, 4, 5, 4, 4, 4, 4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 2, 1, 1, 3, 1, 4, 1, 5, 5, 4, 5, 5, 2, 2, 4 };
	/**
	 * Same length rule: 51 entries, as in glyphWidthsB.
	 */
	private static final char[] glyphCharsB = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ',', ':', '.', '"', '\'', '?', '!', '/', '+', '-', '#', '*', '(', ')', ' ' };
	public static final BitmapFont fontMedium = new BitmapFont( ( short ) 12, glyphWidthsB, ( byte ) 5, glyphCharsB );

	/** font (a-z, 0-9, punctuation and category letters) */
	private static final byte[] glyphWidthsC = { 4, 4, 4, 4, 4, 4, 4, 4, 3, 4, 4, 4, 5, 4, 4, 4, 4, 4, 4, 3, 4, 4, 5, 4, 4, 4, 4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 2, 1, 1, 3, 4, 1, 3, 5, 6, 6, 5, 5, 2, 2, 4, 4, 4 };
	/**
	 * Same length rule: 53 entries, as in glyphWidthsC.
	 */
	private static final char[] glyphCharsC = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ',', ':', '.', '"', '?', '!', '-', '/', 'B', 'L', 'H', 'U', '(', ')', 'E', '$', ' ' };
	public static final BitmapFont fontLarge = new BitmapFont( ( short ) 13, glyphWidthsC, ( byte ) 5, glyphCharsC );

	
	/** blinking tiles, drawn as the slot values */
	public static final byte[] blinkingTiles = new byte[] { 4, 1, 3 };
	
	/** slot values */
	public static final byte[] blinkedTiles = new byte[] { -1, 26, 2 };

	
	/** helmet details */
	public static final String[] helmetNames = new String[] { "iron helmet", "amber helmet", "silver helmet", "bronze helmet", "royal helmet" };
	/**
	 * Indexed by helmet level like helmetNames; setLevel sets max health to 200 plus the bonus, so
	 * the royal helmet gives 1400.
	 */
	public static final int[] helmetPrices = new int[] { 1000, 2500, 6000, 9000, 18000 };
	public static final int[] helmetBonuses = new int[] { 0, 100, 300, 600, 1200 };

	
	/** armor details */
	public static final String[] armorNames = new String[] { "iron armor", "amber armor", "bronze armor", "silver armor", "royal armor" };
	public static final int[] armorPrices = new int[] { 1000, 2000, 5500, 8500, 12000 };
	/**
	 * Armor bonuses add to a base of 50 max pellets in setLevel.
	 */
	public static final int[] armorBonuses = new int[] { 0, 50, 100, 150, 250 };
	
	
	/** boot details */
	public static final String[] bootNames = new String[] { "steel boot", "silver boot", "lion boot", "saint boot" };
	public static final int[] bootPrices = new int[] { 1000, 2000, 4000, 6000 };
	/**
	 * Boot bonuses add to a base boot power of 1.
	 */
	public static final int[] bootBonuses = new int[] { 0, 1, 2, 3 };

	/** bomb details */
	public static final String[] bombNames = new String[] { "storm bomb", "blitz bomb", "pinfire bomb", "shine missile" };
	public static final int[] bombPrices = new int[] { 1000, 3000, 6000, 10000 };
	/**
	 * Bomb bonuses add to a base bomb power of 2.
	 */
	public static final int[] bombBonuses = new int[] { 0, 4, 6, 10 };

	/** category codes */
	public static final char[] slotCodes = new char[] { 'H', 'B', 'L', 'U' };
	/**
	 * Groups run helmet, armor, boot, bomb, the same order as slots and the group numbers in
	 * setLevel; the shop lists all groups back to back.
	 */
	public static final String[][] itemNames = new String[][] { helmetNames, armorNames, bootNames, bombNames };
	public static final int[][] itemPrices = new int[][] { helmetPrices, armorPrices, bootPrices, bombPrices };
	public static final int[][] itemBonuses = new int[][] { helmetBonuses, armorBonuses, bootBonuses, bombBonuses };
	/**
	 * 5 + 5 + 4 + 4 = 18 catalog entries.
	 */
	public static final int itemCount = helmetNames.length + armorNames.length + bootNames.length + bombNames.length;
		
	/** level details */
	public static final String[] levelTitles = new String[] { "blitz!", "last black eagle", "borderline", "terror at the pole", "the morgan" };
	public static final String[] levelTexts = new String[] { "leo, with his a.i. robot, winger initially meets ken, the general of the mia empire and his dummy morgan, the dangerous a.i. robot...", "leo is shocked to find himself with \"inherit tact\" and he substantializes the legend of wireless buster, getting an upper hand. the strong rim chariot now approaches. leo, destroy it!", "with leo's effort, mia army is defeated and retreats to the northern border. they arrange the powerful armed aircrafts for the battle...", "leo flips into the mia base of a.i. engineering secretly. see how he can destroy the control panel...", "the exhausted leo encounters the challenge of ken again. the morgan he drives is evloved to be perfect..." };
	
	
	/** store to persist game state to */
	public static String stateStoreName = "ecap", settingsStoreName = "ecas";
	
	
	public byte scene, previousScene;
	public String[] messages;
	
	public int stage;
	
	
	/** a stage is under way and can be resumed */
	public boolean stageInProgress;
	
	
	/** blink phase, 1 or -1, flipped every stage tick */
	public int blink = 1;
	
	
	/** saved */
	public boolean saved;
	
	
	/** key mapping mode, persisted in the settings store */
	public int keypadMode;
	
	
	/** key code conversion used when keypadMode is 1 */
	private static final int[] keyCodes = new int[] { -6, -7, -5, -1, -2, -3, -4, '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#' };
	/**
	 * Parallel to keyCodes: in mode 1, keyCodes[j] becomes keyTargets[j], so '2' becomes '4' and
	 * '9' becomes '6', while the negative codes map to themselves.
	 */
	private static final int[] keyTargets = new int[] { -6, -7, -5, -1, -2, -3, -4, '1', '4', '7', '0', '0', '0', '0', '9', '6', '5', '3', '5' };
	
	
	/** equipped items and owned slots */
	public byte helmetLevel;
	public byte armorLevel;
	public byte bootLevel;
	public byte bombLevel;
	/**
	 * Owned levels per group, in the same group order as itemNames; buyItem keeps each group in
	 * ascending order, and slotCount holds the total across groups.
	 */
	public byte[][] slots;
	public int slotCount;
	
	/** props */
	public int gold;
	public int health, maxHealth;
	public int pellets, maxPellets;
	public int bootPower, bombPower;
	public int unlockedStage;

	
	/** instance */
	private static GameData instance;
	
	
	static
		{
		fontSmall.setSpacing( 1 );
		fontMedium.setSpacing( -1 );
		fontLarge.setSpacing( -1 );
		}
		
	
	/**
	 * Reads the key mapping mode from record 1 of the settings store; a missing store is first
	 * created with a zero record, so a first run reads mode 0.
	 */
	private GameData( )
		{
		// load settings from store
		if ( !RecordStoreUtil.recordStoreExists( settingsStoreName ) )
			{
			RecordStoreUtil.createRecordStore( settingsStoreName );
			RecordStoreUtil.appendRecord( settingsStoreName, RecordStoreUtil.intToBytes( 0 ) );
			}
			
		byte[] bytes = RecordStoreUtil.readRecord( settingsStoreName, 1 );
		keypadMode = RecordStoreUtil.bytesToInt( bytes[ 0 ], bytes[ 1 ], bytes[ 2 ], bytes[ 3 ] );
		}
		

	public final void setKeypadMode( int mode )
		{
		keypadMode = mode;
		
		// save keypad mode
		RecordStoreUtil.writeRecord( settingsStoreName, 1, RecordStoreUtil.intToBytes( keypadMode ) );
		}
		

	public final static GameData getInstance( )
		{
		// Creates the one shared instance on first call, which also loads the settings store.
		if ( instance == null ) instance = new GameData( );
		return instance;
		}
		
		
	/**
	 * Starting profile: each group owns only level 0, which is also equipped, and the totals equal
	 * the bases that setLevel adds bonuses to (200 health, 50 pellets, power 1 and 2).
	 */
	public final void resetState( )
		{
		// equipment
		helmetLevel = 0; armorLevel = 0; bootLevel = 0; bombLevel = 0;		
		
		// slots
		slots = new byte[][] { { 0 }, { 0 }, { 0 }, { 0 } };
		// Four groups of one item each, so the group count equals the item count here.
		slotCount = slots.length;
		
		
		// props
		gold = 2500;
		health = 200; maxHealth = 200;
		pellets = 50; maxPellets = 50;
		bootPower = 1;
		bombPower = 2;
		unlockedStage = 0;
		
		// not saved yet
		saved = false;
		}

		
	/**
	 * Writes sixteen records in a fixed order that loadState reads back by record id: 1 to 4 the
	 * equipped levels, 5 to 8 the slot groups, 9 to 16 the props.
	 */
	public final void saveState( )
		{
		// create store if it doesn't exist
		if ( !RecordStoreUtil.recordStoreExists( stateStoreName ) )
			{
			// A new store gets 16 placeholder records so that ids 1 to 16 exist for writeRecord to
			// overwrite.
			RecordStoreUtil.createRecordStore( stateStoreName );
			
			// create initial records
			for ( int i = 0; i < 16; ++i ) RecordStoreUtil.appendRecord( stateStoreName, RecordStoreUtil.intToBytes( 0 ) );
			}
				
		// equipment
		RecordStoreUtil.writeRecord( stateStoreName, 1, RecordStoreUtil.intToBytes( helmetLevel ) );
		RecordStoreUtil.writeRecord( stateStoreName, 2, RecordStoreUtil.intToBytes( armorLevel ) );
		RecordStoreUtil.writeRecord( stateStoreName, 3, RecordStoreUtil.intToBytes( bootLevel ) );
		RecordStoreUtil.writeRecord( stateStoreName, 4, RecordStoreUtil.intToBytes( bombLevel ) );
		
		// slots
		RecordStoreUtil.writeRecord( stateStoreName, 5, expandBytes( slots[ 0 ] ) );
		RecordStoreUtil.writeRecord( stateStoreName, 6, expandBytes( slots[ 1 ] ) );
		RecordStoreUtil.writeRecord( stateStoreName, 7, expandBytes( slots[ 2 ] ) );
		RecordStoreUtil.writeRecord( stateStoreName, 8, expandBytes( slots[ 3 ] ) );
		
		// props
		RecordStoreUtil.writeRecord( stateStoreName, 9, RecordStoreUtil.intToBytes( gold ) );
		RecordStoreUtil.writeRecord( stateStoreName, 10, RecordStoreUtil.intToBytes( health ) );
		RecordStoreUtil.writeRecord( stateStoreName, 11, RecordStoreUtil.intToBytes( maxHealth ) );
		RecordStoreUtil.writeRecord( stateStoreName, 12, RecordStoreUtil.intToBytes( pellets ) );
		RecordStoreUtil.writeRecord( stateStoreName, 13, RecordStoreUtil.intToBytes( maxPellets ) );
		RecordStoreUtil.writeRecord( stateStoreName, 14, RecordStoreUtil.intToBytes( bootPower ) );
		RecordStoreUtil.writeRecord( stateStoreName, 15, RecordStoreUtil.intToBytes( bombPower ) );
		RecordStoreUtil.writeRecord( stateStoreName, 16, RecordStoreUtil.intToBytes( unlockedStage ) );
		
		// saved
		saved = true;
		}
		
	
	/**
	 * Packs each value as the four bytes from intToBytes, so a three-item group yields a 12-byte
	 * record; loadState reverses this by reading length / 4 values.
	 */
	private final byte[] expandBytes( byte[] src )
		{
		byte[] temp = new byte[ 4 * src.length ];
		int op = 0;
		for ( int i = 0, j; i < src.length; ++i )
			{
			j = op;
			op += 4;
			byte[] bytes = RecordStoreUtil.intToBytes( src[ i ] );
			temp[ j ] = bytes[ 0 ];
			temp[ j + 1 ] = bytes[ 1 ];
			temp[ j + 2 ] = bytes[ 2 ];
			temp[ j + 3 ] = bytes[ 3 ];
			}
			
		return temp;
		}


	/**
	 * Reads the records saveState wrote, so the state store must already exist with all 16
	 * records.
	 */
	public final void loadState( )
		{
		// equipment
		byte[] bytes;
		bytes = RecordStoreUtil.readRecord( stateStoreName, 1 );
		helmetLevel = ( byte ) RecordStoreUtil.bytesToInt( bytes[ 0 ], bytes[ 1 ], bytes[ 2 ], bytes[ 3 ] );
		bytes = RecordStoreUtil.readRecord( stateStoreName, 2 );
		armorLevel = ( byte ) RecordStoreUtil.bytesToInt( bytes[ 0 ], bytes[ 1 ], bytes[ 2 ], bytes[ 3 ] );
		bytes = RecordStoreUtil.readRecord( stateStoreName, 3 );
		bootLevel = ( byte ) RecordStoreUtil.bytesToInt( bytes[ 0 ], bytes[ 1 ], bytes[ 2 ], bytes[ 3 ] );
		bytes = RecordStoreUtil.readRecord( stateStoreName, 4 );
		bombLevel = ( byte ) RecordStoreUtil.bytesToInt( bytes[ 0 ], bytes[ 1 ], bytes[ 2 ], bytes[ 3 ] );
		
		// read slots
		byte[] slot1, slot2, slot3, slot4;
		
		// Each slot record holds length >> 2 values of 4 bytes each: a 12-byte record gives 3
		// levels.
		bytes = RecordStoreUtil.readRecord( stateStoreName, 5 ); int j = 0; slot1 = new byte[ bytes.length >> 2 ];
		for ( int i = 0; i < slot1.length; ++i )
			{
			slot1[ i ] = ( byte ) RecordStoreUtil.bytesToInt( bytes[ j ], bytes[ j + 1 ], bytes[ j + 2 ], bytes[ j + 3 ] );
			j += 4;
			}
		
		bytes = RecordStoreUtil.readRecord( stateStoreName, 6 ); j = 0; slot2 = new byte[ bytes.length >> 2 ];
		for ( int i = 0; i < slot2.length; ++i )
			{
			slot2[ i ] = ( byte ) RecordStoreUtil.bytesToInt( bytes[ j ], bytes[ j + 1 ], bytes[ j + 2 ], bytes[ j + 3 ] );
			j += 4;
			}
		
		bytes = RecordStoreUtil.readRecord( stateStoreName, 7 ); j = 0; slot3 = new byte[ bytes.length >> 2 ];
		for ( int i = 0; i < slot3.length; ++i )
			{
			slot3[ i ] = ( byte ) RecordStoreUtil.bytesToInt( bytes[ j ], bytes[ j + 1 ], bytes[ j + 2 ], bytes[ j + 3 ] );
			j += 4;
			}
		
		bytes = RecordStoreUtil.readRecord( stateStoreName, 8 ); j = 0; slot4 = new byte[ bytes.length >> 2 ];
		for ( int i = 0; i < slot4.length; ++i )
			{
			slot4[ i ] = ( byte ) RecordStoreUtil.bytesToInt( bytes[ j ], bytes[ j + 1 ], bytes[ j + 2 ], bytes[ j + 3 ] );
			j += 4;
			}
			
		slots = new byte[][] { slot1, slot2, slot3, slot4 };
		
        // slotCount is not stored but recomputed from the loaded groups.
        slotCount = slot1.length + slot2.length + slot3.length + slot4.length;

		// props
		bytes = RecordStoreUtil.readRecord( stateStoreName, 9 );
		gold = RecordStoreUtil.bytesToInt( bytes[ 0 ], bytes[ 1 ], bytes[ 2 ], bytes[ 3 ] );
		bytes = RecordStoreUtil.readRecord( stateStoreName, 10 );
		health = RecordStoreUtil.bytesToInt( bytes[ 0 ], bytes[ 1 ], bytes[ 2 ], bytes[ 3 ] );
		bytes = RecordStoreUtil.readRecord( stateStoreName, 11 );
		maxHealth = RecordStoreUtil.bytesToInt( bytes[ 0 ], bytes[ 1 ], bytes[ 2 ], bytes[ 3 ] );
		bytes = RecordStoreUtil.readRecord( stateStoreName, 12 );
		pellets = RecordStoreUtil.bytesToInt( bytes[ 0 ], bytes[ 1 ], bytes[ 2 ], bytes[ 3 ] );
		bytes = RecordStoreUtil.readRecord( stateStoreName, 13 );
		maxPellets = RecordStoreUtil.bytesToInt( bytes[ 0 ], bytes[ 1 ], bytes[ 2 ], bytes[ 3 ] );
		bytes = RecordStoreUtil.readRecord( stateStoreName, 14 );
		bootPower = RecordStoreUtil.bytesToInt( bytes[ 0 ], bytes[ 1 ], bytes[ 2 ], bytes[ 3 ] );
		bytes = RecordStoreUtil.readRecord( stateStoreName, 15 );
		bombPower = RecordStoreUtil.bytesToInt( bytes[ 0 ], bytes[ 1 ], bytes[ 2 ], bytes[ 3 ] );
		bytes = RecordStoreUtil.readRecord( stateStoreName, 16 );
		unlockedStage = RecordStoreUtil.bytesToInt( bytes[ 0 ], bytes[ 1 ], bytes[ 2 ], bytes[ 3 ] );
			
		// saved
		saved = true;
		}
		
		
	/**
	 * Walks the tab's groups in order, counting entries, and returns the group that holds the
	 * index-th entry of the flattened list, or -1 if index is past the end. The break leaves only
	 * the inner loop, but no later entry can match because k has already passed index. In the shop
	 * tab, index 6 gives group 1, since helmets take 0 to 4.
	 */
	public final byte findGroup( byte tab, int index )
		{
		byte group = -1;		
		int k = 0;
		Object[][] items = getItemTable( tab ); 
		for ( byte j = 0; j < items.length; ++j )
			{
			for ( byte i = 0; i < items[ j ].length; ++i )
				if ( k++ == index )
					{
					group = j;
					break;
					}
			}
		
		return group;
		}
		
	
	/**
	 * Subtracts the sizes of earlier groups to get the position within the group. In the shop tab
	 * that position is the level itself; otherwise the level is looked up in the owned slots. Shop
	 * index 6 gives k = 5 and level 1, the amber armor.
	 */
	public final byte getItemIndex( byte tab, byte group, int index )
		{
	 	// count the items in the groups before this one
		int k = 0;
		Object[][] items = getItemTable( tab );
		for ( byte j = 0; j < group; ++j ) k += items[ j ].length;
		
		return ( tab == 3 ? ( byte ) ( index - k ) : slots[ group ][ index - k ] );
		}


	private final Object[][] getItemTable( byte tab )		
		{
		Object[][] items;
		
		// the shop tab (3) lists the full item catalog
		if ( tab == 3 )
			{
			items = itemNames;
			}
			
		// the status tab lists the owned items
		else
			{
			// Any tab other than 3 gets empty arrays shaped like the slot groups, so callers count
			// owned items, not catalog ones.
			items = new Object[ slots.length ][];
			for ( int j = 0; j < items.length; ++j ) items[ j ] = new Object[ slots[ j ].length ];
			}
		
		return items;
		}
	
	
	/**
	 * Copies the group into an array one longer, placing the new level before the first larger
	 * one: slots {0, 3} plus level 2 become {0, 2, 3}.
	 */
	public final void buyItem( int index )
		{
		byte group = findGroup( ( byte ) 3, index );
		byte item = getItemIndex( ( byte ) 3, group, index );
		
		// insert the item so that the group stays sorted
		boolean found = false;
		byte[] newSlots = new byte[ slots[ group ].length + 1 ]; int k = 0;
		for ( int i = 0; i < slots[ group ].length; ++i )
			{
			if ( !found )
				if ( slots[ group ][ i ] > item )
					{
					newSlots[ k++ ] = item;
					found = true;
					}
			
			newSlots[ k++ ] = slots[ group ][ i ];
			}
			
		// When no owned level is larger, the last cell is still free: {0, 1} plus level 4 become
		// {0, 1, 4}.
		if ( !found ) newSlots[ newSlots.length - 1 ] = item;
		
		slots[ group ] = newSlots;
		slotCount += 1;
		gold -= itemPrices[ group ][ item ];
		saved = false;
		}	

		
	/**
	 * index points into the flattened owned list (tab 2), so the level comes from slots. Every
	 * copy of that level is dropped into an array one shorter, so the group must hold the level
	 * exactly once.
	 */
	public final void sellItem( int index )
		{
		byte group = findGroup( ( byte ) 2, index );
		byte item = getItemIndex( ( byte ) 2, group, index );

		byte[] newSlots = new byte[ slots[ group ].length - 1 ]; int k = 0;
		for ( int i = 0; i < slots[ group ].length; ++i )
			if ( slots[ group ][ i ] != item ) newSlots[ k++ ] = slots[ group ][ i ];
		
		slots[ group ] = newSlots;
		slotCount -= 1;
		// A sale returns half the price rounded down: level 2 armor (5500) gives 2750.
		gold += itemPrices[ group ][ item ] >> 1;
		saved = false;
		}
	
	
	/**
	 * Maps a shop index to its group and level, then scans that owned group for the level.
	 */
	public final boolean isBought( int index )
		{
		byte group = findGroup( ( byte ) 3, index );
		byte item = getItemIndex( ( byte ) 3, group, index );
		
		for ( int i = 0; i < slots[ group ].length; ++i )
			if ( slots[ group ][ i ] == item ) return true;
		
		return false;
		}

		
	public final void setLevel( byte group, byte level )
		{
		int bonus = itemBonuses[ group ][ level ];
		switch ( group )
			{
			// maxHealth - 200 is the bonus now applied, so the sum sets maxHealth to 200 plus the
			// new bonus: from amber (300) to royal gives 300 + 1200 - 100 = 1400. Health and
			// pellets are then capped at the new maximum; boot and bomb power have no current
			// value to cap.
			case 0: helmetLevel = level; maxHealth += bonus - ( maxHealth - 200 ); if ( health > maxHealth ) health = maxHealth; break;
			case 1: armorLevel = level; maxPellets += bonus - ( maxPellets - 50 ); if ( pellets > maxPellets ) pellets = maxPellets; break;
			case 2: bootLevel = level; bootPower += bonus - ( bootPower - 1 ); break;
			case 3: bombLevel = level; bombPower += bonus - ( bombPower - 2 ); break;
            }
                    
		saved = false;
		}

	
	/**
	 * True only when the group's equipped level equals level; any other group number gives false.
	 */
	public final boolean hasLevel( byte group, int level )
		{
		switch ( group )
			{
			case 0: if ( helmetLevel == level ) return true; break;
			case 1: if ( armorLevel == level ) return true; break;
			case 2: if ( bootLevel == level ) return true; break;
			case 3: if ( bombLevel == level ) return true; break;
            }
                    
		return false;
		}
		

	/**
	 * Converts a given key code according to the key mapping mode.
	 * @param code the key code
	 * @return the mapped key code, or Integer.MIN_VALUE if mode 1 has no mapping for it
	 */
	public final int mapKeyCode( int code )
		{
		switch ( keypadMode )
			{
			case 0:
				return code;
					
			case 1:
				for ( int j = 0; j < keyCodes.length; ++j )
					if ( keyCodes[ j ] == code ) return keyTargets[ j ];
				return Integer.MIN_VALUE;
			}
		
		// Modes other than 0 and 1 pass codes through unchanged.
		return code;
		}

			
	}
