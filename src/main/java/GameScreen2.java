/*
 * Runs the game's scenes from one object: enter sets up the scene that GameData.scene names, tick
 * advances it once per frame, onKeyPressed and onKeyReleased turn mapped key codes into actions
 * and scene changes, and paint draws the current frame. The in-stage scene (scene 3) uses four
 * vectors: sprites, explosions, projectiles and items. tick updates and prunes them, scrollView
 * shifts them together, and paint draws them in that order, with the player kept as the last
 * sprite. loadMap reads the stage map into tiles, per-column ground tops and column markers, and
 * getGroundY, the spawn step in tick and paint all depend on these. Menu, dialog and text scenes
 * share GameData.messages as their list of lines, so each enter or showDialog call that sets text
 * replaces whatever the previous screen showed.
 */
import java.io.DataInputStream;
import java.util.Vector;

public final class GameScreen2 implements GameCallback {
	private GameEngine app;
	private GameData data;
	/**
	 * Set on every key press and cleared on release; while it is set, tick counts up keyHoldTicks.
	 */
	private boolean keyHeld;
	/**
	 * The key code after data.mapKeyCode, so tick's auto-repeat compares against mapped codes such
	 * as -1, 50, -2 and 56.
	 */
	private int lastKey;
	/**
	 * Counts ticks since the last press while a key is held, and is reset to 0 on release. Past
	 * 16, tick repeats the held direction once per tick in scene 5 and scenes 10 to 14.
	 */
	private int keyHoldTicks;
	/**
	 * Index of the first line of data.messages that drawMenuList shows. It stays between 0 and
	 * messages.length - 21.
	 */
	private int menuScroll;
	private String menuTitle;
	/**
	 * Counts ticks on scene 1, and tick leaves that scene once the count exceeds 99.
	 */
	private int splashTicks;
	/**
	 * Listed on the main menu. onKeyPressed matches the chosen entry by its text, because enter
	 * may put "continue" and "resume" in front of these.
	 */
	private final static String[] mainMenuItems = {
		"new game",
		"story",
		"settings",
		"instruction",
		"about",
		"exit game",
	};
	/**
	 * Index into data.messages, not into mainMenuItems, since prepended entries shift the
	 * positions.
	 */
	private int mainSelection;
	private final static String[] settingsItems = {
		"sound",
		"vibration",
		"key control",
	};
	/**
	 * Index into settingsItems. Select opens scene 7, 8 or 9 for index 0, 1 or 2.
	 */
	private int settingsSelection;
	private final static String[] soundItems = {
		"sound on",
		"sound off",
	};
	/**
	 * 0 means sound on and 1 means off, matching the order of soundItems.
	 */
	private int soundSelection;
	private final static String[] vibrationItems = {
		"vibration on",
		"vibration off",
	};
	/**
	 * 0 means vibration on and 1 means off, matching the order of vibrationItems.
	 */
	private int vibrationSelection;
	private final static String[] keypadItems = {
		"default keypad (e.g. 6600)",
		"radical keypad (e.g. 3650)",
	};
	/**
	 * Copied from and written back to data.keypadMode, and toggled between 0 and 1.
	 */
	private int keypadSelection;
	/**
	 * X position of the tab marker in the control panel, indexed by tab - 1 for tabs 1 to 4.
	 */
	private final static int[] cursorXs = {
		71,
		111,
		139,
		167,
	};
	/**
	 * Map marker positions for stages 0 to 4 on tab 1. stageXs and stageYs are indexed together by
	 * cursor and also printed as the "x:" and "y:" readout.
	 */
	private final static int[] stageXs = {
		48,
		57,
		102,
		120,
		138,
	};
	private final static int[] stageYs = {
		94,
		129,
		101,
		87,
		115,
	};
	/**
	 * A non-player figure used as the equipment preview on the control panel, rebuilt in enter and
	 * reloaded from data whenever the preview must reset.
	 */
	private Enemy statusEnemy;
	/**
	 * Control panel tab, from 1 to 4. Tab 1 draws the stage map, 2 the owned items with sell and
	 * equip, 3 the shop list, and 4 save and back to title.
	 */
	private byte tab;
	/**
	 * 1 while the tab bar has focus and 2 while the panel's own list or map has it.
	 */
	private byte focus;
	/**
	 * Row or stage index inside the focused panel. On tabs 2 and 3 it is a flat index across all
	 * item groups.
	 */
	private int cursor;
	/**
	 * First flat item index shown in the five-row item lists on tabs 2 and 3.
	 */
	private int itemScroll;
	/**
	 * Which prompt onKeyPressed is answering in scene 5. Type 1 is the plain panel with no prompt,
	 * and the other values pick a confirm handler and the soft-key labels in paint.
	 */
	private byte dialogType;
	private Entity shotPreview;
	private boolean hasMessage;
	/**
	 * The player's figure in the stage. It is created once per fresh stage and reused when the
	 * stage resumes.
	 */
	private Enemy player;
	private Vector sprites;
	private Vector explosions;
	private Vector projectiles;
	private Vector items;
	/**
	 * Stage phase: 1 is play, 2 follows stopSpawning, 3 is the results screen reached 100 ticks
	 * later, and 4 is the end screen set by beginEndScreen.
	 */
	private byte phase;
	/**
	 * Counts ticks in phase 2 from 0 up to 99.
	 */
	private int phaseTimer;
	/**
	 * Highest map column whose marker the spawn step in tick has already handled. As a byte it
	 * holds columns up to 127.
	 */
	private byte lastColumn;
	/**
	 * Ground top of each map column in map pixels measured down from the top, or -1 where a column
	 * has no ground height.
	 */
	private int[] columnTops;
	/**
	 * Height of the map in pixels, rows * 28.
	 */
	private int mapBottom;
	/**
	 * Tile codes indexed [column][row]. 0 is empty, and a negative code draws the cell for its
	 * absolute value mirrored.
	 */
	private byte[][] tiles;
	/**
	 * One marker per column: a positive value is an enemy kind spawned when that column comes into
	 * view, -1 is a checkpoint, -2 a top spike and -3 a bottom spike.
	 */
	private byte[] columnTypes;
	/**
	 * Offset of the stage 0 far layer, stepped by scrolling and by the timed drift in tick. It is
	 * drawn modulo its 128-pixel repeat.
	 */
	private int bgOffsetX;
	/**
	 * Offset of the near background layer, moved at one tenth of the horizontal scroll.
	 */
	private int bgScrollX;
	/**
	 * Vertical background offset, moved at one tenth of the vertical scroll.
	 */
	private int camY;
	/**
	 * Horizontal offset of the map on screen. It starts at 0 and goes negative as the view moves
	 * right, so a map x becomes a screen x by adding scrollX.
	 */
	private int scrollX;
	private int scrollY;
	/**
	 * Remainder of horizontal scroll, kept below 10 in size, that has not yet moved the background
	 * layers.
	 */
	private int fracX;
	/**
	 * Remainder of vertical scroll, kept below 10 in size, that has not yet moved camY and
	 * gridOffset.
	 */
	private int fracY;
	/**
	 * Auto-scroll flag. It is set by enableAutoScroll, and tick clears it when the player leaves
	 * the scroll band or scrollView refuses a step.
	 */
	private boolean scrolling;
	/**
	 * Checkpoint x positions in map pixels, filled by loadMap from the -1 column markers.
	 */
	private int[] checkpoints;
	private Enemy bossSprite;
	/**
	 * Set by scrollView once the view reaches the map's right end. After that tick swaps the
	 * enemies for the stage boss.
	 */
	private boolean bossTriggered;
	private boolean bossActive;
	/**
	 * While true, tick runs only the boss entrance movement and onKeyPressed ignores play keys.
	 */
	private boolean bossIntro;
	/**
	 * Pixels the boss has moved so far in its entrance on stages 1 to 3.
	 */
	private byte introStep;
	/**
	 * Right-edge margin that scrollView uses for its limit once the boss is triggered. enter sets
	 * it to 176, the screen width.
	 */
	private int viewWidth;
	/**
	 * Counts ticks between steps of the stage 0 far layer.
	 */
	private int fireTimer;
	private int[] topSpikes;
	private int[] bottomSpikes;
	/**
	 * Five rows of three x positions, drawn as small crosses on the stage 3 background and
	 * re-randomised by initGrid.
	 */
	private int[][] gridDots = new int[5][3];
	/**
	 * Vertical offset of the stage 3 crosses, moved with camY at one tenth of the vertical scroll.
	 */
	private int gridOffset;
	/**
	 * Counts ticks between re-randomisations of gridDots on stage 3. It is never reset by enter.
	 */
	private int ticker;
	
	public GameScreen2(final GameEngine app) {
		this.app = app;
		this.data = GameData.getInstance();
		// Fills gridDots before any stage is shown, since paint reads it on stage 3.
		this.initGrid();
	}
	
	/**
	 * The four add methods append to vectors that enter creates only when a fresh stage starts, so
	 * they need a stage to have been entered first.
	 */
	public final void addExplosion(final StageLevel explosion) {
		this.explosions.addElement(explosion);
	}
	
	public final void addProjectile(final Entity projectile) {
		this.projectiles.addElement(projectile);
	}
	
	public final void addItem(final Bomb item) {
		this.items.addElement(item);
	}
	
	public final Vector getSprites() {
		return this.sprites;
	}
	
	public final Enemy getPlayer() {
		return this.player;
	}
	
	public final int[] getColumnTops() {
		return this.columnTops;
	}
	
	public final int getScrollX() {
		return this.scrollX;
	}
	
	public final int getScrollY() {
		return this.scrollY;
	}
	
	public final int getMapBottom() {
		return this.mapBottom;
	}
	
	public final void stopSpawning() {
		// Drops every live projectile and starts phase 2. tick then counts 100 ticks before the
		// results screen of phase 3.
		this.projectiles.removeAllElements();
		this.phase = 2;
	}
	
	/**
	 * Builds a new array one longer, instead of writing into the old one, because data.messages
	 * may be the shared static mainMenuItems array. The given text goes at index 0 and the old
	 * entries move up by one.
	 */
	private final void prependMenuItem(final String text) {
		final String[] old = this.data.messages;
		
		this.data.messages = new String[this.data.messages.length + 1];
		this.data.messages[0] = text;
		
		for (int i = 1; i < this.data.messages.length; ++i) {
			this.data.messages[i] = old[i - 1];
		}
	}
	
