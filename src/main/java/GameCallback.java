/**
 * A scene of the game: the engine hands it the frames, keys and pauses.
 */
public interface GameCallback
	{

	/** the scene is entered */
	void enterState( );

	/** the scene is left */
	void stopMusic( );

	/** the game's canvas was hidden */
	void onMenuBack( );

	/** the game's canvas is shown again */
	void restoreMusic( );

	void paint( Graphics2 world );

	void onKeyPressed( int code );

	void onKeyReleased( int code );

	void tick( );

	}
