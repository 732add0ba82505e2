/*
 * Runs a side-scrolling action game on a MIDP canvas: the constructor loads every image, builds
 * the player and axe sprites, loads the first stage and starts a worker thread that requests a
 * repaint about every 25 ms. Each paint call is one game tick. It turns the key flags set by
 * keyPressed and keyReleased into player motion, spawns monsters at spawn points that come into
 * view, and runs each monster's behaviour, the whip and axe hit checks, and removal. It then draws
 * the map, sprites, HUD and any banner. Killing monsters lowers the per-type quotas in monsters[].
 * When every quota reaches zero, gameState moves through night, stage clear, final battle or all
 * clear, and the banner timer's expiry triggers the next step.
 */
package unnamed;

import CD.CastleZombies;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameScreen extends Canvas
        implements Runnable, CommandListener {

    /**
     * Values of gameState. Each one picks the banner text shown while timer counts down, and the
     * action taken when timer reaches zero. NIGHT is 0, the same value loadStage resets gameState
     * to, so no banner shows while timer is 0.
     */
    private static final byte NIGHT            = 0;
    private static final byte STAGE_CLEAR      = 1;
    private static final byte ALL_CLEAR        = 2;
    private static final byte FINAL_BATTLE     = 3;
    private static final byte GAME_OVER        = 4;

    /**
     * Command priority; a lower number ranks higher, so AXE (1) is listed ahead of MENU (2).
     */
    private static final byte MENU_COMMAND     = 2;

    private static final byte AXE_COMMAND = 1;
    /**
     * Axes available per stage: loadStage restores axeCount to this, and each throw in paint takes
     * one.
     */
    private static final byte AXE_MAX = 4;

    public Command menuCommand;
    public Command axeCommand;

    /**
     * run() requests repaints through this reference to the canvas itself.
     */
    public Canvas  canvas = this;

    /**
     * Frame budget: 1000 / 40 gives the 25 ms that run() tries to hold each loop to.
     */
    final int     FPS = 40;

    public CastleZombies midlet;

    public TileMapView   map;

    /**
     * The HUD strip is redrawn only while this is set; paint clears it after drawHud. The
     * game-area clip leaves the strip untouched on other frames.
     */
    public boolean       hudDirty = true;

    /**
     * 0 is day (sun icon, whip does 2 damage), 1 is night (moon icon); any other value shows the
     * full moon. startNight sets it to 1, and its guard makes nightfall happen only once per day.
     */
    public byte          time = 0;
    /**
     * Game area in pixels: at most 256 wide and 240 high, with the height rounded down to a
     * multiple of 16. The bottom 16 rows hold the HUD.
     */
    public int           width;
    public int           height;

    /**
     * Frames of invulnerability after a hit. paint counts invulnerable down by one each frame.
     */
    final byte INVULNERABILITY_DURATION = 20;

    /**
     * Frames left on the current banner. When paint counts it down to 0, it acts on gameState.
     */
    public short    timer = 0;

    /**
     * Index of the stage, 0 to 3, chosen in loadStage. It goes up by one when a STAGE_CLEAR banner
     * ends.
     */
    public byte     stage = 0;

    /**
     * Counts run() loops within the current one-second window; the count restarts when more than
     * 1000 ms have passed since fps_timer.
     */
    private int      fps_count = 0;
    private long     fps_timer = 0;

    /**
     * Spawn points as flat pairs of tile coordinates: point i is at spawn[2i], spawn[2i+1], so
     * there are spawn.length / 2 points.
     */
    public byte[]   spawn;
    /**
     * True while a monster from that spawn point is alive. It is cleared when the monster is
     * destroyed or dropped off-screen, which lets the point spawn again.
     */
    public boolean[] spawnFlag;
    /**
     * Remaining kill quota per monster type, indexed by type 1 to 8; index 0 is not used. All zero
     * means the day, night or stage is done.
     */
    public byte[] monsters;

    /**
     * True once a spawn point in view has had its chance to spawn. It resets when the point leaves
     * the view, so each point tries at most once per time it enters the view.
     */
    public boolean[]  spawned;

    /**
     * The stage's day and night quota tables, copied into monsters at stage start and at
     * nightfall. Each table must hold indices 1 to 8.
     */
    public byte[]     dayQuotas;
    public byte[]     nightQuotas;
    /**
     * Raw bytes of the current map resource, filled by loadMap and handed to map.setMap.
     */
    public byte[]     mapData;

    /**
     * Monsters, projectiles, explosions and the boss. The player and the axe are kept outside it.
     * Projectiles and explosions are not added once it holds more than 7, and spawn points fire
     * only while it holds fewer than 4.
     */
    public Vector     sprites;

    /**
     * Capped at 90000 when the HUD is drawn.
     */
    public int     score       = 0;
    /**
     * Which kind of jump is in progress. Releasing its key while still rising sets velocityY to 0,
     * so holding the key longer gives a higher jump.
     */
    public boolean forwardJump;
    public boolean straightJump;

    /**
     * Frames left of invulnerability. While above 0, damagePlayer ignores contact and the player
     * blinks.
     */
    public byte invulnerable     = 0;

    /**
     * Set while DOWN is held; paint starts a forward jump from it.
     */
    public boolean down = false;

    // axe currently in flight
    public boolean throwing = false;

    public Image   buffer;

    /**
     * The looping background music player; null when nothing plays or sound is off.
     */
    public Player  bgm = null;

    public Thread  worker;

    /**
     * Player and axe persist across stages; paint updates and draws them apart from the sprites
     * vector.
     */
    public Sprite  player;
    public Sprite  axe;

    /**
     * Frame counter, incremented at the end of each paint. Its remainders set the timing: blink
     * every 2 frames, bat bob every 10, fireballs every 20 or 30, skeleton turns every 50. Being a
     * char, it wraps from 65535 to 0 and never goes negative.
     */
    public char frame;
    /**
     * The tile sheet image that map.splitTileSheet cuts into tiles. Stage 1 loads no sheet of its
     * own and splits the one already loaded.
     */
    public Image   tiles;

    public Image   sun;
    public Image   moon;
    public Image   fullMoon;

    public Image   zombieImg;

    public Image   skeleton1Img;
    public Image   skeleton2Img;
    public Image   skeletonHandImg;
    public Image   boneImg;

    public Image   ball;
    public Image   explo1;
    public Image   explo2;

    public Image   bat1Img;
    public Image   bat2Img;

    public Image   vampImg;
    public Image   skullImg;
    public Image   handImg;
    public Image   dracImg;
    public Image   devilImg;
    public Image   fishman1Img;
    public Image   fishman2Img;
    public Image   axeImg;

    public Image   walk0;
    public Image   walk1;
    public Image   walk2;
    public Image   walk3;
    public Image   steady;
    public Image   whip1;
    public Image   whip2;
    public Image   jump;

    /**
     * Input flags set by keyPressed and cleared by keyReleased; paint reads them once per frame.
     */
    public boolean left;
    public boolean right;
    public boolean up;
    public boolean att;

    /**
     * The worker starts last, so the first repaint happens only after initGame has loaded the
     * images, the sprites and stage 0.
     */
    public GameScreen(CastleZombies midlet) {
        super();

        setCommandListener( this );

        axeCommand = new Command("AXE", Command.SCREEN, AXE_COMMAND);
        addCommand(axeCommand);

        menuCommand = new Command("MENU", Command.SCREEN, MENU_COMMAND);
        addCommand(menuCommand);

        this.midlet = midlet;
        initGame();
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Closes the player and drops it; with no player it only clears the field.
     */
    public final void stopMusic() {
        if (bgm != null) { bgm.close(); }
        bgm = null;
    }

    /**
     * Called when the ALL_CLEAR banner ends: the music stops before the midlet switches to its
     * ending screen.
     */
    public final void showEnding() {
        stopMusic();
        midlet.endingScreen();
    }

    /**
     * Loads all images and sets up the screen size, map, player and axe, then the stage. An image
     * that fails to load leaves its field null without any error.
     */
    public final void initGame() {
        monsters = new byte[10];

        attacking = false;

        width = getWidth();

        height = getHeight();
        // Whole 16-pixel rows only: for example 220 becomes 208.
        height = (height / 16) * 16;

        if (width > 256) { width = 256; }
        if (height > 240) { height = 240; }
        map = new TileMapView(this);

        // The buffer uses the full canvas size, not the clamped width and height.
        buffer = Image.createImage(getWidth(), getHeight());
        try { sun = Image.createImage("/sun.png"); }
        catch(IOException e) { }
        try { moon = Image.createImage("/moon.png"); }
        catch(IOException e) { }
        try { fullMoon = Image.createImage("/fullmoon.png"); }
        catch( IOException e ) {}

        try { zombieImg = Image.createImage("/zombie.png"); }
        catch(IOException e) { }
        try { skeleton1Img = Image.createImage("/skeleton_walk0.png"); }
        catch( IOException e ) {}
        try { skeleton2Img = Image.createImage("/skeleton_walk1.png"); }
        catch( IOException e ) {}
        try { skeletonHandImg = Image.createImage("/skeleton_throw.png"); }
        catch( IOException e ) {}
        try { boneImg = Image.createImage("/bone.png"); }
        catch( IOException e ) {}
        try { ball = Image.createImage("/fireball.png"); }
        catch( IOException e ) {}
        try { explo1 = Image.createImage("/explo0.png"); }
        catch( IOException e ) {}
        try { explo2 = Image.createImage("/explo1.png"); }
        catch( IOException e ) {}
        try { bat1Img = Image.createImage("/bat0.png"); }
        catch( IOException e ) {}
        try { bat2Img = Image.createImage("/bat1.png"); }
        catch( IOException e ) {}
        try { vampImg = Image.createImage("/vampire.png"); }
        catch( IOException e ) {}
        try { skullImg = Image.createImage("/skull.png"); }
        catch( IOException e ) {}
        try { handImg = Image.createImage("/hand.png"); }
        catch( IOException e ) {}
        try { dracImg = Image.createImage("/dracula.png"); }
        catch( IOException e ) {}
        try { devilImg = Image.createImage("/devil.png"); }
        catch( IOException e ) {}
        try { fishman1Img = Image.createImage("/fishman0.png"); }
        catch( IOException e ) {}
        try { fishman2Img = Image.createImage("/fishman1.png"); }
        catch( IOException e ) {}
        try { axeImg = Image.createImage("/axe.png"); }
        catch( IOException e ) {}

        // Passes the game area in 16-pixel tiles, leaving out one row for the HUD strip. For
        // example, 176 by 208 gives 11 columns and 12 rows.
        map.setViewport(0, 1, width / 16, (height / 16) - 1);

        try { walk0 = Image.createImage("/walk0.png"); }
        catch(IOException e) { }
        try { walk1 = Image.createImage("/walk1.png"); }
        catch(IOException e) { }
        try { walk2 = Image.createImage("/walk2.png"); }
        catch(IOException e) { }
        try { walk3 = Image.createImage("/walk3.png"); }
        catch(IOException e) { }
        try { steady = Image.createImage("/stand.png"); }
        catch(IOException e) { }
        try { jump = Image.createImage("/jump.png"); }
        catch(IOException e) { }
        try { whip1 = Image.createImage("/whip1.png"); }
        catch(IOException e) { }
        try { whip2 = Image.createImage("/whip0.png"); }
        catch(IOException e) { }

        // The animations are added in this order, which fixes the animIndex values paint uses: 0
        // stand, 1 walk, 2 jump, 3 whip. The whip has five frames, and paint ends the attack when
        // frameIndex reaches 4.
        Image[] f0 = { steady };
        Image[] f1 = { walk0, walk1, walk2, walk3 };
        Image[] f2 = { jump };
        Image[] f3 = { whip2, whip2, whip1, whip1, whip1 };

        player = new Sprite(map);
        player.onGround = true;
        player.frameDuration = 3;
        player.height = 46;

        // Each int array gives one value per frame and must match the length of its image array.
        int[] a0 = { -20 };
        player.addAnimation(f0, a0);
        int[] a1 = { -41, -48, -30, -32 };
        player.addAnimation(f1, a1);
        int[] a2 = { -51 };
        player.addAnimation(f2, a2);
        int[] a3 = { -40, -40, -51, -51, -51 };
        player.addAnimation(f3, a3);

        // The single axe sprite is reused for every throw. It is never added to sprites, so the
        // removal pass and the spawn caps do not apply to it.
        axe = new Sprite(map);
        axe.width = 16;
        axe.height = 16;
        axe.frameDuration = 4;
        axe.gravityDisabled = false;
        axe.frozen = true;
        axe.immune = true;
        axe.type = 111;
        int [] a4 = { -8 };
        Image[] f4 = { axeImg };
        axe.addAnimation(f4, a4);

        // loadStage needs player and map, so it must run after both are built.
        loadStage();
    }

    /**
     * Does nothing when sound is off. Otherwise it closes any current track, then plays the MIDI
     * resource in an endless loop (loop count -1). If the player can't be created, bgm stays null.
     */
    public final void playMusic(String name) {
        if (!midlet.soundOn) { return; }
        InputStream mid = this.getClass().getResourceAsStream(name);

        stopMusic();

        try {
            bgm = Manager.createPlayer(mid, "audio/midi");
        }
        catch (IOException e) { return; }
        catch (MediaException e) { return; }
        try {
            bgm.setLoopCount(-1);
            bgm.start();
        }
        catch (MediaException e) { }
    }

    /**
     * Creates a monster for spawn point si. Its type (1..8) is also the index into monsters[], the
     * remaining quota for that type.
     */
    public final void spawnMonster(int si, byte x, byte y) {
        Sprite monster = new Sprite(map);
        // The starting type comes from the player's tick: for example, tick 13 gives 1 + 5 = 6.
        monster.type = 1 + (player.tick % 8);

        // move on to the next monster type that still has a quota left
        while( monsters[monster.type] <= 0 ) {
            // On a pass through type 4 with an empty quota, the loop stops there when frame is
            // even before the increment, so a bat appears anyway on alternate tries. Because frame
            // changes at each such pass, this check also bounds the loop.
            if (monster.type == 4 && (frame++ % 2) == 0) { break; }
            monster.type++;
            if (monster.type > 8) { monster.type = 1; }
        }

        // Removing the monster clears spawnFlag for its spawn point. Projectiles and explosions use
        // -1 instead.
        monster.spawnPoint = si;
        // Bounds span the whole map in pixels, starting 16 pixels down.
        monster.setBounds(0, 16, (map.mapWidth * 16), (map.mapHeight * 16));
        // Spawn coordinates are in tiles; times 16 gives pixels.
        monster.x = x * 16;
        monster.y = y * 16;
        monster.height = 40;

        // Sets each type's size, animation, hit points and bounty. The per-type behaviour runs
        // later in paint, keyed on the same type numbers.
        switch( monster.type ) {
            case 2: {
                monster.hitPoints = 4;
                monster.bounty = 20;
                Image[] f0 = {skeleton1Img, skeleton2Img};
                Image[] f1 = {skeletonHandImg, skeletonHandImg};
                int[] a0 = {-20, -20};
                monster.addAnimation(f0, a0);
                monster.addAnimation(f1, a0);
                monster.animIndex = 0;
                monster.frameDuration = 3;
                monster.bounces = true;
                monster.velocityX = -1;
                monster.height = 20;
                monster.direction = -1;
                break;
            }
            case 3: {
                monster.width = 64;
                monster.height = 48;
                monster.hitPoints = 2;
                Image[] f0 = {vampImg};
                int[] a0 = {-36};
                monster.addAnimation(f0, a0);
                monster.animIndex = 0;
                monster.bounty = 20;
                monster.frozen = true;
                monster.bounces = false;
                monster.gravityDisabled = true;
                // The vampire's motion holds its starting tile row, and jumpSpeed is the sign of
                // its vertical drift. paint turns it between rows motion - 3 and motion.
                monster.motion = (byte)(monster.y / 16);
                monster.jumpSpeed = 1;
                break;
            }
            case 6: {
                // The hand records which side the player was on at spawn. paint leaves it alone
                // until the player crosses to the other side.
                monster.motion = GameTables.sign( player.x - monster.x );
                monster.jumpSpeed = 0;
                monster.immune = true;
                monster.hitPoints = 2;
                monster.bounty = 0;
                monster.height = 16;
                monster.width = 16;
                Image[] f0 = {handImg};
                int[] a0 = {-20};
                monster.addAnimation(f0, a0);
                monster.animIndex = 0;
                // The hand appears two tiles below its spawn point.
                monster.y += 32;
                monster.frozen = false;
                monster.bounces = false;
                monster.direction = GameTables.sign( player.x - monster.x );
                monster.gravityDisabled = true;
                break;
            }
            case 4: {
                monster.hitPoints = 1;
                monster.bounty = 10;
                Image[] f0 = {bat1Img, bat2Img};
                int[] a0 = {-20, -20};
                monster.frameDuration = 4;
                monster.addAnimation(f0, a0);
                monster.animIndex = 0;
                monster.height = 16;
                monster.width = 16;
                monster.frozen = true;
                monster.bounces = false;
                // Bats and skulls fly level toward the side the player was on when they spawned.
                monster.velocityX = GameTables.sign( player.x - monster.x );
                monster.gravityDisabled = true;
                monster.direction = (byte)monster.velocityX;
                break;
            }
            case 5: {
                monster.hitPoints = 1;
                monster.bounty = 20;
                monster.height = 16;
                monster.width = 16;
                Image[] f0 = {skullImg};
                int[] a0 = {-20};
                monster.addAnimation(f0, a0);
                monster.animIndex = 0;
                monster.frozen = true;
                monster.bounces = false;
                monster.velocityX = GameTables.sign(player.x - monster.x);
                monster.gravityDisabled = true;
                monster.direction = (byte)monster.velocityX;
                break;
            }
            case 7: {
                monster.width = 32;
                monster.height = 48;
                monster.hitPoints = 4;
                monster.bounty = 20;
                Image[] f0 = {fishman1Img, fishman2Img};
                Image[] f1 = {fishman2Img};
                int[] a0 = {-19, -24};
                monster.addAnimation(f0, a0);
                monster.addAnimation(f1, a0);
                monster.animIndex = 0;
                monster.frameDuration = 4;
                monster.frozen = true;
                monster.bounces = false;
                monster.velocityX = GameTables.sign( player.x - monster.x );
                monster.gravityDisabled = true;
                monster.direction = (byte) monster.velocityX;
                // The fishman patrols between tile columns motion - 3 and motion, and jumpSpeed
                // holds the opposite of its facing as the patrol step.
                monster.motion = (byte) ( monster.x / 16 );
                monster.jumpSpeed = (byte)-monster.direction;
                break;
            }
            case 8: {
                monster.hitPoints = 10;
                monster.bounty = 20;
                monster.width = 40;
                monster.height = 64;
                Image[] f0 = {devilImg};
                int[] a0 = {-20};
                // The devil is raised two tiles so its 64-pixel height fits above the spawn point.
                monster.y -= 32;
                monster.addAnimation(f0, a0);
                monster.frozen = false;
                monster.bounces = false;
                monster.direction = GameTables.sign( player.x - monster.x );
                monster.gravityDisabled = true;
                break;
            }
            // Type 1 and any other type fall here, making a zombie that turns toward the player
            // each frame in paint.
            default: {
                monster.hitPoints = 4;
                Image[] f0 = {zombieImg};
                monster.addAnimation(f0, new int[] {-8});
                monster.bounces = true;
                monster.height = 24;
                monster.velocityX = 0;
                monster.bounty = 20;
                monster.direction = GameTables.sign( player.x - monster.x );
                break;
            }
        }

        // The whip and the axe reduce health; hitPoints keeps the starting value.
        monster.health = monster.hitPoints;
        sprites.addElement(monster);
    }

    /**
     * Axes left this stage; commandAction refuses a throw when this is 0.
     */
    public byte axeCount = AXE_MAX;

    // axe requested from the command menu
    public boolean throwAxe = false;

    public byte gameState     = 0;
    /**
     * Guards startBossFight so the boss spawns once. It is also passed to map.setScroll.
     */
    public boolean bossSpawn = false;
    /**
     * The quota table now in force, either dayQuotas or nightQuotas; monsters is refilled from it.
     */
    public byte[] monsterQuotas;

    /**
     * Sets up the current stage: start position, spawn table, quotas, tile sheet, map, solid tiles
     * and music. It then resets the spawn flags, energy, player bounds and sprite list. Stages 2
     * and 3 start at night (time 1) and use only their night quotas.
     */
    public final void loadStage() {
        hudDirty = true;

        axeCount = AXE_MAX;

        gameState = 0;
        player.x = 32;
        player.y = 32;

        if( energy >= 250 ) { energy = 250; }

        switch( stage ) {
            case 0: {
                time = 0;

                player.x = 64;
                player.y = 112;
                spawn = GameTables.stage1SpawnPoints;
                dayQuotas = GameTables.stage1DayQuotas;
                nightQuotas = GameTables.stage1NightQuotas;
                monsterQuotas = dayQuotas;
                loadTileSet("/TS1.png");
                map.splitTileSheet(tiles);
                loadMap("/map1.bin");
                map.setMap(mapData, 64, 38);
                // Tile indices the map treats as solid ground.
                map.solidTiles = new byte[]{0, 16, 19, 51, 52, 53, 54, 55, 56};
                map.segmentEnds = new int[0];
                playMusic("/level1.mid");
                break;
            }
            case 1: {
                // during the day
                switchToDay();
                // Stage 1 keeps the x of 32 set above and changes only y.
                player.y = 128;
                map.scrollLimitY = -1;
                spawn = GameTables.stage2SpawnPoints;
                dayQuotas = GameTables.stage2DayQuotas;
                nightQuotas = GameTables.stage2NightQuotas;
                monsterQuotas = dayQuotas;
                map.splitTileSheet(tiles);
                loadMap("/map2.bin");
                map.setMap(mapData, 64, 20);
                map.solidTiles = new byte[]{0, 16, 19, 51, 52, 53, 54, 55, 56};
                map.segmentEnds = new int[] {3};
                playMusic("/level2.mid");
                break;
            }
            case 2: {
                map.scrollLimitY = -1;
                spawn = GameTables.stage3SpawnPoints;
                nightQuotas = GameTables.stage3NightQuotas;
                monsterQuotas = nightQuotas;
                player.x = 32;
                player.y = 960;
                loadTileSet("/ts3.png");
                map.splitTileSheet(tiles);
                loadMap("/map3.bin");
                map.setMap(mapData, 64, 64);
                map.solidTiles = new byte[]{15, 14, 13, 12, 11, 10, 16, 17, 18, 19, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 108, 109, 110, 111, 112, 113, 114};
                map.segmentEnds = new int[0];
                time = 1;
                playMusic("/level4.mid");
                break;
            }
            case 3: {
                map.scrollLimitY = -1;
                player.x = 16;
                player.y = 192;

                spawn = GameTables.stage4SpawnPoints;
                nightQuotas = GameTables.stage4NightQuotas;
                monsterQuotas = nightQuotas;

                loadTileSet("/TS4.png");
                map.splitTileSheet(tiles);
                loadMap("/map4.bin");

                time = 1;
                map.setMap(mapData, 80, 16);
                map.solidTiles = new byte[]{0, 1, 2, 3};
                map.segmentEnds = new int[]{14};
                playMusic("/level3.mid");
                break;
            }
        }

        // One flag per spawn point: half the length of the pair array.
        spawnFlag = new boolean[spawn.length / 2];

        spawned = new boolean[spawn.length / 2];

        for (int i = 0; i < spawnFlag.length; i ++) {
            spawnFlag[i/2] = false;
        }

        // Each stage starts with 30 energy.
        energy = 30;
        // The player's bounds are twice the map width in pixels, so the player can pass the right
        // edge and reach the horizontal wrap in paint.
        player.setBounds(0, 16, (map.mapWidth * 16) * 2, (map.mapHeight * 16));

        // A fresh vector drops every sprite left from the previous stage.
        sprites = new Vector();

        // Copies the quotas for types 1 to 8 into the live counters; kills then count these down.
        for (int i = 1; i < 9; i ++) { monsters[i] = monsterQuotas[i]; }
    }

    /**
     * Draws the bottom 16-pixel strip: score, the total of all remaining quotas as TOGO, a sun,
     * moon or full-moon icon for time, and energy.
     */
    public final void drawHud(Graphics g) {
        if( score > 90000 ) { score = 90000; }
        int y = height - 16;
        g.setColor(0, 0, 0);
        g.fillRect(0, y, width, 16);

        g.setColor(120, 120, 120);
        g.drawString("" + score, 2, y, Graphics.TOP | Graphics.LEFT);

        byte left = 0;

        // counter
        for(byte mi = 1; mi < 9; mi ++) {
            // Negative counts are skipped, so only positive quotas add to the total.
            if(monsters[mi] > 0) { left += monsters[mi]; }
        }

        g.drawString("TOGO=" + left, width / 2 - 32, y, Graphics.TOP | Graphics.LEFT);

        if (time == 0) {
            g.drawImage(sun, width - 18, y, Graphics.TOP | Graphics.LEFT);
        }
        else if (time == 1) {
            g.drawImage(moon, width - 18, y, Graphics.TOP | Graphics.LEFT);
        }
        else {
            g.drawImage(fullMoon, width - 18, y, Graphics.TOP | Graphics.LEFT);
        }

        // The energy text is drawn red while axes remain, and in the grey set above once they run
        // out.
        if (axeCount > 0) {
            g.setColor(255, 0, 0);
        }
        g.drawString("E" + energy, width - 44, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Loops forever, requesting a repaint and sleeping the rest of the 25 ms budget: a loop that
     * took 10 ms sleeps 15, and one over 25 ms does not sleep. repaint only queues the paint, so
     * the measured time covers the request rather than the drawing.
     */
    public final void run() {
        long slice;

        while (true) {
            slice = System.currentTimeMillis();

            canvas.repaint();

            if (System.currentTimeMillis() - fps_timer > 1000) {
                fps_timer = System.currentTimeMillis();
                fps_count = 0;
            }
            else {
                fps_count ++;
            }

            // The time the frame took, which the sleep takes off the 25 ms.
            slice = System.currentTimeMillis() - slice;
            if (slice < 1000 / FPS) {
                try { Thread.sleep((1000 / FPS) - slice); }
                catch (InterruptedException e) { }
            }
        }
    }

    /**
     * Only resets the time value; it leaves the music and the tile tint alone.
     */
    public final void switchToDay() {
        if(time == 0) { return; }
        time = 0;
    }

    /**
     * Starts night at most once per day: it picks the night track by stage, then fills each of the
     * first 128 tiles with the translucent ARGB colour to tint them. This needs map.tiles to hold
     * at least 128 mutable images, because getGraphics works only on mutable images.
     */
    public final void startNight(int color) {
        if(time > 0) { return; }
        time = 1;

        if(stage==0) { playMusic("/night1.mid"); }
        else if(stage==3) { playMusic("/dracula.mid"); }
        else {
            playMusic("/night2.mid");
        }

        // tint the tiles
        for(short i = 0; i < 128; i ++) {
            Graphics _g = map.tiles[i].getGraphics();
            DirectUtils.getDirectGraphics(_g).setARGBColor(color);
            _g.fillRect(0, 0, 16, 16);
        }
    }

    /**
     * Applies the monster's contact damage, except while the player is invulnerable or when the
     * sprite is a harmless explosion.
     */
    public final void damagePlayer(Sprite monster) {
        if( invulnerable > 0 || monster.harmless ) { return; }

        if( monster.collidesWith( player ) ) {
            // Further contact is ignored for the next 20 frames while this counts down.
            invulnerable = INVULNERABILITY_DURATION;
            energy -= monster.damage;

            // Energy is clamped at 0. The vibration and the 32-frame GAME OVER banner start only
            // on the first fatal hit; when the banner ends, paint reports the game over to the
            // midlet.
            if(energy <= 0) {
                energy = 0;
                if(midlet.vibraOn && gameState != GAME_OVER) {
                    try { DeviceControl.startVibra(10, 300); }
                    catch (IllegalStateException ie) { }
                }
                midlet.score = score;
                if( gameState != GAME_OVER ) {
                    gameState = GAME_OVER;
                    timer = 32;
                }
            }
            hudDirty = true;
            // Knocks the player back opposite to the way they are facing; hitBottom is cleared so
            // that the next paint keeps this speed for its update instead of stopping the player.
            player.velocityX = -3 * player.direction;
            player.hitBottom = false;
        }
    }

    /**
     * Runs after each kill and acts only when every quota for types 1 to 8 is used up. By day it
     * starts the 64-frame NIGHT banner. At night on stage 3 it starts FINAL_BATTLE once. Any other
     * night gives STAGE_CLEAR.
     */
    public final void checkStageClear() {
        if(gameState == GAME_OVER) { return; }

        for( int s = 1; s < 9; s ++ ) {
            if(monsters[s] > 0) { return; }
        }

        if( time == 0 ) {
            timer = 64;
            gameState = NIGHT;
            return;
        }
        if(stage == 3) {
            if(gameState != FINAL_BATTLE && gameState != ALL_CLEAR) {
                timer = 32;
                gameState = FINAL_BATTLE;
                return;
            }
            else { return; }
        }
        // The timer is set only on first entry, so later calls in STAGE_CLEAR do not restart the
        // banner.
        if(gameState != STAGE_CLEAR) { timer = 64; }
        gameState = STAGE_CLEAR;
        return;
    }

    /**
     * Adds a bone (33) or fireball (34) moving 4 pixels per frame in direction. For a fireball,
     * param becomes its vertical speed; the boss passes 2. spawnPoint -1 makes the removal pass
     * drop it as soon as it leaves the view.
     */
    public final void spawnProjectile(int type, int x, int y, byte direction, int param) {
        // At most 8 sprites: above 7 the projectile is not created.
        if(sprites.size() > 7) { return; }

        Sprite bullet = new Sprite(map);
        bullet.type = type;

        bullet.spawnPoint = -1;
        bullet.setBounds(0, 0, (map.mapWidth * 16), (map.mapHeight * 16));
        bullet.x = x;
        bullet.y = y;
        bullet.direction = direction;
        switch( type ) {
            case 33: { // bone
                bullet.hitPoints = 1;
                bullet.flipping = true;
                Image[] f0 = {boneImg};
                int[] a0 = {-8};
                bullet.addAnimation(f0, a0);
                bullet.bounty = 0;
                bullet.velocityX = 4 * direction;
                bullet.velocityY = 2;
                bullet.frozen = true;
                break;
            }
            case 34: { // fireball
                bullet.hitPoints = 1;
                bullet.flipping = false;
                Image[] f0 = {ball};
                int[] a0 = { -4 };
                bullet.addAnimation(f0, a0);
                bullet.bounty = 0;
                bullet.velocityX = 4 * direction;
                bullet.velocityY = param;
                bullet.frozen = true;
                bullet.gravityDisabled = true;
                break;
            }
        }
        sprites.addElement(bullet);
    }

    /**
     * Adds a two-frame explosion lasting 20 frames. It is harmless and immune, so damagePlayer and
     * the hit checks skip it, and the removal pass drops it once remainingTime reaches 0. It is
     * also skipped when more than 7 sprites exist, so a kill may show no explosion.
     */
    public final void spawnExplosion(int x, int y) {
        if(sprites.size() > 7) { return; }

        Sprite bullet = new Sprite(map);
        bullet.immune = true;
        bullet.type = 32;
        bullet.spawnPoint = -1;
        bullet.harmless = true;
        bullet.setBounds(0, 0, (map.mapWidth * 16), (map.mapHeight * 16));
        bullet.x = x;
        bullet.y = y;
        bullet.frameDuration = 2;
        bullet.flipping = true;
        bullet.timed = true;
        bullet.remainingTime = 20;

        Image[] explo = { explo1, explo2 };
        int[] a0 = { -16, -16 };
        bullet.addAnimation(explo, a0);

        bullet.bounty = 0;
        bullet.velocityX = 0;
        bullet.velocityY = 0;
        bullet.frozen = true;
        bullet.gravityDisabled = true;

        sprites.addElement(bullet);
    }

    /**
     * Runs once. Setting time to 0 first lets startNight's guard pass, so the night music and tint
     * apply again. The player is then locked to the current screen by boundX and boundW.
     */
    public final void startBossFight() {
        if(bossSpawn) { return; }

        time = 0;
        startNight(0xA00000AA);

        player.boundX = map.scrollX;
        player.boundW = width;

        bossSpawn = true;

        Sprite dracula = new Sprite(map);
        dracula.width=32;
        dracula.height=112;
        dracula.type = 9;

        dracula.spawnPoint = -1;
        dracula.setBounds(0, 0, (map.mapWidth * 16), (map.mapHeight * 16));
        // Pins the boss near the right edge of the view: with scrollX 1000 and width 176 it stands
        // at x 1146. paint keeps resetting x to this formula each frame.
        dracula.x = map.scrollX + width - 46 + 16;
        // Stands 136 pixels above the bottom of the map: with a 16-tile map this gives y 120.
        dracula.y = (map.mapHeight * 16) - 16 - 120;
        dracula.hitPoints = 10;
        dracula.health = dracula.hitPoints;

        Image[] f0 = { dracImg };
        int[] a0 = { -32 };
        dracula.addAnimation(f0, a0);

        dracula.bounty = 50;
        dracula.frozen = true;
        dracula.gravityDisabled = true;
        dracula.direction = -1;

        sprites.addElement(dracula);
    }

    public short energy;

    /**
     * One full game tick, in order: player state and input, player and axe updates, horizontal
     * wrap and scroll, HUD and map, spawns, monster updates and behaviour, one removal, player and
     * axe drawing, then the banner and its timer.
     */
    public final void paint(Graphics g) {
        g.clipRect(0, 0, width, height);

        if (invulnerable > 0) { invulnerable --; }

        // The swing ends when the whip animation is replaced or reaches frame 4. velocityY is
        // zeroed throughout, so a swing in mid-air holds the player's height.
        if (attacking) {
            if (player.animIndex != 3) { attacking = false; }
            player.velocityY = 0;
            if (player.frameIndex == 4) {
                attacking = false;
                if (!player.hitBottom) { player.animIndex = 2; }
                else { player.animIndex = 0; }
            }
        }
        else if (player.hitBottom) {
            player.animIndex = 0;
            attacking = false;
            player.velocityX = 0;
        }

        // input side
        if (right && !attacking) {
            // Walking moves 2 pixels per frame; a swing in progress blocks it.
            player.velocityX = 2;
            if (player.hitBottom) { player.animIndex = 1; }
            player.direction = 1;
        }
        else if (left && !attacking) {
            player.direction = -1;
            player.velocityX = -2;
            if (player.hitBottom) { player.animIndex = 1; }
        }

        // straight jump
        if (up) {
            // A jump starts only from the ground, with an upward speed of 8 and a one-pixel lift
            // before the update.
            if (player.hitBottom) {
                straightJump = true;
                forwardJump = false;
                player.velocityY = -8;
                player.y -= 1;
                player.animIndex = 2;
                player.frameIndex = 0;
            }
        }
        else if (straightJump && player.velocityY < 0) {
            player.velocityY = 0;
        }

        // forward jump
        if (down) {
            if (player.hitBottom) {
                forwardJump = true;
                straightJump = false;
                // A forward jump also carries 2 pixels per frame in the facing direction.
                player.velocityX = 2 * player.direction;
                player.velocityY = -8;
                player.y -= 1;
                player.animIndex = 2;
                player.frameIndex = 0;
            }
        }
        else if (forwardJump && player.velocityY < 0) {
            player.velocityY = 0;
        }

        // Either a whip swing or an axe throw can start, and only when no swing is running.
        // throwAxe is set only by commandAction, which checks that no axe is in flight and that
        // axes remain.
        if( (att || throwAxe) && !attacking ) {
            player.velocityX = 0;
            if( throwAxe ) {
                throwing = true;
                axeCount --;
                throwAxe = false;

                axe.direction = player.direction;
                axe.x = player.x;
                // The axe starts at the player's position, 12 pixels down, and is thrown forward
                // at 4 and upward at 5. It lasts 24 frames.
                axe.y = player.y + 12;
                axe.velocityX = 4 * player.direction;
                axe.velocityY = -5;
                axe.flipping = true;
                axe.timed = true;
                axe.remainingTime = axe.motion = 24;
                axe.frameDuration = 4;
            }
            else {
                player.animIndex = 3;
                player.frameIndex = 0;
                attacking = true;
            }
        }

        player.update();

        if( throwing ) {
            axe.update();
            // The throw ends when the axe's time runs out; clearing timed stops this test until
            // the next throw.
            if( axe.timed && axe.remainingTime <= 0 ) {
                throwing = false;
                axe.timed = false;
            }
        }

        // wrap horizontally once scrolled past the map width
        if(map.scrollX >= map.mapWidth*16) {
            // Everything shifts left by the map width in pixels (1024 for a 64-tile map), so
            // positions relative to each other stay the same.
            map.scrollX -= map.mapWidth*16;
            for(int i=0;i<sprites.size();i++) {
                Sprite monster = (Sprite)sprites.elementAt(i);
                monster.x -= (map.mapWidth*16);
            }
            player.x -= map.mapWidth*16;
        }
        // Centres the view on the player, 16 pixels lower than the player's y.
        map.setScroll(player.x - width / 2, player.y + 16 - height / 2, bossSpawn);

        buffer.getGraphics();

        if(hudDirty) {
            // The HUD is redrawn only when hudDirty is set. The game-area clip below keeps the
            // rest of the frame's drawing off the strip.
            g.setClip(0, height - 16, width, height - 16);
            drawHud(g);
            hudDirty = false;
        }

        g.setClip(0, 0, width, height - 16);

        // The map is drawn first so that sprites and the player paint over it.
        map.paint(g);

        // spawn monsters at spawn points coming into view
        for(int si = 0; si < spawn.length; si +=2) {

            // Spawn coordinates are converted from tiles to pixels and tested against the view. A
            // point outside the view resets its spawned flag so it can fire again on return.
            if (spawn[si]*16 < map.scrollX || spawn[si]*16 >= map.scrollX + width ||
                spawn[si+1]*16 < map.scrollY || spawn[si+1]*16 >= map.scrollY + height) {
                spawned[si/2] = false;
            }
            else if (!spawnFlag[si/2] && !spawned[si/2]) {
                spawned[si/2] = true;
                // If there are already 4 sprites no monster is made, and the point won't retry
                // until it leaves and comes back into view.
                if(sprites.size() < 4) {
                    spawnFlag[si/2] = true;
                    spawnMonster(si/2, spawn[si], spawn[si + 1]);
                }
            }
        }

        for(int i = 0; i < sprites.size(); i++) {
            Sprite monster = (Sprite) sprites.elementAt(i);
            // The boss (type 9) always counts as on-screen. Any other sprite outside the view is
            // marked off-screen and skips update, drawing, hits and behaviour this frame.
            if (monster.type == 9 ||
                (monster.x >= map.scrollX &&
                monster.x < map.scrollX + width &&
                monster.y >= map.scrollY &&
                monster.y < map.scrollY + height) ) {
                monster.onScreen = true;
            }
            else {
                monster.onScreen = false;
                continue;
            }
            // While the hit-stun counter is nonzero, the sprite skips every other frame and can't be
            // hit again.
            if(monster.hitStun != 0 && (frame % 2) != 0) {
                monster.hitStun --;
            }
            else {
                monster.update();
                monster.draw(g, map.scrollX, map.scrollY);
                damagePlayer(monster);
            }

            // Whip hits start only from frame 2 of the swing. Explosions and the hand
            // are immune, so those are skipped here.
            if(attacking && monster.hitStun == 0 && player.frameIndex > 1 && !monster.immune) {
                checkWhipHit( monster );
            }
            if( throwing && monster.hitStun == 0 && !monster.immune ) {
                checkAxeHit( monster );
            }

            // Per-type behaviour runs after the sprite's own update, so changes here take effect
            // on its next update.
            switch( monster.type ) {
                case 1: { // zombie
                    monster.direction = GameTables.sign( player.x - monster.x );
                    break;
                }
                case 2: { // skeleton
                    monster.direction = GameTables.sign( player.x - monster.x );
                    // A skeleton within 48 pixels hops upward at 4 when on the ground. Every 50
                    // frames it throws a bone (only if it was in its walk animation and fewer than
                    // 5 sprites exist), shows the throw pose for that frame, and reverses its
                    // walk.
                    if(GameTables.abs(monster.x - player.x) < 48 && monster.hitBottom) { monster.velocityY = -4; }
                    if( frame % 50 == 0 ) {
                        if( monster.animIndex == 0 && sprites.size() < 5 )
                            spawnProjectile( 33, monster.x, monster.y, monster.direction, 0 );
                        monster.animIndex = 1;
                    }
                    else {
                        monster.animIndex = 0;
                    }
                    if( frame % 50 == 0 ) { monster.velocityX *= -1; }
                    break;
                }
                case 6: { // hand
                    // The hand does nothing while the player is on the side recorded at spawn.
                    if( GameTables.sign( player.x - monster.x ) == monster.motion ) { break; }
                    // Once the player has moved to the other side, the hand vanishes ten frames
                    // later. Setting health to 0 marks it as dead.
                    if( monster.jumpSpeed++ == 10 ) {
                        monster.health = 0;
                        destroySprite( monster );
                    }
                    break;
                }
                case 4: { // bat
                    // The vertical step runs -5 to +4 over ten frames, a net drift of 5 pixels up
                    // per cycle. Horizontal motion is one pixel every other frame.
                    monster.y += -5 + ( frame % 10 );
                    if( frame % 2 == 0 ) { monster.velocityX = monster.direction; }
                    else { monster.velocityX = 0; }
                    break;
                }
                case 3: { // vampire
                    // The vampire rises at 2 while jumpSpeed is 1 until it is more than 3 rows
                    // above its start row, then sinks back to that row. Its x jitters one pixel
                    // left and right on alternate frames, for no net drift.
                    monster.velocityY = -2 * monster.jumpSpeed;
                    if( monster.jumpSpeed == 1 && monster.y / 16 < monster.motion - 3 ) {
                        monster.jumpSpeed = -1;
                    }
                    else if( monster.jumpSpeed == -1 && monster.y / 16 > monster.motion ) {
                        monster.jumpSpeed = 1;
                    }
                    monster.x += -1 + (frame % 2) * 2;
                    break;
                }
                case 7: { // fishman
                    // Every 30 frames the fishman stops, shows its second pose and fires a
                    // fireball from 8 pixels in. On other frames it keeps patrolling.
                    if( frame % 30 == 0 ) {
                        spawnProjectile( 34, monster.x + 8, monster.y, monster.direction, 0 );
                        monster.animIndex = 1;
                        monster.velocityX = 0;
                        break;
                    }
                    else monster.velocityX = -monster.jumpSpeed;
                    if( monster.jumpSpeed == 1 && monster.x / 16 < monster.motion - 3 ) {
                        monster.jumpSpeed = -1;
                        monster.direction = 1;
                    }
                    else if( monster.jumpSpeed == -1 && monster.x / 16 > monster.motion ) {
                        monster.jumpSpeed = 1;
                        monster.direction = -1;
                    }
                    monster.animIndex = 0;
                    break;
                }
                case 8: { // devil
                    // The devil fires a fireball every 30 frames from 16 pixels below its top, and
                    // always faces the player.
                    if( frame % 30 == 0 ) {
                        spawnProjectile( 34, monster.x, monster.y + 16, monster.direction, 0 );
                    }
                    monster.direction = GameTables.sign( player.x - monster.x );
                    break;
                }
                case 9: { // dracula
                    // The boss stays pinned to the right edge of the view and fires every 20
                    // frames, with a vertical speed of 2.
                    monster.x = map.scrollX + width - 46 + 16;
                    if( frame % 20 == 0 ) {
                        spawnProjectile( 34, monster.x, monster.y, monster.direction, 2 );
                    }
                    break;
                }
            }
        }

        // Removes at most one sprite per frame. The break keeps the loop from going on after
        // removeElement shifts the indices.
        for(int i = 0; i < sprites.size(); i++) {
            Sprite monster = (Sprite) sprites.elementAt(i);
            // Off-screen monsters more than a screen width from the centre are removed.
            // Projectiles (spawnPoint -1) are removed as soon as they leave the view.
            if(!monster.onScreen && (GameTables.abs(map.scrollX + width / 2 - monster.x) > width || monster.spawnPoint == -1)) {
                // Frees the spawn point so it can produce a monster again.
                if(monster.spawnPoint >= 0) { spawnFlag[monster.spawnPoint] = false; }
                sprites.removeElement(monster);
                break;
            }
            if(monster.timed && monster.remainingTime <= 0) {
                sprites.removeElement(monster);
                break;
            }
        }

        // During invulnerability the player is drawn only on even frames, which makes it blink.
        if(invulnerable == 0 || (frame % 2) == 0) { player.draw(g, map.scrollX, map.scrollY); }
        if( throwing ) {
            axe.draw( g, map.scrollX, map.scrollY );
        }

        if(timer > 0) {
            // shade the background to make the text stand out
            String msg = null;
            switch( gameState ) {
                case NIGHT: {
                    msg = "THE NIGHT";
                    break;
                }
                case STAGE_CLEAR: {
                    // In its last 3 frames the STAGE_CLEAR banner reads LOADING instead.
                    if (timer > 3) { msg = "STAGE CLEAR"; break; }
                    else { msg = "LOADING..."; }
                    break;
                }
                case ALL_CLEAR: { msg = "ALL CLEAR"; break; }
                case FINAL_BATTLE: { msg = "FINAL BATTLE"; break; }
                case GAME_OVER: { msg = "GAME OVER"; break; }
                default: { msg = null; break; }
            }

            // Translucent bar across the middle of the screen behind the text.
            DirectUtils.getDirectGraphics(g).setARGBColor(0xA0A00013);
            g.fillRoundRect(0, height / 2, width, 16, 10, 10);

            // The text blinks: it shows while timer / 2 is odd, two frames on and two off.
            if(msg != null && (timer / 2) % 2 == 1) {
                DirectUtils.getDirectGraphics(g).setARGBColor(0xA0F0F0F0);
                g.drawString(msg, width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
            }

            timer --;

            // When the banner ends, gameState decides the next step: load the next stage, show the
            // ending, start night with its quotas, spawn the boss, or report game over.
            if(timer == 0) {
                if(gameState == STAGE_CLEAR) {
                    stage ++;
                    // The next stage loads inside this paint call, so the loading text is drawn
                    // first and the area is cleared to black afterwards.
                    drawLoading(g);
                    loadStage();
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, width, height);
                }
                else if( gameState == ALL_CLEAR ) { showEnding(); }
                else if( gameState == NIGHT ) {
                    startNight(0xA1000090);
                    monsterQuotas = nightQuotas;
                    for( byte mi = 1; mi < 9; mi ++ ) { monsters[mi] = monsterQuotas[mi]; }
                    hudDirty = true;
                }
                else if( gameState == FINAL_BATTLE ) { startBossFight(); }
                else if( gameState == GAME_OVER ) { stopMusic(); midlet.gameOver( false ); }
            }
        }

        frame ++;
    }

    /**
     * If loading fails, tiles keeps the previous sheet.
     */
    public final void loadTileSet(String name) {
        try { tiles = Image.createImage(name); }
        catch(IOException e) { }
    }

    /**
     * Reads a map resource into mapData in two passes: the first counts its bytes, the second
     * reopens it and fills an array of exactly that size.
     */
    public final void loadMap(String name) {
        // first pass counts the bytes, second pass reads them
        InputStream map = this.getClass().getResourceAsStream(name);
        int size = 0;
        byte[] buf = null;
        try {
            while(map.read() != -1) { size ++; }
        }
        catch(IOException e) { }
        try { map.close(); }
        catch(IOException e) { }

        map = this.getClass().getResourceAsStream(name);
        buf = new byte[size];
        mapData = buf;
        int bt;
        try {
            for(int i = 0; i < size; i ++) {
                bt = map.read();
                buf[i] = (byte) bt;
            }
        }
        catch(IOException e) { }
        try { map.close(); }
        catch(IOException e) { }
    }

    /**
     * Uses the full canvas size, not the clamped game area.
     */
    public final void drawLoading(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(100, 0, 0);
        g.drawString("LOADING...", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER );
    }

    // whip attack in progress
    public boolean  attacking;

    /**
     * The boss and any type from 9 up ignore the axe. Otherwise the axe, taken as a 16 by 16 box,
     * is compared centre to centre; the horizontal allowance is half the monster's width plus 16,
     * and the vertical allowance is half its height plus 8. For example, a monster at 100 of width
     * 16 has its centre at 108, and an axe at 80 has its centre at 88. The gap is 20, under 24, so
     * it hits. A hit destroys the monster outright, whatever its health.
     */
    public final void checkAxeHit( Sprite monster ) {
        if( monster.type >= 9 ) { return; }
        if( GameTables.abs( monster.x + monster.width / 2 - axe.x - 8  ) < monster.width / 2 + 16
            && GameTables.abs( monster.y + monster.height / 2 - axe.y - 8 ) < monster.height / 2 + 8 ) {
            destroySprite( monster );
            monster.motion = 0;
            monster.hitStun = 6;
        }
    }

    public final void checkWhipHit( Sprite monster ) {

        // The whip tip sits 40 pixels ahead of player.x in the facing direction (-10 + 4 + 46 to
        // the right, -42 + 2 to the left). It hits when within half the target's width plus 20 of
        // monster.x. Vertically, player.y + 8 must lie within 8 plus half the player's height (31
        // for height 46) of the monster's centre, or of y + 16 for the boss.
        if( ( monster.type == 9
              && GameTables.abs( ( player.direction == 1 ? player.x - 10 + 4 + 46 : player.x - 42 + 2 ) - monster.x ) < monster.width / 2 + 20
              && GameTables.abs( player.y + 16 / 2 - monster.y - 16 ) < 16 / 2 + player.height / 2 )
            || ( monster.type != 9
                 && GameTables.abs( ( player.direction == 1 ? player.x - 10 + 4 + 46 : player.x - 42 + 2 ) - monster.x ) < monster.width / 2 + 20
                 && GameTables.abs( player.y + 16 / 2 - monster.y - monster.height / 2 ) < 16 / 2 + player.height / 2 ) ) {
            // By day a hit takes 2 health, at night 1.
            monster.health -= ( time == 0 ? 2 : 1 );
            if( monster.health <= 0 ) {
                if( monster.type < 10 ) {
                    destroySprite( monster );
                }
                else {
                    monster.timed = true;
                    monster.remainingTime = 0;
                }
            }
            // Any hit, fatal or not, starts a 6-step hit stun, during which paint skips the sprite
            // on alternate frames and it can't be hit again.
            monster.hitStun = 6;
        }

    }

    /**
     * Counts the kill against the type's quota, shows an explosion, adds the bounty and marks the
     * sprite for removal. Killing the boss starts the ALL_CLEAR banner instead of the usual stage
     * check. For other types the quota is lowered before checkStageClear, so the last kill
     * triggers it.
     */
    public final void destroySprite( Sprite monster ) {
        if( monster.type > 0 && monster.type < 9 && monsters[monster.type] > 0 ) { monsters[monster.type] --; }
        spawnExplosion( monster.x, monster.y );
        if( monster.type == 9 ) {
            timer = 32;
            gameState = ALL_CLEAR;
            monster.timed = true;
            monster.remainingTime = 0;
            score += monster.bounty;
            midlet.score = score;
            hudDirty = true;
            return;
        }
        checkStageClear();

        if( monster.spawnPoint >= 0 ) { spawnFlag[monster.spawnPoint] = false; }
        monster.timed = true;
        monster.remainingTime = 0;
        score += monster.bounty;
        hudDirty = true;
    }

    public final void commandAction(Command c, Displayable s) {
        // MENU hands control to the midlet's menu.
        if( c == menuCommand ) { midlet.goMenu( true ); return; }
        if( c == axeCommand ) {
            // A throw is only requested here; paint carries it out on its next frame.
            if( throwing || axeCount <= 0 ) { return; }
            else { throwAxe = true; }
        }
    }

    public final void keyPressed(int key) {
        // Keys 1 and 3 are matched by their raw codes; every other key goes through getGameAction.
        switch (key == KEY_NUM1 || key == KEY_NUM3 ? key : getGameAction(key)) {
            case Canvas.UP: {
                up = true;
                break;
            }
            case Canvas.LEFT: {
                left = true;
                break;
            }
            case Canvas.DOWN: {
                down = true;
                break;
            }
            case Canvas.RIGHT: {
                right = true;
                break;
            }
            // Keys 1 and 3 go by their key codes: diagonal jumps, up-left and up-right.
            case KEY_NUM1: {
                left = true;
                up = true;
                break;
            }
            case KEY_NUM3: {
                right = true;
                up = true;
                break;
            }
            case Canvas.FIRE: {
                att = true;
                break;
            }
        }
    }

    public final void keyReleased(int key) {
        // Mirrors keyPressed, so releasing 1 or 3 clears both flags that key set.
        switch (key == KEY_NUM1 || key == KEY_NUM3 ? key : getGameAction(key)) {
            case Canvas.UP: {
                up = false;
                break;
            }
            case Canvas.LEFT: {
                left = false;
                break;
            }
            case Canvas.DOWN: {
                down = false;
                break;
            }
            case Canvas.RIGHT: {
                right = false;
                break;
            }
            case KEY_NUM1: {
                up = false;
                left = false;
                break;
            }
            case KEY_NUM3: {
                right = false;
                up = false;
                break;
            }
            case Canvas.FIRE: {
                att = false;
                break;
            }
        }
    }
}