	public final void enter() {
		switch (this.data.scene) {
		case 3:
			// A stage still in progress keeps its map, sprites and scroll state, so only a fresh
			// start rebuilds them.
			if (!this.data.stageInProgress) {
				this.phase = 1;
				this.bgOffsetX = 0;
				this.bgScrollX = 0;
				this.camY = 0;
				this.scrollX = 0;
				this.scrollY = 0;
				this.fracX = 0;
				this.fracY = 0;
				this.gridOffset = 0;
				this.scrolling = false;
				this.phaseTimer = 0;
				this.lastColumn = 0;
				this.bossSprite = null;
				this.bossTriggered = false;
				this.bossActive = false;
				this.bossIntro = false;
				this.introStep = 0;
				// scrollView compares against this margin once the boss is triggered.
				this.viewWidth = 176;
				this.data.stageInProgress = true;
				this.sprites = new Vector();
				this.explosions = new Vector();
				this.projectiles = new Vector();
				this.items = new Vector();
				// Loads tiles, ground tops and column markers for data.stage before any sprite
				// needs the ground height.
				this.loadMap();
				this.player = new Enemy(
						this.data.helmetLevel,
						this.data.armorLevel,
						this.data.bootLevel,
						this.data.bombLevel,
						(byte) 1,
						true,
						this.data.health,
						this.data.pellets,
						this.data.bootPower,
						this.data.bombPower,
						this);
				this.player.setKind((byte) 0);
				// 49 is the left edge of the band that tick uses for rightward auto-scroll.
				this.player.setX(49);
				this.sprites.addElement(this.player);
				return;
			}
			
			// Coming back from the control panel (scene 5), the player reloads equipment and stats
			// from data, which the panel may have changed.
			if (this.data.previousScene == 5) {
				this.player.loadFrom(this.data);
			}
			
			break;
		case 4:
			// Rebuilt on every visit: "continue" is added when a saved state store exists and
			// "resume" when a stage is in progress. Since "resume" is prepended second, it ends up
			// first.
			this.data.messages = mainMenuItems;
			
			if (RecordStoreUtil.recordStoreExists(GameData.stateStoreName)) {
				this.prependMenuItem("continue");
			}
			
			if (this.data.stageInProgress) {
				this.prependMenuItem("resume");
			}
			
			// The selection resets only when arriving from a stage or the control panel. Returning
			// from other menus keeps the previous position.
			if (this.data.previousScene == 3
					|| this.data.previousScene == 5) {
				this.mainSelection = 0;
			}
			
			SoundManager.playSound(0, true);
			
			break;
		case 14:
			// The ending text is wrapped to 163 pixels (176 - 13). Then control falls through into
			// the control panel setup below, and its showDialog(1, null) leaves these messages in
			// place because null text does not replace them.
			this.data.messages = GameData.fontMedium.wrapText(
					("winger is exerted to an extreme as leo implements"
							+ " inherit tact well in control. the morgan is"
							+ " bombarded to ashes. on leo's way back to earth"
							+ " alliance, an explosion takes place...\n\n\n\n" +
							"the end").toCharArray(),
					176 - 13);
			this.setMenuTitle("");
			// no break
			
		case 5:
			this.showDialog((byte) 1, null);
			this.tab = 2;
			this.focus = 1;
			this.cursor = 0;
			// The preview figure is built with maximum hp and pellets, then set to the current
			// values, so it reports both.
			this.statusEnemy = new Enemy(
					this.data.helmetLevel,
					this.data.armorLevel,
					this.data.bootLevel,
					this.data.bombLevel,
					(byte) 1,
					false,
					this.data.maxHealth,
					this.data.maxPellets,
					this.data.bootPower,
					this.data.bombPower,
					this);
			// Current values come from data, which the stage wrote at the checkpoint or when the
			// stage ended.
			this.statusEnemy.setHp(this.data.health);
			this.statusEnemy.setPellets(this.data.pellets);
			this.statusEnemy.setKind((byte) 0);
			this.statusEnemy.setHealthBarVisible(false);
			this.statusEnemy.setGunVisible(false);
			this.statusEnemy.setX(117);
			// The shot preview comes from the figure's current equipment. refreshInventory and the
			// tab keys rebuild it when the equipment shown changes.
			this.shotPreview = this.statusEnemy.makeShot();
			break;
		case 6:
			this.data.messages = settingsItems;
			break;
		case 7:
			this.data.messages = soundItems;

			// The on/off choice starts at the current setting, with index 0 meaning on.
			if (SoundManager.isSoundEnabled()) {
				this.soundSelection = 0;
			} else {
				this.soundSelection = 1;
			}

			break;
		case 8:
			this.data.messages = vibrationItems;

			if (SoundManager.isVibrationEnabled()) {
				this.vibrationSelection = 0;
			} else {
				this.vibrationSelection = 1;
			}
			
			break;
		case 9:
			this.data.messages = keypadItems;
			// Opens on the stored keypad mode, so confirming without a change writes back the same
			// value.
			this.keypadSelection = this.data.keypadMode;
			break;
		case 10:
			// The story text is wrapped into 163-pixel lines. drawMenuList shows 21 of them at a
			// time, scrolled with scrollMenu.
			this.data.messages = GameData.fontMedium.wrapText(
					("mia empire is a terrorist utilitarian state, craving for"
							+ " spotless reign. the mia empire intensified the"
							+ " invasions and provoked bombard to the earth"
							+ " alliance during the political crisis. now, the"
							+ " earth alliance could hardly get an upper hand"
							+ " in battlefield since the mia empire has gotten"
							+ " the largest academy of a.i. engineering and"
							+ " armament.\n\n" +
							"the military force of the earth alliance is"
							+ " challenged by the rich resources and strong"
							+ " armament of the mia empire. the only key to"
							+ " success is to hire a true commandant with"
							+ " \"inherit tact\" to control the a.i. driven"
							+ " robot. as the last resort, the earth alliance"
							+ " sends leo, a sub lieutenant to attend a spy"
							+ " mission, \"the last black eagle\". could leo"
							+ " accomplish the mission and save the earth"
							+ " alliance?\n\n" +
							"\nbackground:\n\n" +
							"earth alliance:\n" +
							"earth alliance is the only global union"
							+ " facilitating peace and status quo in the world."
							+ " with the drawbacks of political crisis, mia"
							+ " empire has started large scale invasion and"
							+ " annexation to the client states of earth"
							+ " alliance. the earth alliance is anxious to"
							+ " resist the rise of mia empire and is eager to"
							+ " mediate the confrontation.\n\n" +
							"mia empire:\n" +
							"spotless reign, suggested by the revolutionist,"
							+ " mia is praised as the prime motto of mia"
							+ " empire. all politicians and officials have"
							+ " undergone harsh intelligence and physical"
							+ " capacity tests. most citizens are competent"
							+ " scientists or militarists urging to emigrate to"
							+ " mia empire because of the frustration at earth"
							+ " alliance. development of a.i. armament is"
							+ " heavily invested. it is most desirable to"
							+ " invite a true commandant with \"inherit tact\""
							+ " to operate the a.i. robot.").toCharArray(),
					176 - 13);
			this.setMenuTitle("story");
			break;
		case 11:
			this.data.messages = GameData.fontMedium.wrapText(
					("rules:\n\n" +
							"shoot down all enemies. money is rewarded after defeating the enemies.\n\n" +
							"\ndefault keypad:\n" +
							"1: jump left\n" +
							"3: jump right\n" +
							"7: slash left\n" +
							"9: slash right\n" +
							"4/left: to left\n" +
							"6/right: to right\n" +
							"2/up: up-level shoot\n" +
							"8/down: low-level shoot\n" +
							"5/fire: shoot\n" +
							"0: visit checkpoint in battles\n" +
							"\n\nradical keypad: (e.g. 3650)\n" +
							"1: jump left\n" +
							"0: jump right\n" +
							"3: slash left\n" +
							"8: slash right\n" +
							"2/left: to left\n" +
							"9/right: to right\n" +
							"up: up-level shoot\n" +
							"down: low-level shoot\n" +
							"*/#/fire: shoot\n" +
							"4/5/6/7: visit checkpoint in battles").toCharArray(),
					176 - 13);
			this.setMenuTitle("instruction");
			break;
		case 12:
			this.data.messages = GameData.fontMedium.wrapText(
					("brightleaf\n" +
							"empire counterattack\n" +
							"v.1.0.0\n" +
							"\nprogram by brightleaf\n" +
							"\ncopyright brightleaf 2004.\n" +
							"all rights reserved.").toCharArray(),
					176 - 13);
			this.setMenuTitle("about");
			break;
		case 13:
			// The briefing text and title are picked by data.stage, which dialog 8 sets from the
			// stage cursor before this scene is entered.
			this.data.messages = GameData.fontMedium.wrapText(
					GameData.levelTexts[this.data.stage].toCharArray(),
					176 - 13);
			this.setMenuTitle(GameData.levelTitles[this.data.stage]);
			break;
		}
	}
	
	public final void leave() {
		SoundManager.stopAll();
	}
	
	/**
	 * In a stage this sends key code -7 through onKeyPressed. During play that opens scene 4, and
	 * on the results or end screen it acts like any key press.
	 */
	public final void pause() {
		if (this.data.scene == 3) {
			this.onKeyPressed(-7);
		}
		
		SoundManager.stopAll();
	}
	
	public final void resume() {
		// Music is restarted only on the main menu, since pause stopped all sound.
		if (this.data.scene == 4) {
			SoundManager.playSound(SoundManager.getCurrentSound(), true);
		}
	}
	
