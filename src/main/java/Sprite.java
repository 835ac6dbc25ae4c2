/**
 * Animated sprite whose frames are regions of one image, each with its own size, source offset and
 * anchor. init, called by the public constructor, allocates the per-frame tables, which
 * setFrameData must fill before drawing. The stored position is the anchor point: getDrawX and
 * getDrawY subtract the anchor to get the top-left corner, mirroring it horizontally when flipped,
 * and setPosition converts a corner back the same way. Flipped frames are drawn with the
 * manipulation, a horizontal flip by default.
 */
public class Sprite
{

	/** position */
	private int posX, posY;
	
	/** image */
	private byte imageId;
	
	
	/** frame */
	private byte frame;	
	
	/** flipped */
	private boolean flipped;	
	
	/** manipulation used for flipped frames */
	private int manipulation = Graphics2.FLIP_HORIZONTAL;
	
	/** frame data */
	private int[] frameWidths, frameHeights, offsetXs, offsetYs, anchorXs, anchorYs;

	
	/**
	 * Leaves all tables unset, so a subclass must call init before any other method.
	 */
	protected Sprite() 		
		{
		}

		
	public Sprite( byte imageId, byte frameCount ) 		
		{
		init( imageId, frameCount );
		}
		

	public final void setFlipped( boolean flipped )
		{
		this.flipped = flipped;
		}
		
		
	public final void setManipulation( int manipulation )
		{
		this.manipulation = manipulation;
		}
		
		
	protected final void init( byte imageId, byte frameCount )
		{
		this.imageId = imageId;
		frameWidths = new int[ frameCount ];
		frameHeights = new int[ frameCount ];
		offsetXs = new int[ frameCount ];
		offsetYs = new int[ frameCount ];
		anchorXs = new int[ frameCount ];
		anchorYs = new int[ frameCount ];		
		}

		
	public final void setFrameData( byte index, int width, int height, int offsetX, int offsetY, int anchorX, int anchorY )
		{
		frameWidths[ index ] = width;
		frameHeights[ index ] = height;
		offsetXs[ index ] = offsetX;
		offsetYs[ index ] = offsetY;
		anchorXs[ index ] = anchorX;
		anchorYs[ index ] = anchorY;	
		}

		
	public final int getFrame( )
		{
		return frame;
		}
		
		
	public final int getFrameCount( )
		{
		return frameWidths.length;
		}		

		
	/**
	 * Changes only frame and flip; the anchor point stays, so the drawn corner moves when the new
	 * frame's anchor differs.
	 */
	public final void selectFrame( byte frame, boolean flipped )
		{
		this.frame = frame;
		this.flipped = flipped;
		}

		
	public final int getDrawX( )
		{
		// Mirrored anchor: with width 20 and anchor 5, unflipped draws at posX - 5 and flipped at
		// posX - 14, keeping the anchor on the same screen point.
		return ( !flipped ? ( posX - anchorXs[ frame ] ) : ( posX - ( getWidth( ) - 1 - anchorXs[ frame ] ) ) );
		}

		
	public final int getDrawY( )
		{
		return ( posY - anchorYs[ frame ] );
		}

		
	public final int getAnchorX( )
		{
		return anchorXs[ frame ];
		}

		
	public final int getAnchorY( )
		{
		return anchorYs[ frame ];
		}

		
	public final int getWidth( )
		{
		return frameWidths[ frame ];
		}

		
	public final int getHeight( )
		{
		return frameHeights[ frame ];
		}	

		
	public final void setPosition( int x, int y )
		{
		if ( !flipped ) 
			posX = x + anchorXs[ frame ];
		else
			posX = x + ( getWidth() - 1 - anchorXs[ frame ] );
		posY = y + anchorYs[ frame ];
		}

		
	public final void translate( int deltaX, int deltaY )
		{
		posX += deltaX;
		posY += deltaY;
		}
		

	public final void draw( Graphics2 graphics )
		{
		if ( !flipped )
			graphics.drawRegion( imageId, getDrawX(), getDrawY(), frameWidths[ frame ], frameHeights[ frame ], -offsetXs[ frame ], -offsetYs[ frame ] );
		else
			graphics.drawRegionTransformed( imageId, getDrawX(), getDrawY(), frameWidths[ frame ], frameHeights[ frame ], -offsetXs[ frame ], -offsetYs[ frame ], manipulation );
		}

		
}
