import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the game's images, by id, and shapes on the MIDP Graphics that the canvas hands over on each paint.
 */
public final class Graphics2
	{

	/** Nokia DirectGraphics manipulations that the callers pass */
	public final static int FLIP_HORIZONTAL = 0x2000, FLIP_VERTICAL = 0x4000;

	/**
	 * Every draw uses this anchor, so x, y is where the image's top-left corner lands.
	 */
	private final static int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

	/** images /0.png, /1.png, ... */
	private Image[] images;

	/** graphics of the current paint */
	private Graphics g;


	/**
	 * Loads imageCount images, /0.png to /(imageCount - 1).png. An image that fails to load stays
	 * null, and drawing its id then throws NullPointerException.
	 */
	public Graphics2( short imageCount )
		{
		images = new Image[ imageCount ];
		for ( int i = 0; i < imageCount; ++i )
			{
			try
				{
				images[ i ] = Image.createImage( "/" + i + ".png" );
				}

			catch ( IOException e )
				{
				}
			}
		}


	/**
	 * Each paint must set this before any draw call, since every method here draws on g.
	 */
	public final void setGraphics( Graphics g )
		{
		this.g = g;
		}


	public final void translate( int x, int y )
		{
		g.translate( x, y );
		}


	public final void clipRect( int x, int y, int width, int height )
		{
		g.clipRect( x, y, width, height );
		}


	public final void setClip( int x, int y, int width, int height )
		{
		g.setClip( x, y, width, height );
		}


	public final void setColor( int rgb )
		{
		g.setColor( rgb );
		}


	public final void setColor( int red, int green, int blue )
		{
		g.setColor( red, green, blue );
		}


	public final void fillRect( int x, int y, int width, int height )
		{
		g.fillRect( x, y, width, height );
		}


	public final void drawRect( int x, int y, int width, int height )
		{
		g.drawRect( x, y, width, height );
		}


	public final void drawLine( int x1, int y1, int x2, int y2 )
		{
		g.drawLine( x1, y1, x2, y2 );
		}


	public final void fillRoundRect( int x, int y, int width, int height, int arcWidth, int arcHeight )
		{
		g.fillRoundRect( x, y, width, height, arcWidth, arcHeight );
		}


	public final void drawRoundRect( int x, int y, int width, int height, int arcWidth, int arcHeight )
		{
		g.drawRoundRect( x, y, width, height, arcWidth, arcHeight );
		}


	public final void fillTriangle( int x1, int y1, int x2, int y2, int x3, int y3 )
		{
		g.fillTriangle( x1, y1, x2, y2, x3, y3 );
		}


	/** fills a convex polygon as a fan of triangles */
	public final void fillPolygon( int[] xs, int[] ys )
		{
		// A fan from vertex 0: n points give n - 2 triangles, so 4 points give 2. Fewer than 3
		// points draw nothing.
		for ( int i = 1; i < xs.length - 1; ++i ) g.fillTriangle( xs[ 0 ], ys[ 0 ], xs[ i ], ys[ i ], xs[ i + 1 ], ys[ i + 1 ] );
		}


	public final void drawPolygon( int[] xs, int[] ys )
		{
		for ( int i = 0, j; i < xs.length; ++i )
			{
			// The modulo joins the last vertex back to the first and closes the outline. An empty
			// array draws nothing.
			j = ( i + 1 ) % xs.length;
			g.drawLine( xs[ i ], ys[ i ], xs[ j ], ys[ j ] );
			}
		}


	public final void drawImage( int id, int x, int y )
		{
		g.drawImage( images[ id ], x, y, TOP_LEFT );
		}


	public final void drawImageTransformed( int id, int x, int y, int manipulation )
		{
		drawRegionTransformed( id, x, y, images[ id ].getWidth( ), images[ id ].getHeight( ), 0, 0, manipulation );
		}


	/** shows a width x height part of the image at x, y, the image shifted by the (negative) offsets; leaves the clip on that part */
	public final void drawRegion( int id, int x, int y, int width, int height, int offsetX, int offsetY )
		{
		// setClip replaces the caller's clip rather than narrowing it, so callers that need theirs
		// must set it again.
		g.setClip( x, y, width, height );
		g.drawImage( images[ id ], x + offsetX, y + offsetY, TOP_LEFT );
		}


	/** the same part as drawRegion, mirrored as the manipulation says */
	public final void drawRegionTransformed( int id, int x, int y, int width, int height, int offsetX, int offsetY, int manipulation )
		{
		Image image = images[ id ];
		int transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;

		// the mirrored image is placed so that the mirrored part lands at x, y
		if ( ( manipulation & FLIP_HORIZONTAL ) != 0 )
			{
			transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
			// Example: the image is 100 wide and the part is 20 wide at offsetX -30, so image
			// columns 30 to 50. Mirrored, those columns sit at 50 to 70, and 20 - 100 + 30 gives
			// offset -50.
			offsetX = width - image.getWidth( ) - offsetX;
			}

		if ( ( manipulation & FLIP_VERTICAL ) != 0 )
			{
			// Both flips together make a 180 degree turn. A vertical flip alone is a mirror
			// followed by a 180 degree turn.
			transform = ( transform == javax.microedition.lcdui.game.Sprite.TRANS_MIRROR ? javax.microedition.lcdui.game.Sprite.TRANS_ROT180 : javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180 );
			offsetY = height - image.getHeight( ) - offsetY;
			}

		g.setClip( x, y, width, height );
		// The whole image is drawn, and the clip set just above limits it to the part.
		g.drawRegion( image, 0, 0, image.getWidth( ), image.getHeight( ), transform, x + offsetX, y + offsetY, TOP_LEFT );
		}

	}