	public final void tick() {
		// Stops at Integer.MAX_VALUE so a very long hold cannot wrap to a negative count.
		if (this.keyHeld && this.keyHoldTicks != Integer.MAX_VALUE) {
			++this.keyHoldTicks;
		}
		
		switch (this.data.scene) {
		case 1:
			++this.splashTicks;
			
			// Leaves the splash on the tick when the count reaches 100.
			if (this.splashTicks > 99) {
				this.app.setScene((byte) 2);
			}
			
			break;
		case 3:
			// The whole simulation is frozen during the boss entrance, and only the intro movement
			// further down runs.
			if (!this.bossIntro) {
				for (int i = 0; i < this.sprites.size(); ++i) {
					final Enemy current = (Enemy) this.sprites.elementAt(i);
					
					// A sprite is updated if it is kind 9 and the results phase has not begun. It
					// is also updated if its state is not 5, unless it is kind 6 and has moved
					// wholly off the left edge. Every other sprite is removed, and the index steps
					// back so the element shifted into slot i is not skipped.
					if ((current.getKind() == 9
							&& this.phase != 3)
							|| current.getState() != 5
							&& (current.getKind() != 6
									|| current.getX()
											+ current.getWidth() >= 0)) {
						current.update();
					} else {
						this.sprites.removeElement(current);
						--i;
					}
				}
				
				for (int i = 0; i < this.explosions.size(); ++i) {
					final StageLevel current = (StageLevel) this.explosions.elementAt(i);
					
					// Explosions that report false from advance have finished and are dropped.
					if (!current.advance()) {
						this.explosions.removeElement(current);
						--i;
					}
				}
				
				for (int i = 0; i < this.projectiles.size(); ++i) {
					final Entity e = (Entity) this.projectiles.elementAt(i);
					// A result of 3 keeps the projectile. A result of 2 also leaves an explosion
					// at its centre (style 3 for projectile type 3, otherwise 1), and any other
					// result only removes it.
					final byte result = e.update(this.sprites);
					
					if (result != 3) {
						if (result == 2) {
							this.explosions.addElement(new StageLevel(
									(e.getType() != 3) ? (byte) 1 : (byte) 3,
									e.getCenterX(),
									e.getCenterY()));
						}
						
						this.projectiles.removeElement(e);
						--i;
					}
				}
				
				for (int i = 0; i < this.items.size(); ++i) {
					final Bomb current = (Bomb) this.items.elementAt(i);
					
					// An item touching the player's rectangle applies its effect and is removed at
					// once. Otherwise its own update decides whether it stays.
					if ((current.getX() < 176
							|| current.getX() + current.getWidth() >= 0
							|| current.getY() + current.getHeight() >= 0
							|| current.getY() < 208)
							&& rectsOverlap(
									this.player.getX(),
									this.player.getY(),
									this.player.getWidth(),
									this.player.getHeight(),
									current.getX(),
									current.getY(),
									current.getWidth(),
									current.getHeight())) {
						current.applyEffect(this.player);
						this.items.removeElement(current);
						--i;
					} else if (!current.update(this)) {
						this.items.removeElement(current);
						--i;
					}
				}
				
				// Auto-scroll keeps going while the player faces left with its right edge left of
				// 127, or faces right with x at least 49. The map moves 2 pixels against the
				// facing direction, and the player moves with it because scrollSprites is true.
				if (this.scrolling) {
					if ((this.player.getFacing() == -1 && this.player.getX() + this.player.getWidth() < 127)
							|| (this.player.getFacing() == 1 && this.player.getX() >= 49)) {
						this.scrolling = this.scrollView(-this.player.getFacing() << 1, 0, true);
					} else {
						this.scrolling = false;
					}
				}
				
				switch (this.data.stage) {
				case 0:
					// Stage 0 moves the far layer one pixel left every 17 ticks (the counter runs
					// 0 to 16). It wraps from -128 back to 0, matching its 128-pixel repeat in
					// paint.
					if (this.fireTimer == 16) {
						if (this.bgOffsetX != -128) {
							--this.bgOffsetX;
						} else {
							this.bgOffsetX = 0;
						}
						
						this.fireTimer = 0;
					} else {
						++this.fireTimer;
					}

					break;
				case 3:
					// The first refresh comes on tick 100. After that the counter restarts at 1,
					// so later refreshes come every 98 ticks.
					if (this.ticker == 99) {
						this.initGrid();
						this.ticker = 0;
					}
					
					++this.ticker;
					break;
				}
				
				// Map column under screen x 234, just right of the 176-pixel view. It equals (234
				// - scrollX) / 28, so scrollX 0 gives column 8 and scrollX -28 gives column 9.
				final byte column = (byte) (-(this.scrollX - 176 - 58) / 28);

				// Each column index is handled once, when it first exceeds lastColumn. A positive
				// marker there spawns that enemy kind at x 234, off the right edge.
				if (this.lastColumn < column) {
					this.lastColumn = column;

					if (column < this.columnTypes.length && this.columnTypes[column] > 0) {
						final Enemy e = Enemy.create(this.columnTypes[column], this);

						e.setX(234);
						e.setAggression(this.data.stage);
						this.addSprite(e);
					}
				}

				// The boss waits until the player is in state 1 or 2. Then every sprite but the
				// last is removed; that last one is the player, since addSprite keeps it there.
				if (this.bossTriggered
						&& (this.player.getState() == 1
								|| this.player.getState() == 2)
						&& !this.bossActive) {
					while (this.sprites.size() > 1) {
						this.sprites.removeElementAt(0);
					}

					switch (this.data.stage) {
					case 0:
						this.bossSprite = Enemy.create((byte) 9, this);
						this.bossSprite.setX(176);
						break;
					case 1:
						this.bossSprite = Enemy.create((byte) 10, this);
						this.bossSprite.setX(176);
						break;
					case 2:
						this.bossSprite = Enemy.create((byte) 11, this);
						// The stage 2 boss is centred on the 176-pixel width (88 is half) and
						// placed fully above the top edge, so its entrance moves it down.
						this.bossSprite.moveTo(
								88 - (this.bossSprite.getWidth() >> 1),
								-this.bossSprite.getHeight());
						break;
					case 3:
						this.bossSprite = Enemy.create((byte) 12, this);
						this.bossSprite.setX(176);
						break;
					case 4:
						this.bossSprite = Enemy.create((byte) 13, this);
						this.bossSprite.setX(176);
						break;
					}

					// addSprite sets the boss to target the player and keeps the player drawn
					// last.
					this.addSprite(this.bossSprite);
					this.bossActive = true;
					this.bossIntro = true;
				}
			}

			if (this.bossIntro) {
				switch (this.data.stage) {
				case 0:
				case 4:
					// Stages 0 and 4 walk the boss left from x 176 until x is at most 105.
					if (this.bossSprite.getX() > 105) {
						this.bossSprite.chase(-1);
						this.bossSprite.animate();
					} else {
						this.bossIntro = false;
					}
					
					break;
				case 1:
					// Stage 1 slides the boss left one pixel per tick until half its width is on
					// screen.
					if (this.introStep < this.bossSprite.getWidth() >> 1) {
						this.bossSprite.move(-1, 0, (byte) 3);
						++this.introStep;
					} else {
						this.bossIntro = false;
					}
					
					break;
				case 2:
					// Stage 2 lowers the boss one pixel per tick until all but 25 pixels of its
					// height have entered. It sways by data.blink, which flips sign every tick.
					if (this.introStep < this.bossSprite.getHeight() - 25) {
						this.bossSprite.move(this.data.blink, 1, (byte) 3);
						++this.introStep;
					} else {
						this.bossIntro = false;
					}
					
					break;
				case 3:
					// Stage 3 slides the boss left until its full width is on screen.
					if (this.introStep < this.bossSprite.getWidth()) {
						this.bossSprite.move(-1, 0, (byte) 3);
						++this.introStep;
					} else {
						this.bossIntro = false;
					}
					
					break;
				}
			}
			
			if (this.phase == 2) {
				// phaseTimer runs 0 to 99, so phase 3 begins 100 ticks after stopSpawning.
				if (this.phaseTimer == 99) {
					this.phase = 3;
				} else {
					++this.phaseTimer;
				}
			}
			
			// Flipped every stage tick. Tile swapping, the checkpoint label and the stage 2 boss
			// sway all read its sign.
			this.data.blink *= -1;
			break;
		case 5:
			this.statusEnemy.animate();
			
			// repeat the held direction key
			if (this.keyHoldTicks > 16) {
				if (this.lastKey == -1
						|| this.lastKey == 50) {
					this.onKeyPressed(-1);
				} else if (this.lastKey == -2
						|| this.lastKey == 56) {
					this.onKeyPressed(-2);
				}
			}
			
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			// The text scenes auto-scroll one line per tick after the same 16-tick delay.
			if (this.keyHoldTicks > 16) {
				if (this.lastKey == -1
						|| this.lastKey == 50) {
					this.scrollMenu(-1);
				} else if (this.lastKey == -2
						|| this.lastKey == 56) {
					this.scrollMenu(1);
				}
			}
			
			break;
		}
	}
	
	public final void initGrid() {
		for (int i = 0; i < this.gridDots.length; ++i) {
			for (int j = 0; j < this.gridDots[i].length; ++j) {
				// Each value is an x position for one of the stage 3 crosses drawn in paint.
				this.gridDots[i][j] = GameEngine.randomInt(176);
			}
		}
	}
	
	public final void beginEndScreen() {
		this.scrolling = false;
		// Phase 4 makes paint show the end image, and the next key press leaves the stage for the
		// main menu.
		this.phase = 4;
	}
	
	/**
	 * Adds an enemy aimed at the player, then moves the player to the end of the vector. The boss
	 * setup in tick relies on the player being last, and paint then draws it over the enemies.
	 */
	private final void addSprite(final Enemy e) {
		this.sprites.addElement(e);
		e.setTarget(this.player);
		this.sprites.removeElement(this.player);
		this.sprites.addElement(this.player);
	}
	
	public final void onKeyReleased(final int keyCode) {
		// Clearing the hold count stops the auto-repeat in tick.
		this.keyHeld = false;
		this.keyHoldTicks = 0;
		
		if (this.data.scene == 3) {
			this.player.endAction(this.data.mapKeyCode(keyCode));
		}
	}
	
	private final void refreshInventory(final int index) {
		final byte group = this.data.findGroup(this.tab, index);
		
		// Reloads the preview from the equipped state, then poses it with the item at the given
		// flat index. Shot-group items (group 3) get the shot preview rebuilt after the pose, so
		// it reflects the item previewed.
		this.statusEnemy.loadFrom(this.data);
		this.shotPreview = this.statusEnemy.makeShot();
		this.statusEnemy.setPose(
				group,
				this.data.getItemIndex(this.tab, group, index));
		
		if (group == 3) {
			this.shotPreview = this.statusEnemy.makeShot();
		}
		
		this.statusEnemy.refresh(false, true);
	}
	
