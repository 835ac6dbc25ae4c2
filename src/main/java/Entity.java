/*
 * Moves, tests collisions for and draws one moving object in the GameScreen2 world, with behaviour
 * chosen by type: 0 to 2 are small diamonds, 3 is a four-frame Sprite, 4 is a line stretching from
 * a fixed start, and 5 is a 62 by 90 image. The constructor fixes the size, the position and a
 * velocity of 6 pixels per axis in one of eight directions. Each update returns a code: 3 to keep
 * the object, 1 after a hit reported as 2, 2 on ground or terrain, and 4 when off-screen.
 */
import java.util.Vector;

public final class Entity 
{
	private GameScreen2 world;
	private boolean hitsEnemies;
	private int type;
	private int x;
	private int y;
	private int dx;
	private int dy;
	private int width;
	private int height;
	private int damage;
	/**
	 * Terrain column tops, fetched once at construction; -1 marks a column with nothing to hit.
	 */
	private int[] columnTops;
	private Sprite animation;
	private int startX;
	private int startY;
	/**
	 * The vertical sign for type 4's motion. The constructor's direction argument shadows this
	 * field, so it starts at 1 and changes only when type 4 reverses.
	 */
	private byte direction = 1;
	private boolean forward = true;
	
	public Entity(int type, int spawnX, int spawnY, byte direction, boolean hitsEnemies, int damage, GameScreen2 world) 
	{
		this.world = world;
		this.hitsEnemies = hitsEnemies;
		this.type = type;
		this.damage = damage;
		
		switch (type) 
		{
		case 0: 
			
			// Types 0 to 2 centre their box on the spawn point, while types 4 and 5 use the spawn
			// point as their top-left corner.
			height = 4;
			width = 4;
			x = spawnX - 2;
			y = spawnY - 2;
			break;
			
		case 1:
			height = 4;
			width = 4;
			x = spawnX - 2;
			y = spawnY - 2;
			break;
			
		case 2:
			height = 4;
			width = 6;
			x = spawnX - 3;
			y = spawnY - 2;
			break;
			
		case 3:
			animation = new Sprite((byte)30, (byte)4);
			animation.setFrameData((byte)0, 9, 25, 0, 0, 4, 12);
			animation.setFrameData((byte)1, 16, 16, 9, 0, 8, 8);
			animation.setFrameData((byte)2, 25, 9, 25, 0, 12, 4);
			animation.setFrameData((byte)3, 16, 16, 50, 0, 8, 8);
			break;
			
		case 4: 
			this.x = spawnX;
			startX = spawnX;
			this.y = spawnY;
			startY = spawnY;
			break;
			
		case 5:
			width = 62;
			height = 90;
			this.x = spawnX;
			this.y = spawnY;
		}
		
		// directions 1..8 run clockwise starting from up
		switch (direction) 
		{
		// For type 3, each direction picks a frame and an offset that place the sprite around the
		// spawn point. Directions 5 to 8 reuse frames 0 to 3 with selectFrame's flag set, and
		// direction 5 also flips vertically.
		case 1:
			dx = 0;
			dy = -6;
			if (type == 3) 
			{
				animation.selectFrame((byte)0, false);
				animation.setPosition(spawnX - 4, spawnY - 13);
			}
			break;
			
		case 2:
			dx = 6;
			dy = -6;
			if (type == 3)
			{
				animation.selectFrame((byte)1, false);
				animation.setPosition(spawnX - 7, spawnY - 8);
			}
			break;
			
		case 3:
			dx = 6;
			dy = 0;
			if (type == 3)
			{
				animation.selectFrame((byte)2, false);
				animation.setPosition(spawnX - 11, spawnY - 4);
			}
			break;
			
		case 4:
			dx = 6;
			dy = 6;
			if (type == 3)
			{
				animation.selectFrame((byte)3, false);
				animation.setPosition(spawnX - 7, spawnY - 9);
			}
			break;
			
		case 5:
			dx = 0;
			dy = 6;
			if (type == 3)
			{
				animation.selectFrame((byte)0, true);
				animation.setManipulation(Graphics2.FLIP_VERTICAL);
				animation.setPosition(spawnX - 4, spawnY - 11);
			}
			break;
			
		case 6:
			dx = -6;
			dy = 6;
			if (type == 3)
			{
				animation.selectFrame((byte)3, true);
				animation.setPosition(spawnX - 9, spawnY - 9);
			}
			break;
			
		case 7:
			dx = -6;
			dy = 0;
			if (type == 3) 
			{
				animation.selectFrame((byte)2, true);
				animation.setPosition(spawnX - 13, spawnY - 4);
			}
			break;
			
		case 8:
			dx = -6;
			dy = -6;
			if (type == 3)
			{
				animation.selectFrame((byte)1, true);
				animation.setPosition(spawnX - 9, spawnY - 8);
			}
		}
		columnTops = world.getColumnTops();
	}
	
