/**
 * Models each combatant on screen, the player included. Kinds 0 to 5, 9 and 13 are built from
 * separate head, torso, leg, gun and sword sprites, and kinds 6, 7, 8, 10, 11 and 12 are drawn as
 * single images. Objects come from create or the public constructor and are then driven once per
 * frame by update. For the articulated kinds update runs a state machine (1 standing, 2 walking, 3
 * jumping, 4 falling, 5 dead); for the other kinds it runs a timer script per kind, and draw then
 * renders the result with a health bar. Input and AI enter through startAction and endAction, and
 * damage arrives through hitTest, which can push the body back and calls changeState(5) on death
 * to spawn explosions and drops. The player's y never changes after construction: vertical motion,
 * and horizontal motion inside the scroll zone, scroll the world view through GameScreen2 instead.
 */
public final class Enemy {

    /**
     * Walk-cycle table used by advanceFrame: the entry at a leg's phase index selects one of four
     * offset cases. refresh seeds frameA and frameB two indices apart (2 and 0, or 3 and 1), so
     * the two legs always sit in opposite halves of the cycle.
     */
    private static final byte[] rotationOrder = {2, 3, 4, 1};
    /**
     * Projectile direction codes for a left-facing shooter, indexed by aim (the gun frame, 0 to
     * 3). The starting aim of 2 yields 7.
     */
    private static final byte[] leftShotDirections = {1, 8, 7, 6};
    /**
     * Direction codes for a right-facing shooter under the same indexing. Aim 2 yields 3, and aim
     * 0 yields 1 on both sides.
     */
    private static final byte[] rightShotDirections = {1, 2, 3, 4};
    private GameScreen2 world;
    private GameData params;
    /**
     * For enemies from create this holds 1 to 13. The public constructor never assigns it, so it
     * stays 0 there, and isValidKind accepts 0, which lets that constructor pose the body parts
     * before create sets the real kind.
     */
    private byte kind;
    private int x;
    private int y;
    /**
     * For articulated kinds refresh keeps this equal to facing == -1 and passes it to every
     * selectFrame. Kinds 6 and 8 read it only to choose their shot direction and draw call.
     */
    private boolean mirrored;
    private int maxHp;
    private int hp;
    /**
     * -1 faces and walks toward smaller x, and 1 toward larger x. Kind 6 multiplies it into its
     * 2-pixel step. Both constructors start enemies at -1.
     */
    private byte facing;
    /**
     * 1 standing, 2 walking, 3 jumping, 4 falling, 5 dead, as changeState and update treat the
     * values. Only changeState writes it.
     */
    private byte state;
    /**
     * A shot fires on the update where this equals 11 and then resets it to 0. That gives one shot
     * every 12 updates while shooting lasts.
     */
    private byte attackTimer;
    private boolean healthBarVisible;
    private boolean flashing;
    private boolean flashToggle;
    /**
     * Counts flash toggles after a hit; update stops the white flashing of the health bar after 16
     * toggles.
     */
    private int flashCount;
    /**
     * A true value makes motion scroll the view and makes the sword hit every on-screen sprite. It
     * also sends update to the floating-text branch instead of an AI script, and death opens the
     * end screen instead of dropping an item.
     */
    private boolean player;
    private int coins;
    /**
     * Equipment level of the torso. Each level owns three consecutive frames, so the frame index
     * is torsoPose * 3 plus 0 (normal), 1 (slash wind-up) or 2 (slash strike).
     */
    private int torsoPose;
    /**
     * Equipment level of the legs, again with three frames per level: plus 0 standing or walking,
     * plus 1 jump take-off, plus 2 airborne or falling.
     */
    private int legPose;
    /**
     * Passed as the type of every projectile this object fires. setPose with part 3 and loadFrom
     * replace it.
     */
    private int weapon;
    private Sprite gun;
    private Sprite head;
    private Sprite torso;
    private Sprite legLeft;
    private Sprite legRight;
    private Sprite sword;
    private int maxPellets;
    private int pellets;
    private int speed;
    private int power;
    private int knockback;
    private byte knockbackDir;
    private byte lastFacing;
    private boolean gunVisible;
    /**
     * Torso width captured when the body was first posed. updatePosition samples the ground with
     * it while slashing, and the health bar uses it, so the wider slash frames shift neither.
     */
    private int widthCache;
    private boolean attacking;
    /**
     * Last action code after any controlsReversed remapping. Landing code reads it to resume a
     * held walk, and the AI passes it to endAction to cancel whatever it started last.
     */
    private int nextAction;
    /**
     * Set when facing changes while standing or for a jump. The next update calls refresh with a
     * ground snap to re-lay the parts for the new direction and then clears it.
     */
    private boolean turning;
    private boolean showingText;
    private String text;
    /**
     * Counts 0 to 33 while text shows; draw lifts the text one pixel per count, so it floats
     * upward.
     */
    private int textTimer;
    /**
     * Toggled by each type-8 hit in hitTest. While set, startAction swaps left with right and the
     * two jump directions, and a second type-8 hit restores normal controls.
     */
    private boolean controlsReversed;
    /**
     * Tracks the gun frame index (0 to 3) through shiftFrame and indexes the two shot direction
     * tables.
     */
    private int aim;
    private boolean shooting;
    /**
     * Counts animate ticks within a leg phase. On every second tick the phase advances, the upper
     * body bobs, and the count returns to 0.
     */
    private byte animStep;
    /**
     * Current rotationOrder index of the right leg; frameB holds the same for the left leg.
     */
    private int frameA;
    private int frameB;
    /**
     * Set to 5 - speed. animate advances once every animPeriod + 1 calls, so a faster body
     * animates its legs more often.
     */
    private int animPeriod;
    private byte animCounter;
    /**
     * Direction of the next two-pixel bob: false moves the upper body up, true moves it back down.
     */
    private boolean swap;
    /**
     * Vertical step per update during a jump. It starts at -14, grows by 1 each update, and is
     * negative while rising.
     */
    private byte jumpVel;
    private boolean slashing;
    /**
     * Runs 0 to 27 during a slash; the strike frame and the damage happen once, when it reaches
     * 11.
     */
    private byte slashTimer;
    private Sprite sprite;
    /**
     * Fuse for kind 7: 0 while armed, then counted up to 16 once something is in range.
     */
    private int cooldown;
    /**
     * Used by non-player soldiers to choose actions and by kind 7 for its trigger distance and
     * blast damage, so setTarget must run before update for those kinds.
     */
    private Enemy target;
    /**
     * Clock for the per-kind scripts in update. Each script resets it at its own cycle length.
     */
    private int tick;
    /**
     * Percentage used for the AI's random decisions and for its decision delay; setAggression
     * fills it.
     */
    private int aggression;
    /**
     * The AI sets this flag, or aimLowered, when it tilts the gun, so that the next decision can
     * undo the tilt before choosing a new one.
     */
    private boolean aimRaised;
    private boolean aimLowered;
    /**
     * Horizontal distance to the player when a boss walk began. The walk ends once stepCounter,
     * the number of walking updates, exceeds it.
     */
    private int chaseTimer;
    private int stepCounter;
    /**
     * Kind 10 dash state: dashing is on during a dash, dashCount counts edge-to-edge passes
     * against dashLimit, and dashTimer counts the pause off-screen before each turn.
     */
    private boolean dashing;
    private int dashCount;
    private int dashLimit;
    private int dashTimer;
    /**
     * Kind 11 beam column as an offset from x, or -1 when no beam is active. Several methods
     * declare a local named shotX holding a hit-box x, and that local hides this field inside
     * them.
     */
    private byte shotX;
    /**
     * Kind 11 warning phase: while true the beam only blinks in draw and deals no damage.
     */
    private boolean fading;
    private int fadeTimer;
    /**
     * Kind 12 muzzle offsets; entry i of this array pairs with entry i of shotOffsetY to give the
     * start of one of three shots.
     */
    private static final int[] shotOffsetX = {28, 40, 48};
    private static final int[] shotOffsetY = {51, 60, 35};
    /**
     * Counts the active-beam updates of kind 11 while it is not fading; the column clears after
     * the count passes 99.
     */
    private int spawnTimer;
    /**
     * Kind 12 shield phase: draw adds the glowing bars, and hitTest deflects everything but type-4
     * shots.
     */
    private boolean charging;
    /**
     * Kind 13 flag that makes the next strike of its slash also launch a projectile.
     */
    private boolean pendingWave;

    /**
     * Kinds 1 to 5 become soldiers through the public constructor, with arguments (headPose,
     * torsoPose, legPose, weapon, facing, player, maxHp, maxPellets, speed, power). For example,
     * kind 4 gets poses 3,3,2, weapon 2, 40 hp and speed 2, which gives animPeriod 3, and power
     * 12. Kinds 6 to 13 go through the private constructor with (maxHp, power).
     */
    public static final Enemy create(byte kind, GameScreen2 world) {
        Enemy enemy = null;
        switch (kind) {
            case 1:
                enemy = new Enemy(0, 0, 0, 0, (byte) -1, false, 10, 0x7fffffff, 1, 3, world);
                break;

            case 2:
                enemy = new Enemy(1, 1, 1, 0, (byte) -1, false, 20, 0x7fffffff, 1, 6, world);
                break;

            case 3:
                enemy = new Enemy(2, 2, 2, 1, (byte) -1, false, 30, 0x7fffffff, 1, 8, world);
                break;

            case 4:
                enemy = new Enemy(3, 3, 2, 2, (byte) -1, false, 40, 0x7fffffff, 2, 12, world);
                break;

            case 5:
                enemy = new Enemy(4, 4, 3, 3, (byte) -1, false, 50, 0x7fffffff, 2, 18, world);
                break;

            case 6:
                enemy = new Enemy((byte) 6, 8, 2, world);
                break;

            case 7:
                enemy = new Enemy((byte) 7, 10, 10, world);
                break;

            case 8:
                enemy = new Enemy((byte) 8, 10, 4, world);
                break;

            case 9:
                enemy = new Enemy((byte) 9, 100, 4, world);
                break;

            case 10:
                enemy = new Enemy((byte) 10, 400, 5, world);
                break;

            case 11:
                enemy = new Enemy((byte) 11, 800, 15, world);
                break;

            case 12:
                enemy = new Enemy((byte) 12, 700, 25, world);
                break;

            case 13:
                enemy = new Enemy((byte) 13, 1800, 30, world);
                break;
        }
        // Must follow construction: the soldiers' constructor leaves kind at 0, and kind is what
        // later selects the behaviour in update, draw and hitTest.
        enemy.setKind(kind);
        return enemy;
    }