	public final void onKeyPressed(final int keyCode) {
		// All later comparisons use the code as remapped for the chosen keypad mode.
		final int realKeyCode = this.data.mapKeyCode(keyCode);
		
		this.keyHeld = true;
		this.lastKey = realKeyCode;
		
		switch (this.data.scene) {
		case 2:
			this.app.setScene((byte) 4);
			break;
		case 3:
			switch (this.phase) {
			case 1:
				// During play, codes -6 and -7 open the main menu with the stage kept in progress.
				// Other keys are ignored during the boss entrance.
				if (realKeyCode == -6
						|| realKeyCode == -7) {
					this.app.setScene((byte) 4);
				} else if (!this.bossIntro) {
					if (realKeyCode == 48) {
						// The checkpoint hit box is 41 by 70 pixels, standing on the ground at the
						// checkpoint's screen x. This matches the panel paint draws there. The
						// player must overlap it and be in state 1, and then hp and pellets are
						// saved to data before the control panel opens.
						for (int i = 0; i < this.checkpoints.length; ++i) {
							if (rectsOverlap(
									this.checkpoints[i] + this.scrollX,
									this.getGroundY(
											this.checkpoints[i]
													+ this.scrollX)
													- 70,
									41,
									70,
									this.player.getX(),
									this.player.getY(),
									this.player.getWidth(),
									this.player.getHeight())
									&& this.player.getState() == 1) {
								this.data.health = this.player.getHp();
								this.data.pellets = this.player.getPellets();
								this.app.setScene((byte) 5);
							}
						}
					} else {
						this.player.startAction(realKeyCode);
					}
				}
				
				break;
			case 3:
				// Any key on the results screen banks the coins, saves hp and pellets, ends the
				// stage and marks the game as unsaved.
				this.data.gold += this.player.getCoins();
				this.data.health = this.player.getHp();
				this.data.pellets = this.player.getPellets();
				this.data.stageInProgress = false;
				this.data.saved = false;
				
				if (this.data.stage < 4) {
					// The next stage unlocks only when the cleared stage is the highest unlocked
					// one, so replaying an earlier stage unlocks nothing. Clearing stage 4 goes to
					// the ending (scene 14) instead.
					if (this.data.unlockedStage == this.data.stage) {
						++this.data.unlockedStage;
					}
				} 
				
				if (this.data.stage == 4) {
					this.app.setScene((byte) 14);
				} else {
					this.app.setScene((byte) 5);
				}
					
				break;
			case 4:
				// Leaving from the end screen drops the stage without banking coins.
				this.data.stageInProgress = false;
				this.app.setScene((byte) 4);
				break;
			}
			
			break;
		case 4:
			switch (realKeyCode) {
			case -7:
				this.app.stop();
				break;
			case -6:
			case -5:
			case 53:
				// The entry is chosen by its text, so it still works when "continue" or "resume"
				// shift the positions.
				if (this.data.messages[this.mainSelection].equals("resume")) {
					this.app.setScene((byte) 3);
				} else if (this.data.messages[this.mainSelection].equals("new game")) {
					this.data.stageInProgress = false;
					// Both "new game" and "continue" clear any stage in progress, then reset or
					// load the saved state before the control panel opens.
					this.data.resetState();
					this.app.setScene((byte) 5);
				} else if (this.data.messages[this.mainSelection].equals("continue")) {
					this.data.stageInProgress = false;
					this.data.loadState();
					this.app.setScene((byte) 5);
				} else if (this.data.messages[this.mainSelection].equals("story")) {
					this.app.setScene((byte) 10);
				} else if (this.data.messages[this.mainSelection].equals("instruction")) {
					this.app.setScene((byte) 11);
				} else if (this.data.messages[this.mainSelection].equals("settings")) {
					this.app.setScene((byte) 6);
				} else if (this.data.messages[this.mainSelection].equals("about")) {
					this.app.setScene((byte) 12);
				} else if (this.data.messages[this.mainSelection].equals("exit game")) {
					this.app.stop();
				}
				
				break;
			case -2:
			case 56:
				// Down wraps from the last entry to 0 and up wraps from 0 to the last, using the
				// current messages length.
				if (this.mainSelection == this.data.messages.length - 1) {
					this.mainSelection = 0;
				} else {
					++this.mainSelection;
				}
				
				break;
			case -1:
			case 50:
				if (this.mainSelection == 0) {
					this.mainSelection = this.data.messages.length - 1;
				} else {
					--this.mainSelection;
				}
				
				break;
			}
			
			break;
		case 5:
			switch (this.dialogType) {
			case 1:
				switch (realKeyCode) {
				case -7:
					switch (this.tab) {
					case 2:
						// Code -7 on the owned-items list equips the item under the cursor, then
						// rebuilds the preview and its shot.
						if (this.focus == 2) {
							final byte group = this.data.findGroup((byte) 2, this.cursor);
							final byte index = this.data.getItemIndex((byte) 2, group, this.cursor);
							
							this.data.setLevel(group, index);
							this.statusEnemy.loadFrom(this.data);
							this.shotPreview = this.statusEnemy.makeShot();
							SoundManager.playSound(2, false);
						}
						
						break;
					}
					
					break;
				case -6:
				case -5:
				case 53:
					// On the tab bar, select acts like the down code, which moves focus into the
					// panel.
					if (this.focus == 1) {
						this.onKeyPressed(-2);
					} else {
						switch (this.tab) {
						case 1:
							// Only unlocked stages start the launch chain. It runs restore hp (6),
							// then its receipt (9) or skip, then restore pellets (7), its receipt
							// (10) or skip, and finally "launch?" (8).
							if (this.cursor <= this.data.unlockedStage) {
								this.showDialog((byte) 6, "do you want to restore hp?");
							}
							
							break;
						case 2:
							final byte group = this.data.findGroup((byte) 2, this.cursor);
							
							// An equipped item cannot be sold. Others get a confirmation (type 4).
							if (this.data.hasLevel(
									group,
									this.data.getItemIndex((byte) 2, group, this.cursor))) {
								this.showDialog((byte) 3, "cannot sell an equipped item!");
							} else {
								this.showDialog((byte) 4, "are you sure to sell this item?");
							}
							
							break;
						case 3:
							final byte shopGroup = this.data.findGroup((byte) 3, this.cursor);
							
							// Price is checked before ownership, so an item too expensive shows
							// the money message even if it is already bought.
							if (this.data.gold - GameData.itemPrices[shopGroup][this.data.getItemIndex((byte) 3, shopGroup, this.cursor)] >= 0) {
								if (this.data.isBought(this.cursor)) {
									this.showDialog((byte) 3, "you have already bought this item.");
								} else {
									this.showDialog((byte) 2, "are you sure to buy this item?");
								}
							} else {
								this.showDialog((byte) 3, "not enough money to buy this item!");
							}
							
							break;
						case 4:
							switch (this.cursor) {
							case 0:
								this.showDialog(
										(byte) 5,
										"are you sure you want to save?"
												+ " it will replace the"
												+ " existing record.");
								break;
							case 1:
								if (this.data.saved) {
									this.showDialog(
											(byte) 11,
											"are you sure you want to go"
													+ " back to title?");
								} else {
									this.showDialog(
											(byte) 11,
											"this game is not saved. are you"
													+ " sure to be back to"
													+ " title now?");
								}
								
								break;
							}
							
							break;
						}
					}
					
					break;
				case -4:
				case 54:
					// Tabs cycle 1 to 4 and back to 1. When a stage is in progress, landing on tab
					// 4 repeats the key once more so the save tab is skipped. The same applies
					// going left, below.
					if (this.tab == 4) {
						this.tab = 1;
					} else {
						++this.tab;
					}
					
					if (this.tab == 4) {
						if (this.data.stageInProgress) {
							this.onKeyPressed(-4);
						}
					}
					
					// Every tab change resets the preview, returns focus to the tab bar and puts
					// the list at its top.
					this.statusEnemy.loadFrom(this.data);
					this.shotPreview = this.statusEnemy.makeShot();
					this.focus = 1;
					this.cursor = 0;
					this.itemScroll = 0;
					break;
				case -3:
				case 52:
					if (this.tab == 1) {
						this.tab = 4;
					} else {
						--this.tab;
					}
					
					if (this.tab == 4) {
						if (this.data.stageInProgress) {
							this.onKeyPressed(-3);
						}
					}
					
					this.statusEnemy.loadFrom(this.data);
					this.shotPreview = this.statusEnemy.makeShot();
					this.focus = 1;
					this.cursor = 0;
					this.itemScroll = 0;
					break;
				case -2:
				case 56:
					switch (this.tab) {
					case 1:
						// With a stage in progress, the stage cursor is fixed on the current
						// stage. Otherwise the first down jumps to the highest unlocked stage, and
						// later downs move toward stage 4.
						if (this.data.stageInProgress) {
							if (this.focus == 1) {
								this.focus = 2;
								this.cursor = this.data.stage;
							}
						} else {
							if (this.focus == 2) {
								if (this.cursor < 4) {
									++this.cursor;
								}
							} else {
								this.focus = 2;
								this.cursor = this.data.unlockedStage;
							}
						}

						break;
					case 2:
					case 3:
						if (this.focus == 2) {
							// The shop list runs over all GameData.itemCount items and the owned
							// list over data.slotCount. Going below the fifth visible row scrolls
							// by one: itemScroll 0 with cursor 4 becomes itemScroll 1 with cursor
							// 5.
							if (this.tab == 3 ? this.cursor != GameData.itemCount - 1
									: this.cursor != this.data.slotCount - 1) {
								if (this.cursor == this.itemScroll + 5 - 1) {
									++this.itemScroll;
								}

								++this.cursor;
								this.refreshInventory(this.cursor);
							}
						} else {
							this.focus = 2;
							this.refreshInventory(this.cursor);
						}

						break;
					case 4:
						if (this.focus == 1) {
							this.focus = 2;
						} else if (this.cursor < 1) {
							++this.cursor;
						}

						break;
					}
					
					break;
				case -1:
				case 50:
					switch (this.tab) {
					case 1:
						if (this.focus == 2) {
							// During a stage, up always returns to the tab bar, because the cursor
							// is fixed on the current stage.
							if (this.cursor != 0 && !this.data.stageInProgress) {
								--this.cursor;
							} else {
								this.focus = 1;
							}
						}

						break;
					case 2:
					case 3:
						if (this.focus == 2) {
							if (this.cursor != 0) {
								// Going above the top visible row scrolls the list up by one.
								// Going up from row 0 returns to the tab bar and resets the
								// preview.
								if (this.cursor == this.itemScroll) {
									--this.itemScroll;
								}

								--this.cursor;
								this.refreshInventory(this.cursor);
							} else {
								this.statusEnemy.loadFrom(this.data);
								this.shotPreview = this.statusEnemy.makeShot();
								this.focus = 1;
							}
						}

						break;
					case 4:
						if (this.focus == 2) {
							if (this.cursor == 0) {
								this.focus = 1;
							} else {
								--this.cursor;
							}
						}
						break;
					}
					
					break;
				}
				
				break;
			case 2:
				switch (realKeyCode) {
				case -7:
					this.showDialog((byte) 1, null);
					break;
				case -6:
					this.data.buyItem(this.cursor);
					this.showDialog((byte) 3, "a new item is added.");
					break;
				}
				break;
			case 3:
				if (realKeyCode == -6) {
					this.showDialog((byte) 1, null);
				}
				
				break;
			case 4:
				switch (realKeyCode) {
				case -7:
					this.showDialog((byte) 1, null);
					break;
				case -6:
					this.data.sellItem(this.cursor);
					
					// Selling shortens the owned list, so the cursor is pulled back onto its new
					// last row before the preview is refreshed.
					if (this.cursor >= this.data.slotCount) {
						this.cursor = this.data.slotCount - 1;
					}
					
					this.refreshInventory(this.cursor);
					this.showDialog((byte) 3, "the item is sold.");
					break;
				}
				break;
			case 5:
				switch (realKeyCode) {
				case -7:
					this.showDialog((byte) 1, null);
					break;
				case -6:
					this.data.saveState();
					this.showDialog((byte) 3, "the game is saved.");
					break;
				}
					
				break;
			case 6:
				switch (realKeyCode) {
				case -7:
					this.showDialog((byte) 7, "do you want to restore pellet?");
					break;
				case -6:
					// One gold buys one hp point, limited by the gold held. For example, max 200,
					// hp 150 and gold 30 gives a required of 50, which is cut to 30, leaving gold
					// 0 and hp 180.
					int required = this.data.maxHealth - this.data.health;
					
					if (this.data.gold - required < 0) {
						required = this.data.gold;
					}
					
					this.data.gold -= required;
					this.data.health += required;
					this.statusEnemy.loadFrom(this.data);
					this.showDialog((byte) 9, "$" + required + " is paid.");
					break;
				}
				break;
			case 7:
				switch (realKeyCode) {
				case -7:
					this.showDialog((byte) 8, "launch?");
					break;
				case -6:
					// Pellets are restored at the same one-gold-per-point rate, with the same cap.
					int required = this.data.maxPellets - this.data.pellets;
					
					if (this.data.gold - required < 0) {
						required = this.data.gold;
					}
					
					this.data.gold -= required;
					this.data.pellets += required;
					this.statusEnemy.loadFrom(this.data);
					this.showDialog((byte) 10, "$" + required + " is paid.");
					break;
				}
				break;
			case 8:
				switch (realKeyCode) {
				case -7:
					this.showDialog((byte) 1, null);
					break;
				case -6:
					// The chosen stage resumes directly if it is in progress. Otherwise its
					// briefing (scene 13) is shown first, and select there starts scene 3.
					this.data.stage = this.cursor;
					
					if (this.data.stageInProgress) {
						this.app.setScene((byte) 3);
					} else {
						this.app.setScene((byte) 13);
					}
					
					break;
				}
				
				break;
			case 9:
				if (realKeyCode == -6) {
					this.showDialog((byte) 7, "do you want to restore pellet?");
				}
				
				break;
			case 10:
				if (realKeyCode == -6) {
					this.showDialog((byte) 8, "launch?");
				}
				
				break;
			case 11:
				switch (realKeyCode) {
				case -7:
					this.showDialog((byte) 1, null);
					break;
				case -6:
					this.app.setScene((byte) 4);
					break;
				}
				
				break;
			}
			
			break;
		case 6:
			switch (realKeyCode) {
			case -7:
				this.app.setScene((byte) 4);
				break;
			case -6:
			case -5:
			case 53:
				switch (this.settingsSelection) {
				case 0:
					this.app.setScene((byte) 7);
					break;
				case 1:
					this.app.setScene((byte) 8);
					break;
				case 2:
					this.app.setScene((byte) 9);
					break;
				}
				
				break;
			case -2:
			case 56:
				if (this.settingsSelection == this.data.messages.length - 1) {
					this.settingsSelection = 0;
				} else {
					++this.settingsSelection;
				}
				
				break;
			case -1:
			case 50:
				if (this.settingsSelection == 0) {
					this.settingsSelection = this.data.messages.length - 1;
				} else {
					--this.settingsSelection;
				}
				
				break;
			}
			
			break;
		case 7:
			switch (realKeyCode) {
			case -7:
				// Code -7 applies the choice and returns to settings. Turning sound on plays sound
				// 1 as a confirmation, while -6 and -5 only flip the highlighted option.
				if (this.soundSelection == 0) {
					SoundManager.setSoundEnabled(true);
					SoundManager.playSound(1, false);
				} else {
					SoundManager.setSoundEnabled(false);
				}
				
				this.app.setScene((byte) 6);
				break;
			case -6:
			case -5:
				if (this.soundSelection == 0) {
					this.soundSelection = 1;
				} else {
					this.soundSelection = 0;
				}
				
				break;
			}
			
			break;
		case 8:
			switch (realKeyCode) {
			case -7:
				// Vibration works the same way: turning it on vibrates once as confirmation.
				if (this.vibrationSelection == 0) {
					SoundManager.setVibrationEnabled(true);
					SoundManager.vibrate();
				} else {
					SoundManager.setVibrationEnabled(false);
				}
				
				this.app.setScene((byte) 6);
				break;
			case -6:
			case -5:
				if (this.vibrationSelection == 0) {
					this.vibrationSelection = 1;
				} else {
					this.vibrationSelection = 0;
				}

				break;
			}

			break;
		case 9:
			switch (realKeyCode) {
			case -7:
				// The keypad mode is only stored on confirm. The toggle just cycles 0 and 1.
				this.data.setKeypadMode(this.keypadSelection);
				this.app.setScene((byte) 6);
				break;
			case -6:
			case -5:
				if (this.keypadSelection == 1) {
					this.keypadSelection = 0;
				} else {
					++this.keypadSelection;
				}
				
				break;
			}

			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			switch (realKeyCode) {
			case -7:
				// Code -7 returns to the main menu only from the story, instruction and about
				// texts. The briefing and the ending leave only by select.
				if (this.data.scene == 10
						|| this.data.scene == 11
						|| this.data.scene == 12) {
					this.app.setScene((byte) 4);
				}
				
				break;
			case -6:
			case -5:
			case 53:
				if (this.data.scene == 13) {
					this.app.setScene((byte) 3);
				} else if (this.data.scene == 14) {
					this.app.setScene((byte) 5);
				}
				
				break;
			case -2:
			case 56:
				this.scrollMenu(1);
				break;
			case -1:
			case 50:
				this.scrollMenu(-1);
				break;
			}
			
			break;
		}
	}
	
