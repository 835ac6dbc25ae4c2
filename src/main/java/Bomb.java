/**
 * A pickup of type 1, 2 or 3 that falls 5 pixels per update until it rests on the level's ground,
 * flashes with the shared blink phase from age 220, and is dropped when update returns false on
 * its 330th call. applyEffect grants the enemy coins, health or pellets according to type.
 */
public final class Bomb
	{

	/** sprite size lookups */
	private final static int[] widths = new int[] { 8, 12, 12 };
	private final static int[] heights = new int[] { 13, 10, 10 };


	/** position */ 
	private int x, y;
	
	
	/** type */
	private byte type;
	
	/** age */
	private int age;
	
	
	/** parent */
	private GameData gameData;
	
	
	public Bomb( byte type, int x, int y )
		{
		this.type = type;
		gameData = GameData.getInstance( );
		
		// store position
		this.x = x - ( getWidth( ) >> 1 );
		this.y = y;
		}
		
	
	public final int getX( )
		{
		return x;
		}
		
		
	public final int getY( )
		{
		return y;
		}

		
	public final int getWidth( )
		{
		return widths[ type - 1 ];
		}
		
		
	public final int getHeight( )
		{
		return heights[ type - 1 ];
		}

		
	public final void translate( int deltaX, int deltaY )
		{
		x += deltaX;
		y += deltaY;
		}
		
		
	public final void draw( Graphics2 graphics )
		{
		if ( age < 220 || gameData.blink > 0 )
			switch ( type )
				{
				case 1: graphics.drawRegion( 26, x, y, widths[ type - 1 ], heights[ type - 1 ], 0, 0 ); break;
				// Frames sit side by side in image 26, so type 2 starts at -8 and type 3 at -(8 +
				// 12) = -20.
				case 2: graphics.drawRegion( 26, x, y, widths[ type - 1 ], heights[ type - 1 ], -widths[ type - 2 ], 0 ); break;
				case 3: graphics.drawRegion( 26, x, y, widths[ type - 1 ], heights[ type - 1 ], -( widths[ type - 3 ] + widths[ type - 2 ] ), 0 ); break;
				}
		}


	public final void applyEffect( Enemy enemy )
		{
		switch ( type )
			{
			// randomInt returns 0 to bound-1, so stage 2 gives 0 to 199 coins.
			case 1: enemy.addCoins( GameEngine.randomInt( 100 + gameData.stage * 50 ) ); break;
			case 2: enemy.heal( enemy.getMaxHp( ) / 6 ); break;
			case 3: enemy.addPellets( enemy.getMaxPellets( ) / 6 ); break;
			}
		}
		

	public final boolean update( GameScreen2 level )
		{
		// get ground altitude
		int altitude = level.getGroundY( x + ( getWidth( ) >> 1 ) );
			
		// check on ground
		if ( y + getHeight( ) < altitude )
			{
			// Snaps onto the ground instead of falling past it: height 13, y 80 and ground 95 give
			// y 82.
			if ( y + getHeight( ) + 5 > altitude )
				y = altitude - getHeight( );
			else
				y += 5;
			}
		
		// increase age
		++age;
		
		return ( age != 330 );
		}
		
		
	}
