/*
 * Runs the engine with a single GameScreen2 scene. Every scene change, starting with scene 1,
 * leaves and re-enters that one object while GameData records the previous and current scene ids.
 */
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameEngine 
{
	private GameData data = GameData.getInstance();
	
	public GameScreen(MIDlet parent, short imageCount, short soundCount)
	{
		super(parent, imageCount, soundCount);
		scenes = new GameCallback[] { new GameScreen2(this) };
		sceneIndex = 0;
		setScene((byte)1);
		setFrameDelay(30);
		getCanvas().setSleepMs(60);
	}
	
	public final synchronized void setScene(byte scene)
	{
		scenes[0].leave();
		data.previousScene = data.scene;
		data.scene = scene;
		scenes[0].enter();
	}
}