	private final void showDialog(final byte type, final String text) {
		if (text != null) {
			// Text is wrapped to 146 pixels (176 - 30) and replaces data.messages. With null text
			// the box is hidden and messages is left unchanged.
			this.data.messages = GameData.fontLarge.wrapText(text.toCharArray(), 176 - 30);
			this.hasMessage = true;
		} else {
			this.hasMessage = false;
		}
			
		this.dialogType = type;
	}
	
	/**
	 * Takes a screen x and returns the ground's screen y, using the column top plus 4 and the
	 * current scrollY. Outside the stage it returns 186.
	 */
	public final int getGroundY(final int srcX) {
		if (this.data.scene == 3) {
			final int levelX = srcX - this.scrollX;
			// Integer division truncates toward zero, so map x from -27 to -1 still gives column
			// 0. Only x of -28 or less counts as left of the map, and both sides beyond the map
			// clamp to the end columns.
			final int index = levelX / 28;
			final int y;
			
			if (index < 0) {
				y = this.columnTops[0] + 4
						+ this.scrollY;

				return y;
			} else if (index >= this.columnTops.length) {
				y = this.columnTops[this.columnTops.length - 1]
						+ 4
						+ this.scrollY;

				return y;
			}
			
			if (this.columnTops[index] != -1) {
				y = this.columnTops[index] + 4
						+ this.scrollY;
				
				return y;
			}
			
			// interpolate across columns without a ground height
			int prevVisible = this.columnTops[index - 1];
			int nextVisible = this.columnTops[index + 1];
			int invisibleCount = 1;
			
			// A column with no height is treated as a 45-degree slope. The code walks left to the
			// nearest column with a height, counting the columns crossed, and right to the next
			// one. Both must exist for the walk to stop inside the array.
			while (this.columnTops[index - invisibleCount] == -1) {
				prevVisible = this.columnTops[index - invisibleCount - 1];
				++invisibleCount;
			}
			
			for (int i = 1; this.columnTops[index + i] == -1; ++i) {
				nextVisible = this.columnTops[index + i + 1];
			}
			
			// Since y grows downward, prev < next means the ground falls to the right, so y rises
			// one pixel per pixel. With tops [100, -1, 128] and map x 40, the index is 1, xAlt is
			// 12 and the result is 100 + 12 + 0 + 4 + scrollY. The other branch climbs instead.
			if (prevVisible < nextVisible) {
				final int xAlt = levelX % 28;
				
				y = prevVisible + xAlt
						+ (28 * (invisibleCount - 1))
						+ 4
						+ this.scrollY;
			} else {
				final int xAlt = levelX % 28;
				
				y = prevVisible - xAlt
						- (28 * (invisibleCount - 1))
						+ 4
						+ this.scrollY;
			}
			
			return y;
		}
		
		return 186;
	}
	
	/**
	 * Moves the map by dx and dy and returns whether the horizontal step was applied. Everything
	 * in the four vectors moves with it, the player only when scrollSprites is true.
	 */
	public final boolean scrollView(final int srcDX, final int srcDY, final boolean scrollSprites) {
		if (this.data.scene == 3) {
			int dx = srcDX;
			final int dy = srcDY;
			boolean result;
			
			// A horizontal step is allowed only while scrollX stays at or below 0. Reaching the
			// right-end limit -(28 * columns - 176) sets bossTriggered and refuses the step. With
			// 40 columns that limit is -944. With viewWidth at 176, the extra bound after the
			// trigger equals that same limit, so every later horizontal step is refused.
			if (this.scrollX + dx <= 0
					&& (!this.bossTriggered
					|| this.scrollX + dx <= -(28
							* this.columnTops.length - this.viewWidth))) {
				if (this.scrollX + dx <= -(28
						* this.columnTops.length - 176)) {
					// reached the end of the map
					result = false;
					this.bossTriggered = true;
				} else {
					this.scrollX += dx;
					result = true;
				}
			} else {
				result = false;
			}
			
			// Vertical scroll is always applied. camY and gridOffset move by whole tenths, for
			// example fracY 7 plus dy 5 gives camY + 1 and leaves 2. Java's truncating / and %
			// keep the sign of a negative remainder.
			this.scrollY += dy;
			this.fracY += dy;
			this.camY += this.fracY / 10;
			this.gridOffset += this.fracY / 10;
			this.fracY %= 10;
			
			if ((dx != 0 && result) || dy != 0) {
				// A refused horizontal step is zeroed, so a vertical-only move does not also shift
				// sprites sideways.
				if (!result) {
					dx = 0;
				}
				
				for (int i = 0; i < this.sprites.size(); ++i) {
					final Enemy e = (Enemy) this.sprites.elementAt(i);
					
					if (e != this.player || scrollSprites) {
						e.move(dx, dy, (byte) 3);
					}
				}
				
				for (int i = 0; i < this.explosions.size(); ++i) {
					final StageLevel s = (StageLevel) this.explosions.elementAt(i);
					
					s.translate(dx, dy);
				}
				
				for (int i = 0; i < this.projectiles.size(); ++i) {
					final Entity e = (Entity) this.projectiles.elementAt(i);
					
					e.translate(dx, dy);
				}
				
				for (int i = 0; i < this.items.size(); ++i) {
					final Bomb b = (Bomb) this.items.elementAt(i);
					
					b.translate(dx, dy);
				}
			
				// background layers move at a tenth of the scroll speed
				this.fracX += dx;
				this.bgOffsetX += this.fracX / 10;
				this.bgScrollX += this.fracX / 10;
				this.fracX %= 10;
			}
			
			return result;
		}
		
		return false;
	}
	
	public final void enableAutoScroll() {
		this.scrolling = true;
	}
	