    /**
     * Builds the single-image kinds and the two large articulated kinds 9 and 13. Kinds 6, 8, 10,
     * 11 and 12 need no sprites here because draw renders them straight from images.
     */
    private Enemy(byte kind, int maxHp, int power, GameScreen2 world) {
        // Starting the clock at 1 keeps checks such as tick % 165 == 0 from firing on the very
        // first update.
        tick = 1;
        shotX = -1;
        this.kind = kind;
        facing = -1;
        lastFacing = facing;
        // Kinds 9 and 10 start mirrored to match their initial facing of -1.
        if (kind == 9 || kind == 10) {
            mirrored = true;
        }
        this.world = world;
        params = GameData.getInstance();
        this.maxHp = maxHp;
        hp = this.maxHp;
        maxPellets = 0x7fffffff;
        pellets = maxPellets;
        this.power = power;
        switch (kind) {
            case 6:
                // Kind 6 keeps this fixed height, because setX skips its ground snap.
                y = 10;
                break;

            case 7:
                // Frame 0 is shown while armed and frame 1 once triggered by update. Frame 1 is 3
                // pixels taller, which is why update re-snaps it to the ground.
                this.maxHp = 10;
                sprite = new Sprite((byte) 28, (byte) 2);
                sprite.setFrameData((byte) 0, 19, 13, 0, 0, 10, 12);
                sprite.setFrameData((byte) 1, 19, 16, 19, 0, 10, 15);
                sprite.selectFrame((byte) 0, false);
                break;

            case 9:
            // Kinds 9 and 13 reuse the soldier layout code with larger sprite sheets and three
            // frames per part instead of one pose bank per equipment level.
            case 13:
                initGun();
                head = new Sprite((byte) 37, (byte) 1);
                head.setFrameData((byte) 0, 17, 18, 0, 0, 9, 16);
                setPose((byte) 0, (byte) 0);
                torso = new Sprite((byte) 38, (byte) 3);
                torso.setFrameData((byte) 0, 40, 38, 0, 0, 21, 37);
                torso.setFrameData((byte) 1, 40, 37, 40, 0, 16, 36);
                torso.setFrameData((byte) 2, 50, 38, 80, 0, 30, 37);
                setPose((byte) 1, (byte) 0);
                widthCache = torso.getWidth();
                legRight = new Sprite((byte) 39, (byte) 3);
                legRight.setFrameData((byte) 0, 20, 27, 0, 0, 10, 26);
                legRight.setFrameData((byte) 1, 21, 30, 40, 0, 10, 26);
                legRight.setFrameData((byte) 2, 20, 29, 82, 0, 10, 26);
                legLeft = new Sprite((byte) 39, (byte) 3);
                legLeft.setFrameData((byte) 0, 20, 27, 20, 0, 10, 26);
                legLeft.setFrameData((byte) 1, 21, 30, 61, 0, 10, 26);
                legLeft.setFrameData((byte) 2, 20, 29, 102, 0, 10, 26);
                setPose((byte) 2, (byte) 0);
                sword = new Sprite((byte) 40, (byte) 2);
                sword.setFrameData((byte) 0, 33, 52, 0, 0, 32, 47);
                sword.setFrameData((byte) 1, 100, 90, 33, 0, 84, 38);
                // changeState(1) selects the standing frames and sets state before the first
                // update.
                changeState((byte) 1);
                weapon = 0;
                speed = 1;
                // Speed 1 gives animPeriod 4, so the legs step once every 5 updates.
                animPeriod = 5 - speed;
                if (kind == 9) {
                    // Only kind 9 shows its gun; the kind 13 script in update never starts
                    // shooting, only walks, jumps and slashes.
                    gunVisible = true;
                }
                aim = 2;
                // Lays out every part around the torso and snaps the body onto the ground under
                // its centre.
                refresh(false, true);
                break;
        }
        healthBarVisible = true;
    }

    /**
     * Builds a soldier or the player. It runs while kind is still 0, which isValidKind accepts, so
     * every pose call here takes effect.
     */
    public Enemy(int headPose, int torsoPose, int legPose, int weapon, byte facing, boolean player, int maxHp, int maxPellets, int speed, int power, GameScreen2 world) {
        tick = 1;
        shotX = -1;
        this.world = world;
        params = GameData.getInstance();
        this.player = player;
        this.weapon = weapon;
        // The gun must exist before refresh, which reads and re-selects its frame.
        initGun();
        head = new Sprite((byte) 1, (byte) 5);
        head.setFrameData((byte) 0, 10, 12, 0, 0, 5, 10);
        head.setFrameData((byte) 1, 11, 12, 10, 0, 6, 10);
        head.setFrameData((byte) 2, 11, 13, 21, 0, 6, 10);
        head.setFrameData((byte) 3, 13, 12, 32, 0, 7, 10);
        head.setFrameData((byte) 4, 11, 12, 45, 0, 6, 10);
        // The head takes the pose as a frame index directly, while setPose maps torso and leg
        // poses to pose * 3.
        setPose((byte) 0, (byte) headPose);
        torso = new Sprite((byte) 2, (byte) 15);
        torso.setFrameData((byte) 0, 25, 25, 0, 0, 12, 24);
        torso.setFrameData((byte) 1, 25, 23, 25, 0, 10, 22);
        torso.setFrameData((byte) 2, 27, 21, 50, 0, 13, 20);
        torso.setFrameData((byte) 3, 25, 25, 0, 25, 12, 24);
        torso.setFrameData((byte) 4, 25, 23, 25, 25, 10, 22);
        torso.setFrameData((byte) 5, 26, 21, 50, 25, 13, 20);
        torso.setFrameData((byte) 6, 25, 25, 0, 50, 12, 24);
        torso.setFrameData((byte) 7, 25, 23, 25, 50, 10, 22);
        torso.setFrameData((byte) 8, 27, 21, 50, 50, 13, 20);
        torso.setFrameData((byte) 9, 25, 25, 0, 75, 12, 24);
        torso.setFrameData((byte) 10, 25, 23, 25, 75, 10, 22);
        torso.setFrameData((byte) 11, 26, 21, 50, 75, 13, 20);
        torso.setFrameData((byte) 12, 28, 26, 0, 100, 15, 25);
        torso.setFrameData((byte) 13, 29, 23, 28, 100, 16, 22);
        torso.setFrameData((byte) 14, 31, 21, 57, 100, 18, 20);
        setPose((byte) 1, (byte) torsoPose);
        // Captured from the pose's normal torso frame before any slash frame can widen it.
        widthCache = torso.getWidth();
        legRight = new Sprite((byte) 3, (byte) 12);
        legRight.setFrameData((byte) 0, 14, 17, 0, 0, 7, 16);
        legRight.setFrameData((byte) 1, 14, 18, 14, 0, 7, 16);
        legRight.setFrameData((byte) 2, 16, 18, 28, 0, 7, 16);
        legRight.setFrameData((byte) 3, 13, 20, 0, 17, 7, 19);
        legRight.setFrameData((byte) 4, 16, 23, 13, 17, 7, 19);
        legRight.setFrameData((byte) 5, 18, 21, 29, 17, 7, 19);
        legRight.setFrameData((byte) 6, 15, 19, 0, 39, 7, 18);
        legRight.setFrameData((byte) 7, 15, 19, 15, 39, 7, 18);
        legRight.setFrameData((byte) 8, 15, 19, 30, 39, 7, 18);
        legRight.setFrameData((byte) 9, 15, 19, 0, 59, 7, 18);
        legRight.setFrameData((byte) 10, 19, 22, 15, 59, 7, 18);
        legRight.setFrameData((byte) 11, 19, 24, 34, 59, 7, 18);
        legLeft = new Sprite((byte) 4, (byte) 12);
        legLeft.setFrameData((byte) 0, 14, 17, 0, 0, 7, 16);
        legLeft.setFrameData((byte) 1, 14, 18, 14, 0, 7, 16);
        legLeft.setFrameData((byte) 2, 16, 18, 28, 0, 7, 16);
        legLeft.setFrameData((byte) 3, 13, 20, 0, 17, 7, 19);
        legLeft.setFrameData((byte) 4, 16, 23, 13, 17, 7, 19);
        legLeft.setFrameData((byte) 5, 18, 21, 29, 17, 7, 19);
        legLeft.setFrameData((byte) 6, 15, 19, 0, 40, 7, 18);
        legLeft.setFrameData((byte) 7, 15, 19, 15, 40, 7, 18);
        legLeft.setFrameData((byte) 8, 15, 19, 30, 40, 7, 18);
        legLeft.setFrameData((byte) 9, 15, 19, 0, 59, 7, 18);
        legLeft.setFrameData((byte) 10, 19, 22, 15, 59, 7, 18);
        legLeft.setFrameData((byte) 11, 19, 24, 34, 59, 7, 18);
        setPose((byte) 2, (byte) legPose);
        sword = new Sprite((byte) 6, (byte) 2);
        sword.setFrameData((byte) 0, 15, 26, 0, 0, 14, 23);
        sword.setFrameData((byte) 1, 50, 45, 15, 0, 40, 14);
        changeState((byte) 1);
        this.facing = facing;
        lastFacing = facing;
        this.maxHp = maxHp;
        hp = this.maxHp;
        this.maxPellets = maxPellets;
        pellets = this.maxPellets;
        this.speed = speed;
        animPeriod = 5 - speed;
        this.power = power;
        healthBarVisible = true;
        gunVisible = true;
        aim = 2;
        if (player) {
            // The player is placed once so that its body is centred on row 104. After this only
            // the world view moves vertically.
            y = 104 - (getHeight() >> 1);
        }
        // With updatePos true, refresh calls updatePosition, which scrolls the view for the player
        // and sets y for others.
        refresh(false, true);
    }

