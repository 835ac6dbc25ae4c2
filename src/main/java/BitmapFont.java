/**
 * Draws and measures text from one strip image that holds all glyphs side by side. The constructor
 * turns glyph widths into strip offsets. Drawing clips to each glyph's cell and shifts the strip
 * so only that glyph shows. Characters not found in chars are skipped, and spacing is subtracted
 * after each glyph.
 */
public final class BitmapFont 
{
	private byte[] widths;
	private short[] offsets;
	private byte lineHeight;
	private char[] chars;
	private short imageId;
	private int spacing;
	
	public BitmapFont(short imageId, byte[] charWidths, byte lineHeight, char[] chars)
	{
		this.imageId = imageId;
		this.widths = charWidths;
		this.lineHeight = lineHeight;
		this.chars = chars;
		// Offsets are running sums of the earlier widths: widths {3, 5, 4} give offsets {0, 3, 8}.
		offsets = new short[charWidths.length];
		for (int i = 1; i < charWidths.length; i++)
			offsets[i] += offsets[i - 1] + charWidths[i - 1];
	}
	
	public final void drawText(Graphics2 graphics, int x, int y, String text) 
	{
		drawChars(graphics, x, y, text.toCharArray(), 0, text.length());
	}
	
	public final void drawChars(Graphics2 graphics, int x, int y, char[] text, int start, int count)
	{
		int ax = 0;
		for (int i = start; i < start + count; i++) 
		{
			int charIndex;
			if ((charIndex = indexOfChar(text[i])) != -1) 
			{
				graphics.setClip(x + ax, y, widths[charIndex], lineHeight);
				// Shifting the strip left by the glyph's offset puts that glyph inside the clip
				// set just above.
				graphics.drawImage(imageId, x + ax - offsets[charIndex], y);
				ax += widths[charIndex];
				ax -= spacing;
			}
		}
		// Reset the clip to the fixed 176 by 208 region so later drawing is not cut down to the
		// last glyph's cell.
		graphics.setClip(0, 0, 176, 208);
	}
	
	public final void drawTextAligned(Graphics2 graphics, int x, int y, String text, byte alignment) 
	{
		drawCharsAligned(graphics, x, y, text.toCharArray(), 0, text.length(), alignment);
	}
	
	/**
	 * Alignment 1 centres the text on x, 2 ends it at x, and any other value starts it at x: a
	 * 40-pixel string centred at 88 starts at 68.
	 */
	public final void drawCharsAligned(Graphics2 graphics, int x, int y, char[] text, int start, int count, byte alignment)
	{
		switch (alignment) 
		{
		case 1:
			x -= measureCharRange(text, start, count) / 2;
			break;
			
		case 2:
			x -= measureCharRange(text, start, count);
		}
		drawChars(graphics, x, y, text, start, count);
	}
	
	private final int indexOfChar(char c) 
	{
		for (int i = 0; i < chars.length; i++) 
		{
			if (chars[i] == c)
				return i;
		}
		return -1;
	}
	
	public final int charWidth(char c) 
	{
		int charIndex;
		if ((charIndex = indexOfChar(c)) != -1)
			return widths[charIndex];
		return -1;
	}
	
	public final int measureChars(char[] text)
	{
		return measureCharRange(text, 0, text.length);
	}
	
	public final int measureCharRange(char[] text, int start, int count)
	{
		int ax = 0;
		for (int i = start; i < start + count; i++) 
		{
			int charWidth;
			if ((charWidth = charWidth(text[i])) != -1)
				ax += charWidth;
		}
		// Spacing is removed once per gap between glyphs: widths 3, 5, 4 with spacing 1 give 10.
		if (count > 0)
			ax -= spacing * (count - 1);
		return ax;
	}
	
	public final int measureText(String text) 
	{
		return measureChars(text.toCharArray());
	}
	
	public final int getLineHeight()
	{
		return lineHeight;
	}
	
	/**
	 * Breaks a line after the last space that fits, at a newline, or mid-word when no space fits.
	 * Newlines in the caller's array are overwritten with spaces. With 5-pixel glyphs, spacing 0
	 * and width 16, "ab cd" gives "ab " and "cd".
	 */
	public final String[] wrapText(char[] text, int maxWidth) 
	{
		int[] wordWrapTable = new int[text.length];
		int wrapTableIndex = 0;
		int i = 0;
		
		while (i < text.length)
		{ 
			int ax = 0;
			int lastSpace = 0;
			int j = i;
			
			while (j < text.length)
			{ 
				if (text[j] == '\n') 
				{
					text[j] = ' ';
					wordWrapTable[wrapTableIndex++] = j + 1;
					i = j + 1;
					break;
				}
				
				ax += charWidth(text[j]) - spacing;
				if (ax <= maxWidth) 
				{
					if (text[j] == ' ')
						lastSpace = j;
					j++;
				}
				else 
				{
					if (lastSpace > i) 
					{
						wordWrapTable[wrapTableIndex++] = lastSpace + 1;
						i = lastSpace + 1;
					}
					else 
					{
						// A glyph wider than maxWidth still gets a line of its own, so the outer
						// loop always advances.
						if (j == i)
							j++;
						wordWrapTable[wrapTableIndex++] = j;
						i = j;
					}
					break;
				}
			} if (j == text.length)
				break;
		}
		if (i != text.length)
			wordWrapTable[wrapTableIndex++] = text.length;
		
		String[] result = new String[wrapTableIndex];
		int start = 0;
		
		for (int k = 0; k < result.length; k++) 
		{
			int end = wordWrapTable[k];
			result[k] = new String(text, start, end - start);
			start = end;
		}
		
		return result;
	}
	
	public final void setSpacing(int spacing) 
	{
		this.spacing = spacing;
	}
}