	/**
	 * Draws the current scene. In a stage the order is background, checkpoints, tiles, sprites,
	 * explosions, items, projectiles, then the status bar and any phase overlay.
	 */
	public final void paint(final Graphics2 g) {
		switch (this.data.scene) {
		case 1:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 176, 208);
			g.drawImage(0, 50, 89);
			break;
		case 2:
			{
				BitmapFont font;
				
				g.drawImage(10, 0, 0);
				g.setColor(0, 0, 0);
				g.fillRect(
						88 - (GameData.fontMedium.measureText("press any key") >> 1) - 1,
						181,
						GameData.fontMedium.measureText("press any key") + 2,
						GameData.fontMedium.getLineHeight() + 2);
				
				// Alternates the prompt's font every 300 ms to make it pulse.
				if (System.currentTimeMillis() % 600L < 300L) {
					font = GameData.fontMedium;
				} else {
					font = GameData.fontLarge;
				}
				
				font.drawTextAligned(
						g,
						88,
						182,
						"press any key",
						(byte) 1);
			}
			
			break;
		case 3:
			switch (this.data.stage) {
			case 0:
				g.setColor(1, 102, 255);
				g.fillRect(0, 0, 176, 208);
				
				// Each layer starts at its offset modulo the image's repeat width and tiles across
				// the 176-pixel width. For example, bgOffsetX -100 draws at -100 and 28.
				for (int x = this.bgOffsetX % 128; x < 176; x += 128) {
					g.drawImage(24, x, this.camY + 46);
				}
				
				for (int x = this.bgScrollX % 68; x < 176; x += 68) {
					g.drawImage(17, x, this.camY + 69);
				}
				
				g.setColor(65, 54, 30);
				g.fillRect(0, this.scrollY + 140, 176, 28);
				break;
			case 1:
			case 2:
				g.setColor(177, 68, 0);
				g.fillRect(0, 0, 176, 208);
				
				for (int x = this.bgScrollX % 68; x < 176; x += 68) {
					g.drawImage(21, x, this.camY);
				}
				
				g.drawImage(22, 117, this.camY + 69);
				g.setColor(56, 132, 141);
				g.fillRect(0, this.scrollY + 140, 176, 28);
				
				for (int i = 0; i < this.topSpikes.length; ++i) {
					// Spikes are drawn only when their 31-pixel span overlaps the view. Map x plus
					// scrollX gives the screen x, and they sit 16 pixels above the ground there.
					// Bottom spikes use offset -31 where top spikes use 0.
					if (this.topSpikes[i] + 31 > -this.scrollX
							&& this.topSpikes[i] < -this.scrollX + 176) {
						g.drawRegion(
								36,
								this.topSpikes[i] + this.scrollX,
								this.getGroundY(this.topSpikes[i] + this.scrollX) - 16,
								31,
								13,
								0,
								0);
					}
				}
				
				for (int i = 0; i < this.bottomSpikes.length; ++i) {
					if (this.bottomSpikes[i] + 31 > -this.scrollX
							&& this.bottomSpikes[i] < -this.scrollX + 176) {
						g.drawRegion(
								36,
								this.bottomSpikes[i] + this.scrollX,
								this.getGroundY(this.bottomSpikes[i] + this.scrollX) - 16,
								31,
								13,
								-31,
								0);
					}
				}
				
				g.setClip(0, 0, 176, 208);
				break;
			case 3:
				g.setColor(2, 4, 34);
				g.fillRect(0, 0, 176, 208);
				
				for (int x = this.bgScrollX % 58; x < 176; x += 58) {
					g.drawImage(18, x, this.camY);
				}
				
				g.setColor(73, 153, 144);
				
				for (int k = 0; k < this.gridDots.length; ++k) {
					for (int l = 0; l < this.gridDots[k].length; ++l) {
						g.drawLine(this.gridDots[k][l] + 1, this.gridOffset + k * 20, this.gridDots[k][l] + 1, this.gridOffset + k * 20 + 2);
						g.drawLine(this.gridDots[k][l], this.gridOffset + k * 20 + 1, this.gridDots[k][l] + 2, this.gridOffset + k * 20 + 1);
					}
				}
				
				g.drawImage(23, 105, this.camY + 17);
				break;
			case 4:
				for (int x = this.bgScrollX % 54; x < 176; x += 54) {
					g.drawImage(19, x, this.camY - 67);
					g.drawImage(19, x, this.camY);
					g.drawImage(20, x, this.camY + 67);
					g.drawImage(20, x, this.camY + 67 + 51);
					g.drawImage(20, x, this.camY + 67 + 102);
				}
				
				break;
			}
			
			for (int i = 0; i < this.checkpoints.length; ++i) {
				// The panel is skipped unless its 41-pixel span overlaps the view. Its top sits 70
				// pixels above the ground, the same box that onKeyPressed tests.
				if (this.checkpoints[i] + 41 > -this.scrollX && this.checkpoints[i] < -this.scrollX + 176) {
					final int x = this.checkpoints[i] + this.scrollX;
					final int y = this.getGroundY(this.checkpoints[i] + this.scrollX) - 70;
					
					this.drawPanel(
							g,
							x + 2,
							y + 10,
							36,
							208,
							254,
							134,
							21,
							255,
							170,
							25,
							252,
							255,
							42,
							255,
							255,
							255);
					g.drawImage(29, x, y);
					
					if (this.data.blink > 0) {
						GameData.fontLarge.drawTextAligned(
								g,
								x + 20,
								y - 5,
								"checkpoint",
								(byte) 1);
					} else {
						GameData.fontMedium.drawTextAligned(
								g,
								x + 20,
								y - 5,
								"checkpoint",
								(byte) 1);
					}
				}
			}
			
			// Only the columns from the view's left column to 7 past it are visited. The same goes
			// for rows within the 208-pixel height, starting below any rows scrolled off the top.
			for (int i = -this.scrollX / 28;
					i < this.tiles.length && i <= -this.scrollX / 28 + 6 + 1; ++i) {
				for (int j = (this.scrollY < 0)
						? (-this.scrollY / 28)
						: 0; j < this.tiles[i].length && j <=
								(208 - this.scrollY) / 28; ++j) {
					if (this.tiles[i][j] > 0) {
						byte tiledIndex = this.tiles[i][j];
						
						// On ticks where blink is positive, listed tiles are drawn as their paired
						// alternates. A pair of -1 draws the original tile mirrored instead.
						if (this.data.blink > 0) {
							for (int k = 0; k < GameData.blinkingTiles.length; ++k) {
								if (this.tiles[i][j] == GameData.blinkingTiles[k]) {
									tiledIndex = GameData.blinkedTiles[k];
									
									break;
								}
							}
						}
						
						if (tiledIndex != -1) {
							// Tile t picks cell (t - 1) % 5 across and (t - 1) / 5 down in a
							// five-wide grid of 28-pixel cells, passed as negated offsets. Tile 7,
							// for example, gives -28, -28.
							g.drawRegion(
									16,
									i * 28 + this.scrollX,
									j * 28 + this.scrollY,
									28,
									28,
									-((tiledIndex - 1) % 5 * 28),
									-((tiledIndex - 1) / 5 * 28));
						} else {
							g.drawRegionTransformed(
									16,
									i * 28 + this.scrollX,
									j * 28 + this.scrollY,
									28,
									28,
									-((this.tiles[i][j] - 1) % 5 * 28),
									-((this.tiles[i][j] - 1) / 5 * 28),
									Graphics2.FLIP_HORIZONTAL);
						}
					} else if (this.tiles[i][j] < 0) {
						// negative tiles are drawn mirrored
						g.drawRegionTransformed(
								16,
								i * 28 + this.scrollX,
								j * 28 + this.scrollY,
								28,
								28,
								-((-this.tiles[i][j] - 1) % 5 * 28),
								-((-this.tiles[i][j] - 1) / 5 * 28),
								Graphics2.FLIP_HORIZONTAL);
					}
				}
			}
			
			for (int i = 0; i < this.sprites.size(); ++i) {
				final Enemy e = (Enemy) this.sprites.elementAt(i);
				
				// Off-screen sprites are skipped. The player, kept last, is drawn over the
				// enemies.
				if (isOffscreen(
						e.getX(),
						e.getY(),
						e.getWidth(),
						e.getHeight())) {
					continue;
				}
				
				e.draw(g);
			}
			
			for (int i = 0; i < this.explosions.size(); ++i) {
				final StageLevel s = (StageLevel) this.explosions.elementAt(i);
				
				s.draw(g);
			}
				
			for (int i = 0; i < this.items.size(); ++i) {
				final Bomb b = (Bomb) this.items.elementAt(i);
				
				if (b.getX() < 176
						|| b.getX() + b.getWidth() >= 0
						|| b.getY() + b.getHeight() >= 0
						|| b.getY() < 208) {
					b.draw(g);
				}
			}
			
			g.setClip(0, 0, 176, 208);
			
			for (int j = 0; j < this.projectiles.size(); ++j) {
				final Entity e = (Entity) this.projectiles.elementAt(j);
				
				e.draw(g);
			}
			
			// The status bar strip is drawn as a 7-pixel image repeated across the bottom.
			for (int j = 0; j < 176; j += 7) {
				g.drawImage(27, j, 187);
			}
			
			g.drawImage(15, 5, 174);
			GameData.fontSmall.drawText(
					g,
					48,
					190,
					"hp: " + this.player.getHp() + "/" + this.player.getMaxHp());
			GameData.fontSmall.drawText(
					g,
					48,
					199,
					"> " + this.player.getPellets() + "/" + this.player.getMaxPellets());
			GameData.fontSmall.drawText(g, 117, 199, "$ " + this.player.getCoins());
			
			switch (this.phase) {
			case 3:
				// Results overlay: drawGrid darkens the stage, a box shows the coins earned, and a
				// prompt says any key returns to the control panel.
				drawGrid(g);
				
				g.setColor(0, 0, 0);
				g.fillRoundRect(10, 69, 156, 15, 8, 10);
				g.setColor(255, 255, 255);
				g.drawRoundRect(10, 69, 156, 15, 8, 10);
				GameData.fontMedium.drawTextAligned(
						g,
						176 >> 1,
						74,
						"money earned: " + this.player.getCoins(),
						(byte) 1);
				g.drawRegion(34, 49, 27, 78, 14, 0, 0);
				g.drawRegion(34, 18, 41, 141, 14, -78, 0);
				GameData.fontMedium.drawTextAligned(
						g,
						176 >> 1,
						138,
						"press any key",
						(byte) 1);
				GameData.fontMedium.drawTextAligned(
						g,
						176 >> 1,
						138 + GameData.fontMedium.getLineHeight() + 2,
						"to return to control panel",
						(byte) 1);
				break;
			case 4:
				drawGrid(g);
				g.drawImage(33, 36, 69);
				GameData.fontMedium.drawTextAligned(
						g,
						176 >> 1,
						138,
						"press any key",
						(byte) 1);
				GameData.fontMedium.drawTextAligned(
						g,
						176 >> 1,
						138 + GameData.fontMedium.getLineHeight() + 2,
						"to return to main menu",
						(byte) 1);
				break;
			}
			
			break;
		case 5:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 176, 208);
			g.setColor(16, 79, 174);
			
			for (int i = 0; i < 176; i += 7) {
				g.drawImageTransformed(27, i, 0, Graphics2.FLIP_VERTICAL);
			}
			
			g.setColor(201, 111, 1);
			g.fillRect(
					39,
					18,
					GameData.fontSmall.measureText("battle") + 2,
					GameData.fontSmall.getLineHeight() + 2);
			GameData.fontSmall.drawText(g, 40, 19, "battle");
			g.fillRect(
					78,
					18,
					GameData.fontSmall.measureText("status") + 2,
					GameData.fontSmall.getLineHeight() + 2);
			GameData.fontSmall.drawText(g, 79, 19, "status");
			g.fillRect(
					118,
					18,
					GameData.fontSmall.measureText("shop") + 2,
					GameData.fontSmall.getLineHeight() + 2);
			GameData.fontSmall.drawText(g, 119, 19, "shop");
			g.fillRect(
					146,
					18,
					GameData.fontSmall.measureText("save") + 2,
					GameData.fontSmall.getLineHeight() + 2);
			GameData.fontSmall.drawText(g, 147, 19, "save");

			// The tab marker blinks every 250 ms while the tab bar has focus and stays lit inside
			// the panel.
			if ((this.focus == 1
					&& System.currentTimeMillis() % 500L < 250L)
					|| this.focus == 2) {
				g.drawImage(25, cursorXs[this.tab - 1], 26);
			}
			
			g.drawImage(15, 2, 2);
			
			if (this.focus == 1) {
				this.drawSoftKeys(g, "select", null);
			}
			