    /**
     * Builds the four-frame gun. Frame 2 is the starting aim and is also the frame refresh uses
     * for layout; the anchor y of each frame changes where the frame sits relative to the grip.
     */
    private final void initGun() {
        gun = new Sprite((byte) 5, (byte) 4);
        gun.setFrameData((byte) 0, 9, 19, 0, 0, 0, 18);
        gun.setFrameData((byte) 1, 15, 15, 9, 0, 0, 14);
        gun.setFrameData((byte) 2, 19, 9, 24, 0, 0, 8);
        gun.setFrameData((byte) 3, 15, 15, 43, 0, 0, 7);
        gun.selectFrame((byte) 2, false);
    }

    public final void setKind(byte kind) {
        this.kind = kind;
    }

    /**
     * Part 0 is the head, 1 the torso, 2 both legs, and 3 the weapon type. The call does nothing
     * for kinds without body sprites, so it never touches a null part.
     */
    public final void setPose(byte part, byte frame) {
        if (isValidKind()) {
            switch (part) {
                case 2:
                    legPose = frame;
                    legLeft.selectFrame((byte) (frame * 3), false);
                    legRight.selectFrame((byte) (frame * 3), false);
                    break;

                case 1:
                    torsoPose = frame;
                    torso.selectFrame((byte) (frame * 3), false);
                    break;

                case 0:
                    head.selectFrame(frame, false);
                    break;

                case 3:
                    weapon = frame;
                    break;
            }
        }
    }