	/**
	 * Keeps each axis's sign but sets its size to scale, and a zero axis stays zero: dx -6, dy 0
	 * with scale 4 become -4, 0.
	 */
	public final void scaleVelocity(int scale) 
	{
		if (dx != 0) 
		{
			if (dx > 0)
				dx = scale;
			else
				dx = -scale;
		}
		
		if (dy != 0) 
		{
			if (dy > 0)
				dy = scale;
			else
				dy = -scale;
		}
	}
	
	public final int getType() 
	{
		return type;
	}

	public final byte update(Vector enemies)
	{
		if (type == 4) 
		{
			if (x < 0) 
				return 4;
			if (world.getPlayer().hitTest((byte)5, getX(), getY(), startX - x, startY - y, damage) == 2)
				return 1;
			// Once the bottom reaches the ground under the centre, extension stops and the start
			// begins closing in.
			if (forward && world.getGroundY(getCenterX()) - (getY() + getHeight() - 1) <= 0)
				forward = false;
			
			int dx = this.dx << 1;
			int dy = this.dy << 1;
			if (forward)
			{
				x += dx;
				y += dy * direction;
			}
			else 
			{
				startX += dx;
				startY += dy * direction;
				// When the start exactly reaches the end, the vertical sign flips and extension
				// resumes from there.
				if (startX == x && startY == y) 
				{
					forward = true;
					direction *= -1;
					x += dx;
					y += dy * direction;
				}
			}
			return 3;
		} 
		else
		{
			boolean collidedWithEntity = false;
			if (GameScreen2.isOffscreen(getX(), getY(), getWidth(), getHeight()))
				return 4;
			byte result = 1;
			// When hitting enemies, each enemy other than the player is tested, and the loop stops
			// at the first result other than 1. Otherwise only the player is tested.
			if (hitsEnemies) 
			{
				for (int i = 0; i < enemies.size(); i++)
				{
					Enemy enemy;
					if ((enemy = (Enemy) enemies.elementAt(i)) != world.getPlayer()) 
					{
						// Type 3 tests its box inset by 5 pixels on the left and right and 3 on
						// the top and bottom. Type 5 below insets its box by 5 on every side.
						if (type == 3) 
							result = enemy.hitTest((byte)4, getX() + 5, getY() + 3, getWidth() - 10, getHeight() - 6, damage);
						else
							result = enemy.hitTest((byte)1, getX(), getY(), getWidth(), getHeight(), damage);
						
						if (result != 1)
							break;
					}
				}
			}
			else if (type == 3)
				result = world.getPlayer().hitTest((byte)4, getX() + 5, getY() + 3, getWidth() - 10, getHeight() - 6, damage);
			else if (type == 5)
				result = world.getPlayer().hitTest((byte)8, getX() + 5, getY() + 5, getWidth() - 10, getHeight() - 10, damage);
			else
				result = world.getPlayer().hitTest((byte)1, getX(), getY(), getWidth(), getHeight(), damage);
			
			switch (result) 
			{
			case 2:
				return 1;
				
			// A result of 3 reflects the object: both axes reverse, a zero dy becomes -1, and the
			// object switches between targeting enemies and the player. Terrain is not tested on
			// this tick.
			case 3:
				dx *= -1;
				if (dy == 0)
					dy = -1;
				else
					dy *= -1;
				hitsEnemies = !hitsEnemies;
				collidedWithEntity = true;
				break;
			}
			
			if (!collidedWithEntity && type != 5) 
			{
				if (world.getGroundY(getCenterX()) - (getY() + getHeight() - 1) <= 0) 
				{
					return 2;
				}
				
				int drawX = getX() - world.getScrollX();
				// Terrain columns are 28 pixels wide, and tile is the first visible column:
				// scrollX -60 gives tile 2, so columns 2 to 8 are tested, each reaching from its
				// top down to the map bottom.
				int tile = -world.getScrollX() / 28;
				
				// test against at most 7 visible terrain columns, 28 pixels wide each
				for (int i = 0; i < columnTops.length && i < 7; i++)
				{
					int colX;
					if ((colX = i + tile) < columnTops.length && columnTops[colX] != -1 && GameScreen2.rectsOverlap(colX * 28, columnTops[colX] + world.getScrollY(), 28, world.getMapBottom() - columnTops[colX], drawX, getY(), getWidth(), getHeight()))
						return 2;
				}
			}
			
			switch (type) 
			{
			case 3:
				animation.translate(dx, dy);
				break;
				
			default: 
				x += dx;
				y += dy;
			}
			return 3;
		}
	}
	