			switch (this.tab) {
			case 1:
				g.setColor(0, 180, 254);
				g.drawRoundRect(5, 52, 166, 85, 10, 8);
				// Tab 1 draws a grid of 7-pixel rows and 9-pixel columns, then an orange marker
				// per stage at stageXs and stageYs.
				for (int i = 67; i < 137; i += 7) {
					g.drawLine(5, i, 171, i);
				}
				for (int i = 14; i < 171; i += 9) {
					g.drawLine(i, 67, i, 136);
				}

				g.setColor(221, 110, 2);
				for (int i = 0; i < stageXs.length; ++i) {
					g.fillRect(stageXs[i], stageYs[i], 5, 4);
				}
				if (this.focus == 2
						&& System.currentTimeMillis() % 500L < 250L) {
					g.drawImage(25, stageXs[this.cursor] + 2, stageYs[this.cursor] + 2);
				}

				// With the stage list focused, the panel shows the cursor stage's coordinates,
				// number and title, and a 77 by 51 preview clipped to its frame.
				if (this.focus == 2) {
					GameData.fontLarge.drawTextAligned(
							g,
							166,
							57,
							"x: " + stageXs[this.cursor]
									+ "  y: " + stageYs[this.cursor],
							(byte) 2);

					final String[] descLines = GameData.fontMedium.wrapText(
							GameData.levelTitles[this.cursor].toCharArray(),
							80);

					GameData.fontMedium.drawText(
							g,
							10,
							57,
							"stage " + (this.cursor + 1));

					for (int i = 0; i < descLines.length; ++i) {
						GameData.fontMedium.drawTextAligned(
								g,
								44,
								166 + (i * 9),
								descLines[i],
								(byte) 1);
					}

					// stage preview
					g.setClip(89, 150, 77, 51);
					
					// Stages above the highest unlocked one get a red cross and "locked" instead
					// of a preview.
					if (this.cursor <= this.data.unlockedStage) {
						switch (this.cursor) {
						case 0:
							g.setColor(1, 102, 255);
							g.fillRect(0, 0, 176, 208);
							g.drawImage(24, 88, 144);
							g.drawImage(17, 88, 169);
							break;
						case 1:
							for (int i = 88; i < 166; i += 68) {
								g.drawImage(21, i, 69);
							}

							g.drawRegion(16, 88, 179, 28, 28, -84, -84);
							g.drawRegion(16, 116, 179, 28, 28, -84, -84);
							g.drawRegion(16, 144, 179, 28, 28, -28, -112);
							g.drawRegion(16, 144, 151, 28, 28, 0, -112);
							break;
						case 2:
							for (int i = 88; i < 166; i += 68) {
								g.drawImage(21, i, 69);
							}
							
							g.drawRegion(36, 88, 171, 31, 13, 0, 0);
							g.drawRegion(36, 119, 171, 31, 13, -31, 0);

							for (int i = 88; i < 166; i += 28) {
								g.drawRegion(16, i, 184, 28, 28, -84, -56);
							}

							break;
						case 3:
							for (int i = 88; i < 166; i += 58) {
								g.drawImage(18, i, 69);
							}

							g.drawRegion(16, 88, 176, 28, 28, 0, 0);
							g.drawRegion(16, 116, 179, 28, 28, -84, -84);
							g.drawRegion(16, 144, 179, 28, 28, -28, -112);
							g.drawRegion(16, 144, 151, 28, 28, 0, -112);

							break;
						case 4:
							for (int i = 88; i < 166; i += 28) {
								g.drawRegion(16, i, 149, 28, 28, 0, -84);
							}

							for (int i = 88; i < 166; i += 28) {
								g.drawRegion(16, i, 177, 28, 28, -28, -84);
							}
							
							break;
						}
					} else {
						g.setColor(255, 0, 0);
						g.drawLine(88, 149, 166, 201);
						g.drawLine(166, 149, 88, 201);

						GameData.fontMedium.drawTextAligned(
								g,
								127,
								175 - (GameData.fontMedium.getLineHeight() >> 1),
								"locked",
								(byte) 1);
					}
					
					g.setClip(0, 0, 176, 208);
					g.setColor(0, 180, 254);
					g.drawRect(88, 149, 78, 52);

					g.setColor(0, 0, 0);
					g.fillRect(88, 202, 176, 28);
					g.fillRect(167, 149, 28, 208);

					if (this.dialogType == 1) {
						this.drawSoftKeys(g, "select", null);
					}
				}

				break;
			case 2:
				// no break
			case 3:
				// count is the number of rows drawn so far (at most 5), and itemCount is the flat
				// index across all groups. Entries before itemScroll, and any after five rows, are
				// counted but not drawn.
				int count = 0;
				int itemCount = 0;
				
				if (this.tab == 3) {
					for (int i = 0; i < GameData.itemNames.length; ++i) {
						for (int j = 0; j < GameData.itemNames[i].length; ++j) {
							if (count >= 5
									|| itemCount < this.itemScroll) {
								++itemCount;
								continue;
							}

							// highlight items already owned
							for (int k = 0; k < this.data.slots.length; ++k) {
								for (int l = 0; l < this.data.slots[k].length; ++l) {
									if (k == i && this.data.slots[k][l] == j) {
										g.setColor(138, 128, 152);
										g.fillRect(6, 72 + count * 10 - 2, 166, 9);
									}
								}
							}
							
							GameData.fontLarge.drawText(g, 7, 72 + count * 10, GameData.slotCodes[i] + " " + GameData.itemNames[i][j]);
							GameData.fontLarge.drawTextAligned(g, 166, 72 + count * 10, "$" + GameData.itemPrices[i][j], (byte) 2);
							++itemCount;
							++count;
						}
					}
					
					GameData.fontLarge.drawTextAligned(g, 166, 57, "price", (byte) 2);
					
					if (this.focus == 2 && this.dialogType == 1) {
						this.drawSoftKeys(g, "buy", null);
					}
				} else {
					for (byte i = 0; i < this.data.slots.length; ++i) {
						for (byte j = 0; j < this.data.slots[i].length; ++j) {
							if (count >= 5
									|| itemCount < this.itemScroll) {
								++itemCount;
								continue;
							}
							
							// Owned rows are shaded when that item is the one equipped. The
							// selling price shown is half the list price, so 150 shows as 75.
							if (this.data.hasLevel(i, this.data.slots[i][j])) {
								g.setColor(123, 123, 96);
								g.fillRect(6, 72 + count * 10 - 2, 166, 9);
							}

							GameData.fontLarge.drawText(
									g,
									7,
									72 + count * 10,
									GameData.slotCodes[i] + " " + GameData.itemNames[i][this.data.slots[i][j]]);
							GameData.fontLarge.drawTextAligned(
									g,
									166,
									72 + count * 10,
									"$" + (GameData.itemPrices[i][this.data.slots[i][j]] >> 1),
									(byte) 2);
							
							++itemCount;
							++count;
						}
					}
					
					GameData.fontLarge.drawTextAligned(g, 166, 57, "selling price", (byte) 2);
					
					if (this.focus == 2 && this.dialogType == 1) {
						this.drawSoftKeys(g, "sell", "equip");
					}
				}
				
				g.setColor(0, 180, 254);
				g.drawRoundRect(5, 52, 166, 69, 10, 8);
				g.drawLine(88, 52, 88, 67);
				g.drawLine(5, 67, 171, 67);
				g.drawRoundRect(108, 139, 58, 52, 10, 8);
				GameData.fontLarge.drawTextAligned(g, 44, 57, "item", (byte) 1);
				
				if (this.focus == 2) {
					g.setColor(239, 53, 19);

					if (this.cursor != 0) {
						// The arrows above and below the list show only when the cursor can still
						// move that way.
						g.fillPolygon(new int[]{88, 90, 86}, new int[]{49, 51, 51});
					}

					if (this.tab == 3 ? this.cursor != GameData.itemCount - 1
							: this.cursor != this.data.slotCount - 1) {
						g.fillPolygon(new int[]{86, 90, 88}, new int[]{122, 122, 124});
					}
				}
				
				final byte type;
				final byte itemIndex;
				
				// Group and item index of the row under the cursor, looked up the same way as for
				// the list the tab shows.
				if (this.tab == 3) {
					type = this.data.findGroup((byte) 3, this.cursor);
					itemIndex = this.data.getItemIndex((byte) 3, type, this.cursor);
				} else {
					type = this.data.findGroup((byte) 2, this.cursor);
					itemIndex = this.data.getItemIndex((byte) 2, type, this.cursor);
				}

				final int itemBonus = GameData.itemBonuses[type][itemIndex];
				
				GameData.fontMedium.drawText(
						g,
						10,
						131,
						"hp: " + this.statusEnemy.getHp());

				String bonusText = "";
				int realBonus;
				
				// When the list is focused, each stat line shows the previewed item's bonus minus
				// the stat's excess over its base (200 hp, 50 pellets, 1 boot power, 2 bomb
				// power). For example, bonus 50 with max hp 230 shows " +20".
				if (type == 0
						&& this.focus == 2) {
					realBonus = itemBonus - (this.data.maxHealth - 200);
					
					if (realBonus != 0) {
						bonusText = realBonus > 0
								? " +" + realBonus
								: " " + realBonus;
					}
				}
				
				GameData.fontMedium.drawText(
						g,
						10,
						141,
						"max hp: " + this.statusEnemy.getMaxHp() + bonusText);
				GameData.fontMedium.drawText(
						g,
						10,
						151,
						"pellet: " + this.statusEnemy.getPellets());

				bonusText = "";
				
				if (type == 1
						&& this.focus == 2) {
					realBonus = itemBonus - (this.data.maxPellets - 50);
					
					if (realBonus != 0) {
						bonusText = realBonus > 0
								? " +" + realBonus
								: " " + realBonus;
					}
				}
						
				GameData.fontMedium.drawText(
						g,
						10,
						161,
						"max pellet: " + this.statusEnemy.getMaxPellets() + bonusText);
				bonusText = "";
				
				if (type == 2
						&& this.focus == 2) {
					realBonus = itemBonus - (this.data.bootPower - 1);
					
					if (realBonus != 0) {
						bonusText = realBonus > 0
								? " +" + realBonus
								: " " + realBonus;
					}
				}
				
				GameData.fontMedium.drawText(g, 10, 171, "speed: " + this.statusEnemy.getSpeed() + bonusText);
				bonusText = "";
				
				if (type == 3
						&& this.focus == 2) {
					realBonus = itemBonus - (this.data.bombPower - 2);
					
					if (realBonus != 0) {
						bonusText = realBonus > 0
								? " +" + realBonus
								: " " + realBonus;
					}
				}
				
				GameData.fontMedium.drawText(g, 10, 181, "power: " + this.statusEnemy.getPower() + bonusText);
				GameData.fontSmall.drawTextAligned(g, 166, 128, "$ " + this.data.gold, (byte) 2);

				if (this.focus == 2) {
					if (System.currentTimeMillis() % 500L < 250L) {
						g.setColor(243, 99, 22);
					} else {
						g.setColor(255, 0, 0);
					}

					// Row of the cursor within the five visible rows, 10 pixels apart.
					g.drawRect(5, 70 + (this.cursor - this.itemScroll) % 5 * 10, 166, 8);
				}
					
				this.statusEnemy.draw(g);
				this.shotPreview.draw(g);
				
				break;
			case 4:
				GameData.fontLarge.drawTextAligned(g, 88, 94, "save game", (byte) 1);
				GameData.fontLarge.drawTextAligned(g, 88, 114, "back to title", (byte) 1);

				if (this.focus == 2) {
					if (System.currentTimeMillis() % 500L < 250L) {
						g.setColor(243, 99, 22);
					} else {
						g.setColor(255, 160, 0);
					}

					g.drawRect(48, 89 + this.cursor * 20, 80, 15);

					if (this.dialogType == 1) {
						this.drawSoftKeys(g, "select", null);
					}
				}
				
				break;
			}
			
			g.setClip(0, 0, 176, 208);
			
			// The dialog text is drawn in a box over the panel only while showDialog has set a
			// message.
			if (this.hasMessage) {
				g.setColor(0, 0, 0);
				g.fillRect(10, 69, 156, 69);
				g.setColor(255, 255, 255);
				g.drawRect(10, 69, 156, 69);
				g.setColor(0, 0, 0);

				for (int j = 0; j < this.data.messages.length; ++j) {
					GameData.fontLarge.drawText(g, 15, 74 + j * 9, this.data.messages[j]);
				}
			}
			
			// Soft-key labels follow the prompt type: confirm prompts get yes and no, and notices
			// get ok.
			switch (this.dialogType) {
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 11:
				this.drawSoftKeys(g, "yes", "no");
				break;
			case 3:
			case 9:
			case 10:
				this.drawSoftKeys(g, "ok", null);
				break;
			}