    // Kinds built from the articulated body parts (soldiers and the two humanoid bosses)
    private final boolean isValidKind() {
        if (kind == 0 || kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 9 || kind == 13) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps a level to a percentage: level 1 gives 30. update divides by aggression / 10, so a
     * non-player soldier needs this called with a level of at least -1 before its first update.
     */
    public final void setAggression(int level) {
        aggression = (level + 2) * 10;
    }

    public final int getCoins() {
        return coins;
    }

    /**
     * Also starts floating text such as "5 coins" above the body.
     */
    public final void addCoins(int amount) {
        coins += amount;
        showText(amount + " coins");
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final byte getState() {
        return state;
    }

    public final byte getKind() {
        return kind;
    }

    /**
     * Articulated kinds report the current torso frame width, which grows during a slash. The
     * other kinds use fixed sizes, and any kind not listed reports 0.
     */
    public final int getWidth() {
        if (isValidKind()) {
            return torso.getWidth();
        }
        switch (kind) {
            case 7:
                return sprite.getWidth();

            case 8:
                return 20;

            case 6:
                return 33;

            case 10:
                return 95;

            case 11:
                return 162;

            case 12:
                return 56;
        }
        return 0;
    }

    /**
     * For the first soldier frames the height is 12 - 10 + 25 - 3 + 17 = 41. The head's anchor
     * overlap and the 3-pixel overlap between torso and legs match the offsets refresh uses when
     * it places the parts.
     */
    public final int getHeight() {
        if (isValidKind()) {
            return (head.getHeight() - head.getAnchorY() + torso.getHeight() - 3) + legRight.getHeight();
        }
        switch (kind) {
            case 7:
                return sprite.getHeight();

            case 8:
                return 16;

            case 6:
                return 17;

            case 10:
                return 58;

            case 11:
                return 59;

            case 12:
                return 106;
        }
        return 0;
    }

    public final byte getFacing() {
        return facing;
    }

    public final void setTarget(Enemy target) {
        this.target = target;
    }

    /**
     * Clamps at maxHp and shows the floating "hp" label.
     */
    public final void heal(int amount) {
        if (hp + amount > maxHp) {
            hp = maxHp;
        } else {
            hp += amount;
        }
        showText("hp");
    }

    /**
     * Clamps at maxPellets and shows the floating "pellet" label.
     */
    public final void addPellets(int amount) {
        if (pellets + amount > maxPellets) {
            pellets = maxPellets;
        } else {
            pellets += amount;
        }
        showText("pellet");
    }

    /**
     * Restarting textTimer makes a new message begin at the body's top, even if older text was
     * still rising.
     */
    private final void showText(String message) {
        showingText = true;
        text = message;
        textTimer = 0;
    }

    public final int getHp() {
        return hp;
    }

    /**
     * Sets hp directly with no clamp and no death check; only hitTest triggers the dead state.
     */
    public final void setHp(int health) {
        hp = health;
    }

    public final int getMaxHp() {
        return maxHp;
    }

    public final int getPellets() {
        return pellets;
    }

    public final void setPellets(int count) {
        pellets = count;
    }

    public final int getMaxPellets() {
        return maxPellets;
    }

    public final int getSpeed() {
        return speed;
    }

    public final int getPower() {
        return power;
    }

    /**
     * Samples the ground under the body's centre column. A non-player gets y = ground - height +
     * 1, so with ground 150 and height 41 y becomes 110 and the bottom row sits on 150. The player
     * instead scrolls the view by the gap between its bottom row and the ground.
     */
    public final void updatePosition() {
        int centerX;
        if (slashing) {
            centerX = widthCache;
        } else {
            centerX = getWidth();
        }
        if (player) {
            world.scrollView(0, (y + getHeight()) - 1 - world.getGroundY(x + (centerX >> 1)), false);
        } else {
            y = (world.getGroundY(x + (centerX >> 1)) - getHeight()) + 1;
            if (kind == 7) {
                sprite.setPosition(x, y);
            }
        }
    }

    /**
     * Re-lays every part relative to the torso: the head above it, the gun on the facing side and
     * the legs below. It also resets the walk cycle. With local false the current gun frame is
     * kept; with updatePos true the body is first snapped to the ground.
     */
    public final void refresh(boolean local, boolean updatePos) {
        if (isValidKind()) {
            int frame = 0;
            if (!local) {
                // Remember the gun frame so the aim survives the temporary switch below.
                frame = gun.getFrame();
            }
            // Layout uses frame 2's width for the gun, so positions don't depend on the current
            // aim.
            gun.selectFrame((byte) 2, false);
            if (updatePos) {
                updatePosition();
            }
            if (facing == -1) {
                setMirrored(true);
            } else {
                setMirrored(false);
            }
            // When facing -1 the head's offset is mirrored across the torso width so that it stays
            // over the same shoulder in the flipped image.
            head.setPosition(facing != -1 ? torso.getDrawX() + torso.getAnchorX() : (torso.getDrawX() + getWidth()) - torso.getAnchorX() - head.getWidth(), y);
            // Puts the torso's top at y plus the visible part of the head, which is head height
            // minus its anchor y.
            torso.translate(0, (y + head.getHeight()) - head.getAnchorY() - torso.getDrawY());
            // The gun grip sits 7 pixels inside the torso anchor on the facing side, two fifths of
            // the way down the torso.
            gun.setPosition(facing != -1 ? torso.getDrawX() + torso.getAnchorX() - 7 : (torso.getDrawX() + (getWidth() - torso.getAnchorX() + 7)) - gun.getWidth(), torso.getDrawY() + (torso.getHeight() * 2) / 5);
            swap = false;
            animStep = 0;
            // Restart the walk cycle in a phase that fits the direction; advanceFrame walks the
            // table backwards when facing -1.
            if (facing == -1) {
                frameB = 1;
                frameA = 3;
                // Legs start 3 pixels above the torso's bottom, the same overlap getHeight
                // subtracts, and are offset by one fifth and four fifths of their width so they
                // stand apart.
                legLeft.setPosition((torso.getDrawX() + getWidth()) - torso.getAnchorX() - 1 - (legLeft.getWidth() * 4) / 5, torso.getDrawY() + torso.getHeight() - 3);
                legRight.setPosition((torso.getDrawX() + getWidth()) - torso.getAnchorX() - 1 - legRight.getWidth() / 5, torso.getDrawY() + torso.getHeight() - 3);
            } else {
                frameB = 0;
                frameA = 2;
                legRight.setPosition((torso.getDrawX() + torso.getAnchorX()) - (legRight.getWidth() * 4) / 5, torso.getDrawY() + torso.getHeight() - 3);
                legLeft.setPosition((torso.getDrawX() + torso.getAnchorX()) - legLeft.getWidth() / 5, torso.getDrawY() + torso.getHeight() - 3);
            }
            if (!local) {
                // Restore the saved aim frame with the new flip.
                gun.selectFrame((byte) frame, mirrored);
            }
            // A change of direction by the player makes the world re-centre the view.
            if (player && facing != lastFacing) {
                world.enableAutoScroll();
                lastFacing = facing;
            }
        }
    }

    /**
     * For articulated kinds the torso is positioned first, because refresh derives every other
     * part from it. Passing local true leaves the gun on frame 2 instead of restoring the previous
     * frame.
     */
    public final void setX(int newX) {
        if (isValidKind()) {
            x = newX;
            torso.setPosition(newX, y + head.getHeight() - head.getAnchorY());
            refresh(true, true);
        } else {
            x = newX;
            // Kinds 6 and 11 keep their y; every other single-image kind is dropped onto the
            // ground.
            if (kind != 6 && kind != 11) {
                updatePosition();
            }
        }
    }

    /**
     * Only single-image kinds accept an absolute move; articulated bodies must go through setX or
     * move so that their parts follow.
     */
    public final void moveTo(int newX, int newY) {
        if (!isValidKind()) {
            x = newX;
            y = newY;
        }
    }

    /**
     * Axis 1 may scroll the view both ways, axis 2 scrolls only vertically, and any other axis
     * scrolls nothing. For a non-player the axis is ignored and x and y change directly.
     */
    public final void move(int dx, int dy, byte axis) {
        if (isValidKind()) {
            int moveX = 0;
            int moveY = 0;
            if (player) {
                boolean viewMoved = false;
                switch (axis) {
                    case 2:
                        world.scrollView(0, -dy, false);
                        break;

                    case 1:
                        // Horizontal scrolling is tried only while moving left with the right edge
                        // before column 127, or moving right from x 49 on.
                        if ((dx < 0 && x + getWidth() < 127) || (dx > 0 && x >= 49)) {
                            viewMoved = world.scrollView(-dx, -dy, false);
                        } else {
                            world.scrollView(0, -dy, false);
                        }
                        break;
                }
                // When the view did not absorb the move, the player moves instead, clamped to the
                // 176-pixel screen: x 2 with dx -5 becomes dx -2, ending at x 0.
                if (!viewMoved) {
                    if (x + dx < 0) {
                        dx -= x + dx;
                    } else if (x + getWidth() + dx >= 176) {
                        dx -= (x + getWidth() + dx) - 175;
                    }
                    x += dx;
                    moveX = dx;
                }
            } else {
                x += dx;
                moveX = dx;
                y += dy;
                moveY = dy;
            }
            // Every part moves by the same amount so the layout from refresh is kept without
            // recomputing it.
            if (moveX != 0 || moveY != 0) {
                gun.translate(moveX, moveY);
                head.translate(moveX, moveY);
                torso.translate(moveX, moveY);
                legLeft.translate(moveX, moveY);
                legRight.translate(moveX, moveY);
                sword.translate(moveX, moveY);
            }
        } else {
            // Kind 7 also moves its sprite; the other single-image kinds are drawn from x and y
            // directly.
            x += dx;
            y += dy;
            if (kind == 7) {
                sprite.translate(dx, dy);
            }
        }
    }

    /**
     * Walks dx pixels while following the ground. depth is the ground under the new centre minus
     * the bottom row. With the bottom at 100, ground 110 steps down 10, ground 90 climbs 10,
     * ground 80 (depth -20) blocks the step, and ground 130 (depth 30) starts a fall.
     */
    public final void chase(int dx) {
        if (isValidKind()) {
            int depth = world.getGroundY(x + dx + (getWidth() >> 1)) - (y + getHeight() - 1);
            if (depth >= 28) {
                refresh(false, true);
                changeState((byte) 4);
            } else if (depth > -14) {
                if (player) {
                    if ((dx < 0 && x + getWidth() < 127) || (dx > 0 && x >= 49)) {
                        // When the view scrolled horizontally only the vertical step remains, and
                        // axis 2 turns it into a vertical scroll.
                        if (world.scrollView(-dx, 0, false)) {
                            move(0, depth, (byte) 2);
                        } else {
                            move(dx, depth, (byte) 2);
                        }
                    } else {
                        move(dx, depth, (byte) 2);
                    }
                } else {
                    move(dx, depth, (byte) 3);
                }
            }
        }
    }

    /**
     * The sword is left out here because every selectFrame call on it passes mirrored.
     */
    private final void setMirrored(boolean flip) {
        mirrored = flip;
        if (isValidKind()) {
            gun.setFlipped(flip);
            head.setFlipped(flip);
            torso.setFlipped(flip);
            legLeft.setFlipped(flip);
            legRight.setFlipped(flip);
        } else if (kind == 7) {
            sprite.setFlipped(flip);
        }
    }

    /**
     * Spawns a projectile 10 pixels past the right edge and two thirds of the way down, with
     * direction code 1, whatever the facing.
     */
    public final Entity makeShot() {
        return new Entity(weapon, x + getWidth() + 10, y + (getHeight() * 2) / 3, (byte) 1, player, power, world);
    }

    /**
     * Starts the action for an input or AI code and records it in nextAction; attacking stays true
     * until endAction. All of this is ignored for single-image kinds.
     */
    public final void startAction(int action) {
        if (isValidKind()) {
            attacking = true;
            nextAction = action;
            // With reversed controls, both left codes map to -4 and both right codes to -3, and
            // the two jump codes swap.
            if (controlsReversed) {
                switch (action) {
                    case -4:
                    case 54:
                        nextAction = -3;
                        break;

                    case -3:
                    case 52:
                        nextAction = -4;
                        break;

                    case 49:
                        nextAction = 51;
                        break;

                    case 51:
                        nextAction = 49;
                        break;
                }
            }
            switch (nextAction) {
                case -3:
                case 52:
                    // Turning and walking are blocked during a slash, so the sword stays on its
                    // side until the slash ends.
                    if (!slashing) {
                        if (state == 1) {
                            if (facing != -1) {
                                facing = -1;
                                turning = true;
                            }
                            // A walk starting from standing sets turning when the direction
                            // changes, so the next update runs refresh with a ground snap.
                            changeState((byte) 2);
                        } else if (state == 3) {
                            if (facing != -1) {
                                facing = -1;
                                // In the air the parts are re-laid at once, but without a ground
                                // snap, so the jump height is kept.
                                refresh(false, false);
                            }
                        } else if (state == 4) {
                            // A falling body only records the direction. refresh runs on landing,
                            // and a knockback direction still overrides it for the fall drift.
                            facing = -1;
                        }
                    }
                    break;

                case -4:
                case 54:
                    if (!slashing) {
                        if (state == 1) {
                            if (facing != 1) {
                                facing = 1;
                                turning = true;
                            }
                            changeState((byte) 2);
                        } else if (state == 3) {
                            if (facing != 1) {
                                facing = 1;
                                refresh(false, false);
                            }
                        } else if (state == 4) {
                            facing = 1;
                        }
                    }
                    break;

                case 49:
                case 51:
                    // Jumps start only from standing or walking. Code 51 turns a left-facing body
                    // right and 49 turns a right-facing body left; otherwise the jump keeps the
                    // current facing.
                    if (state == 1 || state == 2) {
                        if (facing == -1 && nextAction == 51) {
                            facing = 1;
                        } else if (facing == 1 && nextAction == 49) {
                            facing = -1;
                        }
                        turning = true;
                        changeState((byte) 3);
                    }
                    break;

                case -2:
                case 56:
                    shiftFrame((byte) 1);
                    break;

                case -1:
                case 50:
                    shiftFrame((byte) -1);
                    break;

                case 53:
                case -5:
                    if (state == 1 || state == 2 || state == 3) {
                        // Preloading 11 makes the first shot fire on the next update instead of 12
                        // updates later.
                        attackTimer = 11;
                        shooting = true;
                    }
                    break;

                case 55:
                case 57:
                    if (state == 1 || state == 2 || state == 3) {
                        // A new slash can start from standing, walking or jumping, but not while
                        // another is still running.
                        if (!slashing) {
                            if (nextAction == 55 && facing != -1) {
                                facing = -1;
                            } else if (nextAction == 57 && facing != 1) {
                                facing = 1;
                            }
                            slashTimer = 0;
                            // Wind-up frame of the current armour level.
                            torso.selectFrame((byte) (torsoPose * 3 + 1), mirrored);
                            // In the air the layout is refreshed without snapping the body down to
                            // the ground.
                            if (state == 3) {
                                refresh(false, false);
                            } else {
                                refresh(false, true);
                            }
                            sword.selectFrame((byte) 0, mirrored);
                            // The sword starts raised above the torso on the facing side,
                            // overlapping it by a seventh of the sword width.
                            if (facing == -1) {
                                sword.setPosition(torso.getDrawX() - sword.getWidth() / 7, (torso.getDrawY() - sword.getHeight()) + sword.getHeight() / 3);
                            } else {
                                sword.setPosition((torso.getDrawX() + torso.getWidth()) - sword.getWidth() + sword.getWidth() / 7, (torso.getDrawY() - sword.getHeight()) + sword.getHeight() / 3);
                            }
                            slashing = true;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Legs are left out so that callers can move them by different amounts, as the jump take-off
     * does.
     */
    private final void shiftParts(int deltaY) {
        if (isValidKind()) {
            gun.translate(0, deltaY);
            head.translate(0, deltaY);
            torso.translate(0, deltaY);
        }
    }

    /**
     * Applies the side effects of a state change before storing it. Entering state 5 is the single
     * place where death effects and item drops happen.
     */
    private final void changeState(byte newState) {
        if (newState != 5) {
            if (isValidKind()) {
                switch (newState) {
                    case 3:
                        // Take-off crouch: the upper body rises 2 pixels, the right leg 2 and the
                        // left leg 5. refresh on landing puts all parts back.
                        shiftParts(-2);
                        legRight.translate(0, -2);
                        legLeft.translate(0, -5);
                        jumpVel = -14;
                        legRight.selectFrame((byte) (legPose * 3 + 1), mirrored);
                        legLeft.selectFrame((byte) (legPose * 3 + 1), mirrored);
                        break;

                    case 4:
                        legRight.selectFrame((byte) (legPose * 3 + 2), mirrored);
                        legLeft.selectFrame((byte) (legPose * 3 + 2), mirrored);
                        break;

                    case 1:
                    case 2:
                        // A running slash keeps its torso frame, so landing or stopping mid-slash
                        // does not cancel the strike pose.
                        if (!slashing) {
                            torso.selectFrame((byte) (torsoPose * 3), mirrored);
                        }
                        legRight.selectFrame((byte) (legPose * 3), mirrored);
                        legLeft.selectFrame((byte) (legPose * 3), mirrored);
                        break;
                }
            }
        } else {
            SoundManager.vibrate();
            int item = -1;
            // Ordinary soldiers and the player burst into three large explosions plus a 3-by-3
            // grid of small ones spaced 9 pixels apart; kinds 9 and 13 use the switch below
            // instead.
            if (isValidKind() && kind != 9 && kind != 13) {
                world.addExplosion(new StageLevel((byte) 3, x + (getWidth() >> 1), y));
                world.addExplosion(new StageLevel((byte) 3, x, y + (getHeight() >> 1)));
                world.addExplosion(new StageLevel((byte) 3, x + (getWidth() >> 1), y + (getHeight() >> 1)));
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        world.addExplosion(new StageLevel((byte) 1, x + j * 9, y + (getHeight() >> 1) + i * 9));
                    }

                }

                if (player) {
                    // A player death opens the end screen and drops nothing.
                    world.beginEndScreen();
                } else {
                    int roll;
                    // A roll of 0 drops item 2, a roll of 1 drops item 3, and anything else drops
                    // item 1. The bound is 15 - kind, so it narrows from 14 for kind 1 to 10 for
                    // kind 5.
                    if ((roll = GameEngine.randomInt(15 - kind)) == 0) {
                        item = 2;
                    } else if (roll == 1) {
                        item = 3;
                    } else {
                        item = 1;
                    }
                }
            } else {
                switch (kind) {
                    case 7:
                        world.addExplosion(new StageLevel((byte) 4, x + (getWidth() >> 1), y + (getHeight() >> 1)));
                        world.addExplosion(new StageLevel((byte) 4, x, y + (getHeight() >> 1)));
                        world.addExplosion(new StageLevel((byte) 4, x + getWidth(), y + (getHeight() >> 1)));
                        // The mine's blast is a 24-by-16 box centred on it, tested only against
                        // its target with shot type 3 and damage 5.
                        target.hitTest((byte) 3, (x + (getWidth() >> 1)) - 12, (y + (getHeight() >> 1)) - 8, 24, 16, 5);
                        if (GameEngine.randomInt(10) == 0) {
                            item = 1;
                        }
                        break;

                    case 6:
                    case 8:
                        world.addExplosion(new StageLevel((byte) 1, x, y + (getHeight() >> 1)));
                        world.addExplosion(new StageLevel((byte) 1, x + getWidth(), y + (getHeight() >> 1)));
                        world.addExplosion(new StageLevel((byte) 3, (x + (getWidth() >> 1)) - 5, y + (getHeight() >> 1)));
                        world.addExplosion(new StageLevel((byte) 3, (x + (getWidth() >> 1)) + 5, y + getHeight()));
                        if (kind == 6) {
                            if (GameEngine.randomInt(2) == 0) {
                                item = 2;
                            } else {
                                item = 1;
                            }
                        } else if (kind == 8 && GameEngine.randomInt(10) == 0) {
                            item = 3;
                        }
                        break;

                    // Kind 9 creates no explosions here; draw shows its body as a flickering panel
                    // instead.
                    case 9:
                        world.stopSpawning();
                        break;

                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        // Explosions every 20 pixels across the body and up to 20 pixels beyond
                        // its right and bottom edges.
                        for (int i = x; i < x + getWidth() + 20; i += 20) {
                            for (int j = y; j < y + getHeight() + 20; j += 20) {
                                world.addExplosion(new StageLevel((byte) 3, i, j));
                            }

                        }

                        world.stopSpawning();
                        break;
                }
            }
            // The drop appears at the top centre of the body.
            if (item != -1) {
                world.addItem(new Bomb((byte) item, x + (getWidth() >> 1), y));
            }
        }
        // Stored last, so the code above still sees the previous state. hitTest's state != 5 guard
        // then keeps a dead body from dying twice.
        state = newState;
    }

    /**
     * Clears attacking for any code, so landing no longer resumes a walk. Releasing a direction
     * stops a walk only while state 2 is current, and releasing fire stops shooting.
     */
    public final void endAction(int action) {
        if (isValidKind()) {
            attacking = false;
            switch (action) {
                case 54:
                case -4:
                case 52:
                case -3:
                    if (state == 2) {
                        changeState((byte) 1);
                    }
                    break;

                case -5:
                case 53:
                    shooting = false;
                    break;

                case -2:
                case -1:
                case 49:
                case 50:
                case 51:
                case 55:
                case 56:
                case 57:
                default:
                    break;
            }
        }
    }

    /**
     * Runs one frame of behaviour: the hit flash first, then either the articulated state machine
     * or a single-image kind's script, and finally the contact damage of kind 13.
     */
    public final void update() {
        // The flag flips once per update for 16 updates, which makes the health bar blink white.
        if (flashing && flashCount < 16) {
            flashToggle = !flashToggle;
            flashCount += 1;
        } else {
            flashing = false;
        }
        if (isValidKind()) {
            if (state != 5) {
                // Knockback replaces all other behaviour until it runs out. A hit sets it to 5, so
                // the body chases 4, 3, 2, 1 and 0 pixels over five updates, 10 pixels in all,
                // away from the shot. A fall suspends it until landing.
                if (knockback != 0 && state != 4) {
                    if (knockback > 0) {
                        knockback -= 1;
                        chase(knockback);
                    } else {
                        knockback += 1;
                        chase(knockback);
                    }
                    if (knockback == 0) {
                        knockbackDir = 0;
                    }
                } else {
                    if (turning) {
                        refresh(false, true);
                        turning = false;
                    }
                    switch (state) {
                        case 2:
                            if (!slashing) {
                                // Walks speed pixels per update along the ground; animate moves
                                // the legs.
                                chase(facing == -1 ? -speed : speed);
                                animate();
                            }
                            break;

                        case 3:
                            // The step goes -13, -12, ... up to -1 before the apex, so a jump
                            // rises 91 pixels and falls back with growing steps.
                            jumpVel += 1;
                            if (jumpVel == -1) {
                                // Near the apex the legs return to their standing frames, and just
                                // past it the upper body drops 3 pixels with the legs on the
                                // airborne frames.
                                legRight.selectFrame((byte) (legPose * 3), mirrored);
                                legLeft.selectFrame((byte) (legPose * 3), mirrored);
                            } else if (jumpVel == 1) {
                                shiftParts(3);
                                legRight.selectFrame((byte) (legPose * 3 + 2), mirrored);
                                legLeft.selectFrame((byte) (legPose * 3 + 2), mirrored);
                            }
                            // The body drifts 3 pixels sideways only while the ground ahead is
                            // below its bottom row, so it cannot move through a step.
                            if (world.getGroundY(x + (facing == -1 ? -3 : 3) + (getWidth() >> 1)) - (y + getHeight() - 1) > 0) {
                                move(facing == -1 ? -3 : 3, jumpVel, (byte) 1);
                            } else {
                                move(0, jumpVel, (byte) 1);
                            }
                            // Landing is checked only while descending, so the take-off frame on
                            // the ground does not count.
                            if (jumpVel > 0 && isOnGround(x, y)) {
                                changeState((byte) 1);
                                refresh(false, true);
                                // A direction still held since before the jump resumes walking at
                                // once.
                                if (attacking && (nextAction == -3 || nextAction == -4 || nextAction == 52 || nextAction == 54)) {
                                    startAction(nextAction);
                                }
                            }
                            break;

                        case 4:
                            byte fallDir;
                            // A body knocked into a fall drifts in the direction of the push;
                            // otherwise it drifts the way it faces.
                            if (knockbackDir != 0) {
                                fallDir = knockbackDir;
                            } else {
                                fallDir = facing;
                            }
                            // Falls 6 pixels down and 2 sideways per update until isOnGround
                            // reports contact.
                            move(fallDir == -1 ? -2 : 2, 6, (byte) 1);
                            if (isOnGround(x, y)) {
                                changeState((byte) 1);
                                refresh(false, true);
                                if (attacking && (nextAction == -3 || nextAction == -4 || nextAction == 52 || nextAction == 54)) {
                                    startAction(nextAction);
                                }
                            }
                            break;
                    }
                    // A slash takes 28 updates; damage is dealt only on update 11, when the strike
                    // frame appears.
                    if (slashing) {
                        if (slashTimer != 27) {
                            slashTimer += 1;
                            if (slashTimer == 11) {
                                sword.selectFrame((byte) 1, mirrored);
                                torso.selectFrame((byte) (torsoPose * 3 + 2), mirrored);
                                if (state == 3) {
                                    refresh(false, false);
                                } else {
                                    refresh(false, true);
                                }
                                // The player's strike tests every other on-screen sprite, with
                                // fixed damage 10 instead of power.
                                if (player) {
                                    for (int i = 0; i < world.getSprites().size(); i++) {
                                        Enemy other;
                                        if ((other = (Enemy) world.getSprites().elementAt(i)) != this && !GameScreen2.isOffscreen(other.getX(), other.getY(), other.getWidth(), other.getHeight())) {
                                            // The hit box is the half of the sword's frame on the
                                            // facing side.
                                            int shotX = facing == -1 ? sword.getDrawX() : sword.getDrawX() + (sword.getWidth() >> 1);
                                            other.hitTest((byte) 2, shotX, sword.getDrawY(), sword.getWidth() >> 1, sword.getHeight(), 10);
                                        }
                                    }

                                } else {
                                    // A non-player's strike can damage only the player.
                                    int shotX = facing == -1 ? sword.getDrawX() : sword.getDrawX() + (sword.getWidth() >> 1);
                                    world.getPlayer().hitTest((byte) 2, shotX, sword.getDrawY(), sword.getWidth() >> 1, sword.getHeight(), power);
                                    // When armed, the strike also sends a projectile along the
                                    // facing direction at a third of power; the flag then clears.
                                    if (pendingWave) {
                                        if (facing == -1) {
                                            world.addProjectile(new Entity(5, sword.getDrawX(), sword.getDrawY(), (byte) 7, player, power / 3, world));
                                        } else {
                                            world.addProjectile(new Entity(5, (sword.getDrawX() + sword.getWidth()) - 62, sword.getDrawY(), (byte) 3, player, power / 3, world));
                                        }
                                        pendingWave = false;
                                    }
                                }
                            }
                        } else {
                            // At 27 the normal torso frame returns and the slash ends.
                            torso.selectFrame((byte) (torsoPose * 3), mirrored);
                            if (state == 3) {
                                refresh(false, false);
                            } else {
                                refresh(false, true);
                            }
                            slashing = false;
                        }
                    }
                    if (shooting) {
                        // A shot needs a pellet. With the starting maxPellets of 0x7fffffff the
                        // count does not run out in practice.
                        if (attackTimer == 11 && pellets > 0) {
                            Entity shot = null;
                            if (facing == -1) {
                                // The direction comes from the aim and the facing, and each case
                                // offsets the spawn point to where that gun frame's muzzle ends.
                                switch (leftShotDirections[aim]) {
                                    case 1:
                                        shot = new Entity(weapon, gun.getDrawX() + 4, gun.getDrawY(), (byte) 1, player, power, world);
                                        break;

                                    case 6:
                                        shot = new Entity(weapon, gun.getDrawX() + 1, gun.getDrawY() + 13, (byte) 6, player, power, world);
                                        break;

                                    case 7:
                                        shot = new Entity(weapon, gun.getDrawX(), gun.getDrawY() + 4, (byte) 7, player, power, world);
                                        break;

                                    case 8:
                                        shot = new Entity(weapon, gun.getDrawX() + 1, gun.getDrawY() + 1, (byte) 8, player, power, world);
                                        break;
                                }
                            } else {
                                switch (rightShotDirections[aim]) {
                                    case 1:
                                        shot = new Entity(weapon, gun.getDrawX() + 4, gun.getDrawY(), (byte) 1, player, power, world);
                                        break;

                                    case 2:
                                        shot = new Entity(weapon, gun.getDrawX() + 15, gun.getDrawY() + 1, (byte) 2, player, power, world);
                                        break;

                                    case 3:
                                        shot = new Entity(weapon, gun.getDrawX() + 19, gun.getDrawY() + 4, (byte) 3, player, power, world);
                                        break;

                                    case 4:
                                        shot = new Entity(weapon, gun.getDrawX() + 14, gun.getDrawY() + 13, (byte) 4, player, power, world);
                                        break;
                                }
                            }
                            // Each shot uses one pellet and restarts the 12-update interval.
                            world.addProjectile(shot);
                            pellets -= 1;
                            attackTimer = 0;
                        } else {
                            attackTimer += 1;
                        }
                    }
                    if (kind == 9) {
                        // Kind 9 runs a 133-update cycle. At tick 0 it walks toward the player,
                        // or, when the roll is 0, jumps toward the player. At tick 66 it fires.
                        // With one shot every 12 updates starting at tick 67, it fires 6 shots
                        // before tick 132 ends the burst.
                        if (stepCounter > chaseTimer || tick % 66 == 0) {
                            endAction(nextAction);
                            stepCounter = 0;
                            int r;
                            if (tick == 0) {
                                if ((r = GameEngine.randomInt(5)) != 0) {
                                    // Only a walk renews chaseTimer; when the roll is 0,
                                    // chaseTimer keeps its previous value.
                                    chaseTimer = Math.abs(world.getPlayer().getX() - x);
                                }
                                if (world.getPlayer().getX() < x) {
                                    if (r != 0) {
                                        startAction(-3);
                                    } else {
                                        startAction(49);
                                    }
                                } else if (r != 0) {
                                    startAction(-4);
                                } else {
                                    startAction(51);
                                }
                            } else if (tick == 66) {
                                startAction(-5);
                            }
                        }
                        // stepCounter counts walking updates; at speed 1 that is one pixel each,
                        // so a walk stops about where the player was.
                        if (state == 2) {
                            stepCounter += 1;
                        }
                        if (tick == 132) {
                            tick = 0;
                        } else {
                            tick += 1;
                        }
                    } else if (kind == 13) {
                        // Every 66 updates kind 13 either slashes toward the player, when
                        // randomInt(3) returns 0, or walks toward the player, with a 1-in-5 roll
                        // turning the walk into a jump.
                        if (tick == 66) {
                            endAction(nextAction);
                            if (GameEngine.randomInt(3) == 0) {
                                // A slash launches a projectile as well when the player stands
                                // further away than a third of the body width.
                                if (Math.abs(world.getPlayer().getX() - x) > getWidth() / 3) {
                                    pendingWave = true;
                                }
                                if (world.getPlayer().getX() < x) {
                                    startAction(55);
                                } else {
                                    startAction(57);
                                }
                            } else {
                                stepCounter = 0;
                                chaseTimer = Math.abs(world.getPlayer().getX() - x);
                                if (world.getPlayer().getX() < x) {
                                    if (GameEngine.randomInt(5) == 0) {
                                        startAction(49);
                                    } else {
                                        startAction(-3);
                                    }
                                } else if (GameEngine.randomInt(5) == 0) {
                                    startAction(51);
                                } else {
                                    startAction(-4);
                                }
                            }
                            tick = 0;
                        } else {
                            if (state == 2) {
                                stepCounter += 1;
                            }
                            // Ends the walk once the counted steps pass the recorded distance.
                            // Later updates repeat the call until the next decision.
                            if (stepCounter > chaseTimer) {
                                endAction(nextAction);
                            }
                            tick += 1;
                        }
                    } else if (!player) {
                        // With aggression 30, a decision needs tick above 99 / 3 = 33 and then
                        // passes a 30-percent roll on each update.
                        if (tick > 99 / (aggression / 10) && GameEngine.randomInt(100) < aggression) {
                            endAction(nextAction);
                            int deltaX;
                            // Slash range is one and a half body widths horizontally and one width
                            // vertically; a 25-pixel-wide soldier slashes when the target is
                            // within 37 pixels.
                            if (Math.abs(deltaX = target.x - x) < (getWidth() * 3) / 2 && Math.abs(target.y - y) < getWidth() && GameEngine.randomInt(100) < aggression) {
                                if (deltaX < 0) {
                                    startAction(55);
                                } else {
                                    startAction(57);
                                }
                            } else if (Math.abs(deltaX) < 117 && GameEngine.randomInt(100) < aggression) {
                                int r;
                                // Undo the previous tilt first, so the aim never drifts more than
                                // one frame from where it was.
                                if (aimRaised) {
                                    shiftFrame((byte) 1);
                                    aimRaised = false;
                                }
                                if (aimLowered) {
                                    shiftFrame((byte) -1);
                                    aimLowered = false;
                                }
                                if (GameEngine.randomInt(5) == 0) {
                                    if ((r = GameEngine.randomInt(3) != 0 ? 1 : 0) != 0) {
                                        shiftFrame((byte) -1);
                                        aimRaised = true;
                                    } else {
                                        shiftFrame((byte) 1);
                                        aimLowered = true;
                                    }
                                }
                                // A start followed at once by an end turns the body without
                                // walking: the state returns to 1 before a step, and turning makes
                                // the next update re-lay the parts.
                                if (deltaX < 0 && facing != -1) {
                                    startAction(-3);
                                    endAction(-3);
                                } else if (deltaX > 0 && facing != 1) {
                                    startAction(-4);
                                    endAction(-4);
                                }
                                startAction(-5);
                            } else if (GameEngine.randomInt(100) < aggression - 10) {
                                if (deltaX < 0) {
                                    startAction(-3);
                                } else {
                                    startAction(-4);
                                }
                            } else if (GameEngine.randomInt(100) < aggression / 8) {
                                if (deltaX < 0) {
                                    startAction(49);
                                } else {
                                    startAction(51);
                                }
                            }
                            tick = 0;
                        } else {
                            tick += 1;
                        }
                    } else if (showingText) {
                        if (textTimer == 33) {
                            textTimer = 0;
                            showingText = false;
                        } else {
                            textTimer += 1;
                        }
                    }
                }
            }
        } else {
            switch (kind) {
                case 6:
                    // Kind 6 drifts 2 pixels per update along facing and drops a shot from its
                    // underside every 12 updates.
                    move(facing * 2, 0, (byte) 3);
                    if (attackTimer == 11) {
                        Entity shot;
                        if (!mirrored) {
                            shot = new Entity(0, x + (getWidth() >> 1), y + getHeight(), (byte) 6, player, power, world);
                        } else {
                            shot = new Entity(0, x + (getWidth() >> 1), y + getHeight(), (byte) 4, player, power, world);
                        }
                        world.addProjectile(shot);
                        attackTimer = 0;
                    } else {
                        attackTimer += 1;
                    }
                    break;

                case 7:
                    // Once triggered, the fuse counts from 1 to 16, and the update after it
                    // reaches 16 detonates the mine.
                    if (cooldown > 0) {
                        if (cooldown == 16) {
                            changeState((byte) 5);
                        } else {
                            cooldown += 1;
                        }
                    } else if (Math.abs(x - target.x) <= target.getWidth() + 5) {
                        sprite.selectFrame((byte) 1, mirrored);
                        // The taller triggered frame needs a new ground snap.
                        updatePosition();
                        cooldown += 1;
                    }
                    break;

                case 8:
                    // Kind 8 fires every 12 updates from just above its top edge, toward the side
                    // set by mirrored.
                    if (attackTimer == 11) {
                        Entity shot;
                        if (!mirrored) {
                            shot = new Entity(0, x, y - 2, (byte) 8, player, power, world);
                        } else {
                            shot = new Entity(0, x + getWidth(), y - 2, (byte) 2, player, power, world);
                        }
                        world.addProjectile(shot);
                        attackTimer = 0;
                    } else {
                        attackTimer += 1;
                    }
                    break;

                case 10:
                    // Shifted vertically by params.blink on every update.
                    y += params.blink;
                    if (dashing) {
                        // dashLimit is checked before moving, so a dash with a limit of 0 ends on
                        // its first update.
                        if (dashCount == dashLimit) {
                            dashCount = 0;
                            dashing = false;
                        }
                        // Once half the body has passed the screen edge, it waits 33 updates,
                        // turns around and counts one pass.
                        if ((facing == -1 && x < 0 - (getWidth() >> 1)) || (facing == 1 && x > 176 - (getWidth() >> 1))) {
                            dashTimer += 1;
                            if (dashTimer == 33) {
                                if (facing == -1) {
                                    facing = 1;
                                } else {
                                    facing = -1;
                                }
                                dashCount += 1;
                                dashTimer = 0;
                            }
                        } else {
                            // Charges 4 pixels per update, hurting the player with the 38-by-38
                            // front box that hitTest also uses for this kind.
                            if (facing == -1) {
                                x -= 4;
                            } else {
                                x += 4;
                            }
                            int shotX = facing == -1 ? x + 5 : (x + getWidth()) - 5 - 38;
                            world.getPlayer().hitTest((byte) 7, shotX, y + 15, 38, 38, power);
                        }
                    } else {
                        // Between dashes it fires once at tick 66 with double power and starts a
                        // new dash every 165 ticks.
                        if (tick == 66) {
                            if (facing == -1) {
                                world.addProjectile(new Entity(3, x + 18, y + 28, (byte) 7, player, power * 2, world));
                            } else {
                                world.addProjectile(new Entity(3, (x + getWidth()) - 18, y + 28, (byte) 3, player, power * 2, world));
                            }
                        }
                        if (tick % 165 == 0) {
                            dashing = true;
                            dashLimit = GameEngine.randomInt(5);
                            tick = 0;
                        }
                        tick++;
                    }
                    break;

                case 11:
                    // Shifted horizontally by params.blink on every update.
                    x += params.blink;
                    // Every 33 ticks it fires from two points 54 pixels apart, both in the same
                    // randomly chosen direction.
                    if (tick % 33 == 0) {
                        int r;
                        switch (GameEngine.randomInt(3)) {
                            case 1:
                                r = 5;
                                break;

                            case 2:
                                r = 4;
                                break;

                            default:
                                r = 6;
                                break;
                        }
                        world.addProjectile(new Entity(3, x + 54, y + 24, (byte) r, player, power, world));
                        world.addProjectile(new Entity(3, x + 54 + 54, y + 24, (byte) r, player, power, world));
                    }
                    // Picks the beam column: offset 8 on a roll of 0, 118 on a roll of 1, and 62
                    // for any other roll.
                    if (tick == 99) {
                        switch (GameEngine.randomInt(5)) {
                            case 0:
                                shotX = 8;
                                break;

                            case 1:
                                shotX = 118;
                                break;

                            default:
                                shotX = 62;
                                break;
                        }
                        fading = true;
                        tick = 0;
                    }
                    // The beam first blinks harmlessly for 66 updates, then stays active until
                    // spawnTimer passes 99. A new pick at tick 99 can restart the warning and move
                    // the column before that.
                    if (fading) {
                        if (fadeTimer < 66) {
                            fadeTimer += 1;
                        } else {
                            fadeTimer = 0;
                            fading = false;
                        }
                    } else if (shotX != -1) {
                        if (spawnTimer < 99) {
                            spawnTimer += 1;
                        } else {
                            spawnTimer = 0;
                            shotX = -1;
                        }
                    }
                    tick += 1;
                    // The active beam is a 36-pixel-wide column that starts at the body's
                    // mid-height and is 208 pixels tall.
                    if (!fading && shotX != -1) {
                        world.getPlayer().hitTest((byte) 6, x + shotX, y + (getHeight() >> 1), 36, 208, power);
                    }
                    break;

                case 12:
                    // Every 66 ticks kind 12 fires three shots from fixed muzzles; from tick 165
                    // it is shielded, and at tick 330 it fires one fast star at triple power and
                    // drops the shield.
                    if (tick % 66 == 0) {
                        for (int i = 0; i < 3; i++) {
                            int r = 8;
                            switch (GameEngine.randomInt(3)) {
                                case 1:
                                    r = 7;
                                    break;

                                case 2:
                                    r = 6;
                                    break;
                            }
                            world.addProjectile(new Entity(2, x + shotOffsetX[i], y + shotOffsetY[i], (byte) r, player, power, world));
                        }

                    }
                    if (tick % 165 == 0) {
                        charging = true;
                    }
                    if (tick == 330) {
                        Entity star = new Entity(4, x + 34, y + 81, (byte) 6, player, power * 3, world);
                        star.scaleVelocity(2);
                        world.addProjectile(star);
                        charging = false;
                        tick = 0;
                    }
                    tick += 1;
                    break;
            }
        }
        // Touching the lower half of kind 13 costs the player power / 4 each update: 30 >> 2 = 7.
        if (kind == 13) {
            world.getPlayer().hitTest((byte) 9, x + 5, y + (getHeight() >> 1), getWidth() - 10, getHeight() >> 1, power >> 2);
        }
    }

    /**
     * Moves the gun one frame and keeps aim in step. A move past frame 0 or past the last frame is
     * ignored, so aim stays within 0 to 3 for the four-frame gun.
     */
    private final void shiftFrame(byte direction) {
        if (isValidKind() && ((gun.getFrame() != 0 && direction == -1) || (gun.getFrame() != gun.getFrameCount() - 1 && direction == 1))) {
            gun.selectFrame((byte) (gun.getFrame() + direction), mirrored);
            aim += direction;
        }
    }

    /**
     * True when the bottom of the body reaches the ground under its centre; single-image kinds
     * always report false.
     */
    private final boolean isOnGround(int px, int py) {
        if (isValidKind()) {
            if (py + getHeight() >= world.getGroundY(px + (getWidth() >> 1))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Each tick moves both legs one phase offset, and every second tick bobs the head, torso and
     * gun 2 pixels, alternating up and down.
     */
    public final void animate() {
        if (isValidKind()) {
            if (animCounter == animPeriod) {
                animStep++;
                frameA = advanceFrame(legRight, frameA);
                frameB = advanceFrame(legLeft, frameB);
                if (animStep == 2) {
                    animStep = 0;
                    int delta = !swap ? -2 : 2;
                    gun.translate(0, delta);
                    head.translate(0, delta);
                    torso.translate(0, delta);
                    swap = !swap;
                }
                animCounter = 0;
            } else {
                animCounter++;
            }
        }
    }

    /**
     * Applies one leg offset and returns the next phase index. The four offset cases add up to
     * zero in both x and y, so one full cycle brings the leg back to where refresh placed it.
     * Facing -1 negates the offsets and runs the table backwards.
     */
    private final int advanceFrame(Sprite leg, int index) {
        if (isValidKind()) {
            int sign = facing == -1 ? -1 : 1;
            int dx = 0;
            int dy = 0;
            switch (rotationOrder[index]) {
                case 1:
                    dx = facing != -1 ? 1 : 4;
                    dy = 2;
                    break;

                case 2:
                    dx = facing != -1 ? -1 : -4;
                    dy = 0;
                    break;

                case 3:
                    dx = facing != -1 ? -4 : -1;
                    dy = 0;
                    break;

                case 4:
                    dx = facing != -1 ? 4 : 1;
                    dy = -2;
                    break;
            }
            leg.translate(dx * sign, dy * sign);
            if (animStep == 2) {
                // The index advances only on the second tick of a phase and wraps at either end: 3
                // goes to 0 when moving forward, 0 goes to 3 when moving backward.
                if (index == rotationOrder.length - 1 && sign == 1) {
                    return 0;
                }
                if (index == 0 && sign == -1) {
                    return rotationOrder.length - 1;
                } else {
                    return index + sign;
                }
            } else {
                return index;
            }
        } else {
            return -1;
        }
    }

    public final void setHealthBarVisible(boolean active) {
        healthBarVisible = active;
    }

    public final void setGunVisible(boolean b) {
        if (isValidKind()) {
            gunVisible = b;
        }
    }

    /**
     * Paints the parts or the image, then the health bar.
     */
    public final void draw(Graphics2 g) {
        if (isValidKind()) {
            // A dead kind 9 is shown, on frames where params.blink is not positive, as a colour
            // panel instead of its body.
            if (state == 5 && kind == 9 && params.blink <= 0) {
                g.setClip(0, 0, 176, 208);
                world.drawPanel(g, x, y, getWidth(), getHeight(), 59, 255, 23, 41, 255, 125, 93, 255, 196, 255, 255, 255);
            } else {
                // The left leg is painted before the torso and the right leg after it, so the
                // torso overlaps one leg and the other leg overlaps it.
                legLeft.draw(g);
                torso.draw(g);
                legRight.draw(g);
                head.draw(g);
                if (gunVisible) {
                    gun.draw(g);
                }
                if (slashing) {
                    sword.draw(g);
                }
                if (showingText) {
                    if (params.blink > 0) {
                        // Text is centred over the body and rises by textTimer; the font
                        // alternates with params.blink.
                        GameData.fontMedium.drawTextAligned(g, x + (getWidth() >> 1), y - textTimer, text, (byte) 1);
                    } else {
                        GameData.fontLarge.drawTextAligned(g, x + (getWidth() >> 1), y - textTimer, text, (byte) 1);
                    }
                }
            }
        } else {
            switch (kind) {
                case 6:
                    if (!mirrored) {
                        g.drawRegion(28, x, y, 45, 17, -58, 0);
                    } else {
                        // The mirrored image is drawn 12 pixels further left to line up with the
                        // unflipped one.
                        g.drawRegionTransformed(28, x - 12, y, 45, 17, -58, 0, Graphics2.FLIP_HORIZONTAL);
                    }
                    break;

                case 7:
                    sprite.draw(g);
                    break;

                case 8:
                    if (!mirrored) {
                        g.drawRegion(28, x, y, 20, 16, -38, 0);
                    } else {
                        g.drawRegionTransformed(28, x, y, 20, 16, -38, 0, Graphics2.FLIP_HORIZONTAL);
                    }
                    break;

                case 10:
                    if (facing == -1) {
                        g.drawRegion(35, x, y, getWidth(), getHeight(), 0, 0);
                    } else {
                        g.drawRegionTransformed(35, x, y, getWidth(), getHeight(), 0, 0, Graphics2.FLIP_HORIZONTAL);
                    }
                    break;

                case 11:
                    g.setClip(0, 0, 176, 208);
                    // The beam is painted before the body so the body covers its top. During the
                    // warning phase it shows only when params.blink is positive.
                    if (shotX != -1 && ((fading && params.blink > 0) || !fading)) {
                        world.drawPanel(g, x + shotX, y + (getHeight() >> 1), 36, 208, 59, 255, 23, 41, 255, 125, 93, 255, 196, 255, 255, 255);
                    }
                    // The body is one image drawn twice, flipped on the left and plain on the
                    // right half.
                    g.drawImageTransformed(31, x, y, Graphics2.FLIP_HORIZONTAL);
                    g.drawImage(31, x + (getWidth() >> 1), y);
                    break;

                case 12:
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(32, x, y);
                    // Shield bars are drawn just left of the body, and their outer colour
                    // alternates with params.blink.
                    if (charging) {
                        if (params.blink > 0) {
                            g.setColor(45, 169, 255);
                        } else {
                            g.setColor(177, 255, 85);
                        }
                        g.drawLine(x - 4, y, x - 4, y + getHeight());
                        g.drawLine(x - 1, y, x - 1, y + getHeight());
                        g.setColor(114, 242, 242);
                        g.fillRect(x - 3, y, 2, getHeight());
                        g.setColor(177, 255, 85);
                        g.drawLine(x - 5, y + 1, x - 5, (y + getHeight()) - 1);
                        g.drawLine(x, y + 1, x, (y + getHeight()) - 1);
                    }
                    break;
            }
        }
        // Reset the clip so the bar is never cut off by a clip set by a sprite.
        g.setClip(0, 0, 176, 208);
        // Position and width of the bar depend on the kind; for example, kind 12's bar sits under
        // its body.
        if (healthBarVisible) {
            int bx;
            int by;
            int bw;
            switch (kind) {
                case 12:
                    bx = x;
                    by = y + getHeight();
                    bw = getWidth();
                    break;

                case 11:
                    bx = x;
                    by = (y + getHeight()) - 10;
                    bw = getWidth() >> 1;
                    break;

                case 10:
                    bx = x + getWidth() / 3;
                    by = y - 5;
                    bw = getWidth() >> 1;
                    break;

                default:
                    bx = x;
                    by = y - 5;
                    if (isValidKind()) {
                        bw = widthCache;
                    } else {
                        bw = getWidth();
                    }
                    break;
            }
            g.setColor(0, 0, 0);
            g.fillRect(bx, by, bw, 3);
            if (flashing && flashToggle) {
                g.setColor(255, 255, 255);
            } else if (player) {
                g.setColor(242, 224, 4);
            } else {
                g.setColor(95, 217, 54);
            }
            // The filled part scales with hp: with a 25-pixel bar, 6 hp out of 10 fills 15 pixels.
            g.fillRect(bx, by, (bw * hp) / maxHp, 3);
            g.setColor(214, 66, 2);
            g.drawRect(bx, by, bw, 3);
        }
    }

    // Returns 1 for a miss, 2 for a hit and 3 when the attack is deflected
    public final byte hitTest(byte shotType, int px, int py, int pw, int ph, int damage) {
        // Starts as a miss; a dead body is never hit again.
        byte result = 1;
        if (state != 5) {
            switch (kind) {
                case 10:
                    // Kind 10 is hit through its front 38-by-38 box or its 87-by-11 lower strip.
                    int shotX = facing != -1 ? (x + getWidth()) - 5 - 38 : x + 5;
                    if (GameScreen2.rectsOverlap(shotX, y + 15, 38, 38, px, py, pw, ph) || GameScreen2.rectsOverlap(x + 4, y + 41, 87, 11, px, py, pw, ph)) {
                        result = 2;
                        world.addExplosion(new StageLevel(shotType != 1 ? (byte) 3 : (byte) 2, px + (pw >> 1), py + (ph >> 1)));
                    }
                    break;

                case 11:
                    // Kind 11 is hit through three stacked boxes that narrow from 150 to 80 to 40
                    // pixels.
                    if (GameScreen2.rectsOverlap(x + 6, y + 12, 150, 20, px, py, pw, ph) || GameScreen2.rectsOverlap(x + 38, y + 26, 80, 14, px, py, pw, ph) || GameScreen2.rectsOverlap(x + 60, y + 40, 40, 10, px, py, pw, ph)) {
                        result = 2;
                        world.addExplosion(new StageLevel(shotType != 1 ? (byte) 3 : (byte) 2, px + (pw >> 1), py + (ph >> 1)));
                    }
                    break;

                case 12:
                    // Sword strikes (type 2) always miss kind 12. While charging, any overlap
                    // deflects the shot unless it is type 4.
                    if (shotType != 2) {
                        if (charging) {
                            if (GameScreen2.rectsOverlap(x - 5, y, getWidth() + 5, getHeight(), px, py, pw, ph)) {
                                if (shotType == 4) {
                                    result = 2;
                                    world.addExplosion(new StageLevel((byte) 3, px + (pw >> 1), py + (ph >> 1)));
                                } else {
                                    result = 3;
                                }
                            }
                        } else if (GameScreen2.rectsOverlap(x + 13, y + 20, 6, 26, px, py, pw, ph) || GameScreen2.rectsOverlap(x + 19, y + 13, 20, 48, px, py, pw, ph)) {
                            result = 2;
                            world.addExplosion(new StageLevel(shotType != 1 ? (byte) 3 : (byte) 2, px + (pw >> 1), py + (ph >> 1)));
                        }
                    } else {
                        result = 1;
                    }
                    break;

                default:
                    boolean collided = false;
                    int lx = 0;
                    int ly = 0;
                    // Type 5 is a diagonal line: pw points starting at (px, py), each one pixel
                    // right and one pixel down, or up when ph is not positive. With px 10, py 20,
                    // pw 3 and a negative ph, the points tested are (10,20), (11,19) and (12,18),
                    // and the first one inside the body is the impact.
                    if (shotType == 5) {
                        int sign = ph > 0 ? 1 : -1;
                        for (int i = 0; i < pw; i++) {
                            if (GameScreen2.pointInRect(x, y, getWidth(), getHeight(), px + i, py + sign * i)) {
                                lx = px + i;
                                ly = py + sign * i;
                                collided = true;
                                break;
                            }
                        }

                    } else {
                        collided = GameScreen2.rectsOverlap(x, y, getWidth(), getHeight(), px, py, pw, ph);
                    }
                    if (collided) {
                        result = 2;
                        switch (shotType) {
                            case 1:
                                // A type-1 shot is deflected when this body is past the strike
                                // point of a slash and the shot overlaps the 30-by-45 blade area
                                // on the facing side.
                                if (isValidKind() && slashing && slashTimer >= 11 && GameScreen2.rectsOverlap(facing != -1 ? sword.getDrawX() + 20 : sword.getDrawX(), sword.getDrawY(), 30, 45, px, py, pw, ph)) {
                                    result = 3;
                                } else {
                                    world.addExplosion(new StageLevel((byte) 2, px + (pw >> 1), py + (ph >> 1)));
                                }
                                break;

                            case 2:
                            {
                                int cx;
                                int cy;
                                // The sword's spark appears on the edge of the attack box nearest
                                // the body, at the body's mid-height when that lies inside the
                                // box.
                                if (x + (getWidth() >> 1) > px + (pw >> 1)) {
                                    cx = px + pw;
                                } else {
                                    cx = px;
                                }
                                if (y + (getHeight() >> 1) < py) {
                                    cy = py;
                                } else if (y + (getHeight() >> 1) > py + ph) {
                                    cy = py + ph;
                                } else {
                                    cy = py + (ph >> 1);
                                }
                                world.addExplosion(new StageLevel((byte) 3, cx, cy));
                                break;
                            }

                            case 4:
                                world.addExplosion(new StageLevel((byte) 3, px + (pw >> 1), py + (ph >> 1)));
                                break;

                            case 5:
                                world.addExplosion(new StageLevel((byte) 3, lx, ly));
                                break;

                            case 6:
                            case 7:
                                world.addExplosion(new StageLevel((byte) 3, x + (getWidth() >> 1), y + (getHeight() >> 1)));
                                break;

                            case 8:
                                world.addExplosion(new StageLevel((byte) 2, x + (getWidth() >> 1), y + (getHeight() >> 1)));
                                // Each type-8 hit flips reversed controls on or off.
                                controlsReversed = !controlsReversed;
                                break;

                            default:
                                break;
                        }
                    }
                    break;
            }
            if (result == 2) {
                // Only ordinary soldiers and the player are pushed back, and only by shots other
                // than type 1, when not jumping and not already being pushed. The push goes away
                // from the shot's centre.
                if (isValidKind() && kind != 9 && kind != 13 && shotType != 1 && state != 3 && knockback == 0) {
                    if (x + (getWidth() >> 1) > px + (pw >> 1)) {
                        knockback = 5;
                        knockbackDir = 1;
                    } else {
                        knockback = -5;
                        knockbackDir = -1;
                    }
                }
                flashCount = 0;
                flashing = true;
                // Deflections (result 3) cost nothing. A hit restarts the flash and sound and may
                // start the death sequence.
                hp -= damage;
                if (hp <= 0) {
                    changeState((byte) 5);
                }
                SoundManager.playSound(1, false);
            }
        }
        return result;
    }

    /**
     * Copies the equipment levels into the part poses and weapon, and hp, pellets, speed and power
     * from the saved game data, then re-lays the body with the new frames.
     */
    public final void loadFrom(GameData params) {
        setPose((byte) 0, params.helmetLevel);
        setPose((byte) 1, params.armorLevel);
        setPose((byte) 2, params.bootLevel);
        setPose((byte) 3, params.bombLevel);
        hp = params.health;
        maxHp = params.maxHealth;
        pellets = params.pellets;
        maxPellets = params.maxPellets;
        speed = params.bootPower;
        power = params.bombPower;
        refresh(false, true);
    }
}