	public final void draw(Graphics2 graphics) 
	{
		switch (type) 
		{
		case 3:
			animation.draw(graphics);
			graphics.setClip(0, 0, 176, 208);
			break;
			
		// Three stacked lines give a red stroke 3 pixels thick.
		case 4:
			graphics.setColor(254, 0, 0);
			graphics.drawLine(x, y - 1, startX, startY - 1);
			graphics.drawLine(x, y, startX, startY);
			graphics.drawLine(x, y + 1, startX, startY + 1);
			break;
			
		case 5:
			if (dx > 0)
				graphics.drawRegion(40, x, y, 62, 90, -71, 0);
			else
				graphics.drawRegionTransformed(40, x, y, 62, 90, -71, 0, Graphics2.FLIP_HORIZONTAL);
			break;
			
		default: 
			// Other types draw a diamond through the midpoints of their box sides, filled and then
			// outlined with a colour pair chosen per type.
			int[] rectPointsX = {
					getCenterX(),
					x + getWidth(),
					getCenterX(), x
			};
			
			int[] rectPointsY = {
					y,
					getCenterY(),
					y + getHeight(),
					getCenterY()
			};
			int[] fillColor = new int[] {};
			int[] strokeColor = new int[] {};
			switch (type)
			{
			case 0:
				fillColor = new int[] { 247, 255, 24 };
				strokeColor = new int[]{ 255, 161, 25 };
				break;
			case 1:
				fillColor = new int[] { 132, 255, 187 };
				strokeColor = new int[] { 47, 167, 207 };
				break;
			case 2:
				fillColor = new int[] { 222, 255, 0 };
				strokeColor = new int[] { 0, 153, 18 };
				break;
			}
			graphics.setColor(fillColor[0], fillColor[1], fillColor[2]);
			graphics.fillPolygon(rectPointsX, rectPointsY);
			graphics.setColor(strokeColor[0], strokeColor[1], strokeColor[2]);
			graphics.drawPolygon(rectPointsX, rectPointsY);
		}
	}
	
	public final void translate(int x, int y) 
	{
		if (type == 3) 
		{
			animation.translate(x, y);
		} else if (type == 4) 
		{
			this.x += x;
			this.y += y;
			startX += x;
			startY += y;
		} else
		{
			this.x += x;
			this.y += y;
		}
	}
	
	public final int getCenterX() 
	{
		return getX() + (getWidth() >> 1);
	}
	
	public final int getCenterY() 
	{
		return getY() + (getHeight() >> 1);
	}
	
	/**
	 * Type 3's bounds come from the sprite, because update moves the sprite rather than x and y.
	 */
	public final int getX() 
	{
		if (type != 3)
			return x;
		else
			return animation.getDrawX();
	}
	
	public final int getY() 
	{
		if (type != 3) 
			return y;
		return animation.getDrawY();
	}

	public final int getWidth() 
	{
		if (type != 3)
			return width;
		return animation.getWidth();
	}
	
	public final int getHeight() 
	{
		if (type != 3)
			return height;
		return animation.getHeight();
	}
}