			// While a stage is in progress, "checkpoint" pulses at the top right, switching font
			// every 250 ms.
			if (this.data.stageInProgress) {
				if (System.currentTimeMillis() % 500L < 250L) {
					GameData.fontLarge.drawTextAligned(
							g,
							174,
							2,
							"checkpoint",
							(byte) 2);
				} else {
					GameData.fontMedium.drawTextAligned(
							g,
							174,
							2,
							"checkpoint",
							(byte) 2);
				}
			}
			
			break;
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
			g.drawImage(10, 0, 0);
			g.setColor(0, 0, 0);
			g.fillRoundRect(
					20,
					179,
					136,
					GameData.fontMedium.getLineHeight() + 5,
					8,
					6);
			g.setColor(1, 181, 255);
			g.drawRoundRect(
					20,
					179,
					136,
					GameData.fontMedium.getLineHeight() + 5,
					8,
					6);
			g.setColor(255, 0, 0);

			// up and down arrows for scrollable menus
			if (this.data.scene == 4
					|| this.data.scene == 6) {
				g.fillTriangle(88, 172, 85, 176, 91, 176);
				g.fillTriangle(85, 192, 88, 196, 91, 192);
			}
			
			int selected = 0;
			
			switch (this.data.scene) {
			case 4:
				selected = this.mainSelection;
				this.drawSoftKeys(g, "select", "exit");
				break;
			case 6:
				selected = this.settingsSelection;
				this.drawSoftKeys(g, "select", "back");
				break;
			case 7:
				selected = this.soundSelection;
				this.drawSoftKeys(g, "select", "confirm");
				break;
			case 8:
				selected = this.vibrationSelection;
				this.drawSoftKeys(g, "select", "confirm");
				break;
			case 9:
				selected = this.keypadSelection;
				this.drawSoftKeys(g, "select", "confirm");
				break;
			}
			
			// These list scenes show just the selected entry of data.messages in the box.
			GameData.fontMedium.drawTextAligned(
					g,
					88,
					182,
					this.data.messages[selected],
					(byte) 1);
			break;
		case 10:
		case 11:
		case 12:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 176, 208);
			g.setColor(8, 35, 90);
			g.fillRect(3, 18, 170, 172);
			
			this.drawMenuList(g);
			this.drawSoftKeys(g, null, "back");
					
			break;
		case 13:
		case 14:
			g.drawImage(10, 0, 0);
			
			this.drawGrid(g);
			this.drawMenuList(g);

			if (this.data.scene != 14) {
				this.drawSoftKeys(g, "launch", null);
			} else {
				this.drawSoftKeys(g, "back to control panel", null);
			}
					
			break;
		}
	}
	
	private final void drawGrid(final Graphics2 g) {
		g.setColor(0, 0, 0);
		
		// Blacks out every even row of the 176 by 208 screen, darkening whatever was drawn before.
		for (int i = 0; i < 208; ++i) {
			if (i % 2 == 0) {
				g.drawLine(0, i, 176, i);
			}
		}
	}
	
	private final void drawSoftKeys(final Graphics2 g, final String left,
			final String right) {
		g.setColor(0, 0, 0);
		
		// The left label is boxed at the bottom left, and the right one right-aligned at x 174.
		// Either is skipped when null.
		if (left != null) {
			final int w = GameData.fontLarge.measureChars(left.toCharArray());
			g.fillRect(1, 208 - GameData.fontLarge.getLineHeight() - 3, w + 2, GameData.fontLarge.getLineHeight() + 2);
			GameData.fontLarge.drawText(g, 2, 208 - GameData.fontLarge.getLineHeight() - 2, left);
		}
		
		if (right != null) {
			final int w = GameData.fontLarge.measureChars(right.toCharArray());
			g.fillRect(173 - w, 208 - GameData.fontLarge.getLineHeight() - 3, w + 2, GameData.fontLarge.getLineHeight() + 2);
			GameData.fontLarge.drawTextAligned(g, 174, 208 - GameData.fontLarge.getLineHeight() - 2, right, (byte) 2);
		}
	}
	
	private final void loadMap() {
		// The stage file holds a column count, a row count, cols * rows tile codes column by
		// column, one height per column in rows from the bottom (-1 for none), and one marker per
		// column.
		try {
			final DataInputStream is = RecordStoreUtil.openResource(
					"/s" + this.data.stage + ".map");
			final byte cols = is.readByte();
			final byte rows = is.readByte();
					
			this.tiles = new byte[cols][rows];
			
			for (int i = 0; i < this.tiles.length; ++i) {
				for (int j = 0; j < this.tiles[i].length; ++j) {
					this.tiles[i][j] = is.readByte();
				}
			}
			
			this.columnTops = new int[cols];
			
			for (int i = 0; i < this.columnTops.length; ++i) {
				// readByte is signed, so a stored -1 stays -1. A height h becomes the top (rows -
				// h) * 28, so 8 rows with h 2 give 168.
				final short current = (short) is.readByte();
				
				if (current != -1) {
					this.columnTops[i] = (rows * 28)
							- (current * 28);
				} else {
					this.columnTops[i] = -1;
				}
			}
			
			this.mapBottom = rows * 28;
			
			this.columnTypes = new byte[cols];
			
			int checkpointCount = 0;
			int topSpikeCount = 0;
			int bottomSpikeCount = 0;
			
			// The first pass counts each kind of marker so the arrays can be sized. The second
			// pass stores their x positions in map pixels, column * 28.
			for (int i = 0; i < this.columnTypes.length; ++i) {
				this.columnTypes[i] = is.readByte();
				
				switch (this.columnTypes[i]) {
				case -1:
					++checkpointCount;
					break;
				case -2:
					++topSpikeCount;
					break;
				case -3:
					++bottomSpikeCount;
					break;
				}
			}
			
			is.close();
			
			this.checkpoints = new int[checkpointCount];
			this.topSpikes = new int[topSpikeCount];
			this.bottomSpikes = new int[bottomSpikeCount];
			
			int e1 = 0;
			int e2 = 0;
			int e3 = 0;
			
			for (int i = 0; i < this.columnTypes.length; ++i) {
				switch (this.columnTypes[i]) {
				case -1:
					this.checkpoints[e1++] = i * 28;
					break;
				case -2:
					this.topSpikes[e2++] = i * 28;
					break;
				case -3:
					this.bottomSpikes[e3++] = i * 28;
					break;
				}
			}
		} catch (Exception ex) {
			// the map stays unloaded
		}
	}
		
	/**
	 * Edges are inclusive, with the right and bottom edge at x + width - 1. The test checks
	 * whether the corners of each rectangle fall inside the other. For example, (0, 0, 10, 10) and
	 * (9, 9, 5, 5) overlap, while (10, 0, 5, 5) only touches and returns false.
	 */
	public final static boolean rectsOverlap(
			final int aX, final int aY, final int aWidth, final int aHeight,
			final int bX, final int bY, final int bWidth, final int bHeight) {
		final int aR = aX + aWidth - 1;
		final int aB = aY + aHeight - 1;
		final int bR = bX + bWidth - 1;
		final int bB = bY + bHeight - 1;

		if ((bX >= aX && bX <= aR && bY >= aY && bY <= aB)
				|| (bR >= aR && bX <= aR && bY >= aY && bY <= aB)
				|| (bX >= aX && bX <= aR && bB >= aY && bB <= aB)
				|| (bR >= aX && bR <= aR && bB >= aY && bB <= aB)
				|| (aX >= bX && aX <= bR && aY >= bY && aY <= bB)
				|| (aR >= bR && aX <= bR && aY >= bY && aY <= bB)
				|| (aX >= bX && aX <= bR && aB >= bY && aB <= bB)
				|| (aR >= bX && aR <= bR && aB >= bY && aB <= bB)) {
			return true;
		}

		return false;
	}
		
	public final static boolean pointInRect(final int regionX, final int regionY,
			final int regionWidth, final int regionHeight, final int pointX,
			final int pointY) {
		// Inclusive bounds: for a 10-pixel-wide region at x 0, point x 9 is inside and 10 is not.
		if (pointX >= regionX && pointX <= regionX + regionWidth - 1
				&& pointY >= regionY && pointY <= regionY + regionHeight - 1) {
			return true;
		}
		
		return false;
	}
	
	public final static boolean isOffscreen(final int x, final int y,
			final int width, final int height) {
		// False when any part of the rectangle lies on the 176 by 208 screen, true when it is
		// wholly outside.
		if (x < 176
				&& x + width >= 0
				&& y + height >= 0
				&& y < 208) {
			return false;
		}
		
		return true;
	}

	public final void drawPanel(final Graphics2 g, final int x, final int y,
			final int width, final int height, final int srcR, final int srcG,
			final int srcB, final int outerR, final int outerG,
			final int outerB, final int innerR, final int innerG,
			final int innerB, final int fillR, final int fillG,
			final int fillB) {
		// Fills the panel, draws its two side lines in the first colour, then paints outer and
		// inner vertical stripes inward from both sides.
		g.setColor(fillR, fillG, fillB);
		g.fillRect(x, y, width, height);

		g.setColor(srcR, srcG, srcB);
		g.drawLine(x, y, x, y + height);
		g.drawLine(x + width, y, x + width, y + height);

		g.setColor(outerR, outerG, outerB);
		g.fillRect(x + 1, y, 2, height);
		g.fillRect(x + width - 2, y, 2, height);

		g.setColor(innerR, innerG, innerB);
		g.fillRect(x + 3, y, 3, height);
		g.fillRect(x + width - 4, y, 2, height);
		g.fillRect(x + width - 10, y, 5, height);
		g.fillRect(x + width - 18, y, 3, height);
	}

	private final void setMenuTitle(final String title) {
		// Resets the scroll so newly loaded text starts at its first line.
		this.menuScroll = 0;
		this.menuTitle = title;
	}

	private final void scrollMenu(final int st) {
		if (this.data.messages.length > 21) {
			if (st == -1 && this.menuScroll > 0) {
				this.menuScroll += st;
			} else if (st == 1 && this.menuScroll < this.data.messages.length - 21) {
				this.menuScroll += st;
			}
		}
	}

	private final void drawMenuList(final Graphics2 g) {
		GameData.fontLarge.drawTextAligned(g, 88, 5, this.menuTitle, (byte) 1);

		int j = 0;

		// Draws at most 21 lines from menuScroll, 8 pixels apart, starting at y 20.
		for (int i = this.menuScroll; i < this.menuScroll + 21 && i < this.data.messages.length; ++i) {
			GameData.fontMedium.drawText(g, 5, 20 + 8 * j, this.data.messages[i]);
			++j;
		}

		// scroll bar
		if (this.data.messages.length > 21) {
			final int h = this.data.messages.length * 8;

			g.setColor(254, 254, 254);
			// The track runs from y 20 to 188, 168 pixels. The thumb top is scaled by menuScroll /
			// length, and its height 28224 / (length * 8), with 28224 = 168 * 168, is the fraction
			// 21 / length of the track. For example, 42 lines give an 84-pixel thumb.
			g.fillRect(168, 20 + this.menuScroll * 168 / this.data.messages.length, 3, 28224 / h);
			g.drawLine(169, 20, 169, 188);
		}
	}
}
