/**
 * A scene of the game: the engine hands it the frames, keys and pauses.
 */
public interface GameCallback
	{

	/** the scene is entered */
	void enter( );

	/** the scene is left */
	void leave( );

	/** the game's canvas was hidden */
	void pause( );

	/** the game's canvas is shown again */
	void resume( );

	void paint( Graphics2 graphics );

	void onKeyPressed( int code );

	void onKeyReleased( int code );

	void tick( );

	}
