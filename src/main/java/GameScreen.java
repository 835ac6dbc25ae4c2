import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameEngine 
{
	private GameData settings = GameData.getInstance();
	
	public GameScreen(MIDlet parent, short sleepMillis, short keyDelay)
	{
		super(parent, sleepMillis, keyDelay);
		scenes = new GameCallback[] { new GameScreen2(this) };
		sceneIndex = 0;
		setScene((byte)1);
		setFrameDelay(30);
		getCanvas().setSleepMs(60);
	}
	
	public final synchronized void setScene(byte sceneIndex)
	{
		scenes[0].stopMusic();
		settings.previousScene = settings.scene;
		settings.scene = sceneIndex;
		scenes[0].enterState();
	}
}
