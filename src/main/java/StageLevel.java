/**
 * A Sprite whose size argument, 1 to 4, picks a frame table and an offset from x and y. Each
 * advance call shows the next frame on every third call and returns false once all frames have
 * been shown. For example, with 4 frames, frame 0 appears on call 3 and frame 3 on call 12. Calls
 * 13 and 14 still return true, and call 15 returns false.
 */
public final class StageLevel extends Sprite
{
	private byte step;
	private byte delay;
	
	public StageLevel(byte size, int x, int y)
	{
		switch (size) 
		{
		case 1:
			init((byte)14, (byte)4);
			setFrameData((byte)0, 4, 4, 0, 0, 2, 3);
			setFrameData((byte)1, 8, 7, 4, 0, 4, 4);
			setFrameData((byte)2, 14, 13, 12, 0, 7, 6);
			setFrameData((byte)3, 10, 9, 26, 0, 5, 5);
			setPosition(x - 2, y - 2);
			break;
		case 2:
			init((byte)9, (byte)7);
			setFrameData((byte)0, 11, 10, 0, 0, 5, 9);
			setFrameData((byte)1, 14, 15, 11, 0, 7, 12);
			setFrameData((byte)2, 15, 16, 25, 0, 7, 13);
			setFrameData((byte)3, 17, 17, 40, 0, 8, 14);
			setFrameData((byte)4, 14, 16, 57, 0, 7, 13);
			setFrameData((byte)5, 15, 15, 71, 0, 7, 15);
			setFrameData((byte)6, 15, 9, 86, 0, 7, 16);
			setPosition(x - 5, y - 5);
			break;
		case 3:
			init((byte)7, (byte)7);
			setFrameData((byte)0, 18, 18, 0, 0, 9, 17);
			setFrameData((byte)1, 23, 25, 18, 0, 11, 21);
			setFrameData((byte)2, 25, 27, 41, 0, 12, 23);
			setFrameData((byte)3, 28, 29, 66, 0, 14, 25);
			setFrameData((byte)4, 23, 27, 94, 0, 11, 23);
			setFrameData((byte)5, 26, 26, 117, 0, 13, 28);
			setFrameData((byte)6, 26, 21, 143, 0, 13, 29);
			setPosition(x - 9, y - 9);
			break;
		case 4:
			init((byte)8, (byte)6);
			setFrameData((byte)0, 8, 8, 0, 0, 4, 7);
			setFrameData((byte)1, 10, 10, 8, 0, 5, 8);
			setFrameData((byte)2, 14, 14, 18, 0, 7, 9);
			setFrameData((byte)3, 16, 16, 32, 0, 8, 11);
			setFrameData((byte)4, 12, 12, 48, 0, 6, 8);
			setFrameData((byte)5, 16, 16, 60, 0, 8, 11);
			setPosition(x - 4, y - 4);
			break;
		}
	}
	
	public final boolean advance() 
	{
		if (delay > 1) 
		{
			if (step > getFrameCount() - 1)
				return false;
			selectFrame(step, false);
			step++;
			delay = 0;
		}
		else
			delay++;
		return true;
	}
}
