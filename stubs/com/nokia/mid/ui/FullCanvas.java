package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's UI API FullCanvas, the phone's device API that no registry serves:
 * a Canvas that takes the whole screen.
 */
public abstract class FullCanvas extends Canvas
	{

	/**
	 * Commands are allowed here, unlike Nokia's FullCanvas, which throws on addCommand.
	 */
	protected FullCanvas( )
		{
		setFullScreenMode( true );
		}

	}
