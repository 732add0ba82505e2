/*
 * Plays the game through the MIDlet in the headless phone, one test for each job a player can do:
 * the splash commands, the menu and its toggles, the text pages, new game, combat, day and night,
 * stage clear, the boss and ending, game over, resume and the diagonal jump keys. Each test begins
 * at the splash screen that the inherited @Before brings up. It moves between screens only by
 * firing commands or selecting list items, then waiting for the next screen to be current. Game
 * fields are read, and sometimes set, on the phone's event thread between two ticks, so the game
 * loop never sees a half-made change.
 */
package CD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.EndingForm;
import unnamed.GameOverCanvas;
import unnamed.GameScreen;
import unnamed.MainMenu;
import unnamed.SplashCanvas;
import unnamed.Sprite;
import unnamed.TextForm;
import unnamed.ThanksCanvas;

/** One short test a job of the game, through the MIDlet as the phone runs it. */
public class JobsTest extends PhoneTest {

    @Test
    public void startShowsTheSplashWithStartAndExit() {
        SplashCanvas splash = waitForScreen(SplashCanvas.class);
        // commands reads the screen's command Vector by reflection, and contains compares with
        // equals, so the splash must show these exact Command objects.
        assertTrue(commands(splash).contains(splash.startCommand));
        assertTrue(commands(splash).contains(splash.exitCommand));
        // staysCurrent waits 300 ms and checks that the splash was not replaced, so the splash
        // only moves on through its commands.
        staysCurrent(splash);
    }

    @Test
    public void splashExitEndsTheMidletAndStartOpensTheMenu() {
        command(waitForScreen(SplashCanvas.class), "EXIT");
        // waitForExit polls until MIDletBridge reports a MIDlet other than the one in the midlet
        // field.
        waitForExit();

        // The MIDlet from @Before has ended, so a new one is started by hand; startMidlet waits
        // for an instance different from the old midlet field.
        startMidlet();
        command(waitForScreen(SplashCanvas.class), "START");
        MainMenu menu = waitForScreen(MainMenu.class);
        // A fresh menu, with no game running, starts with NEW GAME and shows both toggles on.
        String[] items = {"NEW GAME", "SOUND: ON", "VIBRA: ON", "STORY", "HELP", "ABOUT", "EXIT"};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) assertEquals(items[i], menu.getString(i));
        assertEquals("EXIT", menu.backCommand.getLabel());
    }

    /** Selects the item and returns the menu that the loading screen builds anew. */
    private MainMenu toggle(MainMenu menu, String item) {
        select(menu, item);
        // Each selection passes through a loading screen that builds a new MainMenu, so the
        // identity check waits for the replacement rather than returning the old list.
        waitFor(() -> current() instanceof MainMenu && current() != menu);
        MainMenu rebuilt = (MainMenu) current();
        staysCurrent(rebuilt);
        return rebuilt;
    }

    @Test
    public void soundAndVibraFlipTheirLabelsAndSoundOffStopsTheMusic() {
        // A game is started first so that the sound toggle can be seen stopping its music.
        GameScreen game = newGame();
        assertTrue(game.bgm != null);
        command(game, "MENU");
        MainMenu menu = toggle(waitForScreen(MainMenu.class), "SOUND: ON");
        assertEquals("SOUND: OFF", menu.getString(1));
        assertFalse(midlet.soundOn);
        // Turning sound off also clears the running game's bgm field, not only the flag.
        assertNull(game.bgm);
        // With a game in progress the first item reads RESUME, and it still does in each rebuilt
        // menu.
        assertEquals("RESUME", menu.getString(0));
        // Each toggle returns the new menu, and the next selection must use it because the old
        // list is no longer current.
        menu = toggle(menu, "SOUND: OFF");
        assertEquals("SOUND: ON", menu.getString(1));
        assertTrue(midlet.soundOn);
        menu = toggle(menu, "VIBRA: ON");
        assertEquals("VIBRA: OFF", menu.getString(2));
        assertFalse(midlet.vibraOn);
        menu = toggle(menu, "VIBRA: OFF");
        assertEquals("VIBRA: ON", menu.getString(2));
        assertTrue(midlet.vibraOn);
    }

    @Test
    public void storyHelpAndAboutShowTheirPagesAndOkReturns() {
        command(waitForScreen(SplashCanvas.class), "START");
        // Each page returns to a freshly built menu, so the loop waits for a menu other than the
        // one it selected from before reading item 0.
        for (String page : new String[] {"STORY", "HELP", "ABOUT"}) {
            MainMenu menu = waitForScreen(MainMenu.class);
            select(menu, page);
            TextForm text = waitForScreen(TextForm.class);
            assertEquals(page + ":", text.getTitle());
            command(text, "OK");
            waitFor(() -> current() instanceof MainMenu && current() != menu);
            assertEquals("NEW GAME", ((List) current()).getString(0));
        }
        // Starts from the menu left current by the last page.
        GameScreen game = newGameFromMenu();
        command(game, "MENU");
        select(waitForScreen(MainMenu.class), "HELP");
        command(waitForScreen(TextForm.class), "OK");
        // A page opened from the in-game menu returns to a menu that still offers RESUME, so the
        // game is kept.
        assertEquals("RESUME", waitForScreen(MainMenu.class).getString(0));
    }

    @Test
    public void menuExitAndBackEndAFreshMenuAndLeaveAGameForTheSplash() {
        command(waitForScreen(SplashCanvas.class), "START");
        // On a fresh menu both the EXIT item and, after a restart, the EXIT back command end the
        // MIDlet.
        select(waitForScreen(MainMenu.class), "EXIT");
        waitForExit();

        startMidlet();
        command(waitForScreen(SplashCanvas.class), "START");
        command(waitForScreen(MainMenu.class), "EXIT");
        waitForExit();

        startMidlet();
        GameScreen game = newGame();
        command(game, "MENU");
        select(waitForScreen(MainMenu.class), "EXIT");
        // With a game in progress EXIT instead returns to the splash, stops the music and leaves
        // the MIDlet running.
        waitForScreen(SplashCanvas.class);
        assertNull(game.bgm);
        assertFalse(exited());

        // current() is the splash just waited for; this second game covers the EXIT back command.
        command(current(), "START");
        game = newGameFromMenu();
        command(game, "MENU");
        command(waitForScreen(MainMenu.class), "EXIT");
        waitForScreen(SplashCanvas.class);
        assertNull(game.bgm);
        assertFalse(exited());
    }

    @Test
    public void newGameLoadsStageOne() {
        // gameThreads counts threads with GameScreen.run on their stack; the count taken before
        // lets the test expect exactly one new worker.
        long threads = gameThreads();
        GameScreen game = newGame();
        staysCurrent(game);
        assertEquals(threads + 1, gameThreads());
        assertEquals(0, game.stage);
        assertEquals(64, game.map.mapWidth);
        assertEquals(38, game.map.mapHeight);
        // The player is placed in the air; once hitBottom is set it stands at y 112.
        waitFor(() -> game.player.hitBottom);
        assertEquals(112, game.player.y);
        assertEquals(30, game.energy);
        // togo adds the positive quotas of kinds 1 to 8; stage one by day has 2 to go.
        assertEquals(2, togo(game));
        assertEquals(0, game.time);
        assertTrue(game.bgm != null);
        assertTrue(commands(game).contains(game.menuCommand) && commands(game).contains(game.axeCommand));
    }

    @Test
    public void playWhipKillsAndAxeFliesAndContactHurts() {
        GameScreen game = newGame();
        Sprite m = awaitMonster(game);
        int quota = game.monsters[m.type], togo = togo(game);
        // whip holds FIRE and keeps the monster 40 px in front of the player until it is timed
        // with no time left, which is how a kill shows.
        whip(game, m);
        assertEquals(quota - 1, game.monsters[m.type]);
        assertEquals(togo - 1, togo(game));
        // Score starts at 0, so after one kill it equals that monster's bounty.
        assertEquals(m.bounty, game.score);
        assertTrue(m.bounty > 0);

        Sprite next = awaitMonster(game);
        // Waits for the player to stand with no invulnerability left from earlier, so the next
        // touch costs energy.
        waitFor(() -> game.player.hitBottom && game.invulnerable == 0);
        int x = game.player.x;
        // touch pins the monster on the player each tick until energy drops below its full 30.
        touch(game, next, () -> game.energy < 30);
        assertEquals(29, game.energy);
        assertTrue(game.invulnerable > 0);
        waitFor(() -> game.player.x != x);
        // The hit knocks the player back towards smaller x.
        assertTrue(game.player.x < x);
        // Contact goes on while the invulnerable counter runs down to 2 or less, and energy stays
        // 29, so contact costs nothing meanwhile.
        touch(game, next, () -> game.invulnerable <= 2);
        assertEquals(29, game.energy);
        touch(game, next, () -> game.energy < 29);

        command(game, "AXE");
        waitFor(() -> game.throwing);
        // A new game starts with 4 axes, so one throw leaves 3.
        assertEquals(3, game.axeCount);
    }

    @Test
    public void nightFollowsTheDaysLastKill() {
        GameScreen game = newGame();
        // One pixel of tile 1 is sampled before and after, to show that night recolours the tiles
        // in place.
        Image tile = game.map.tiles[1];
        int[] before = new int[1];
        tile.getRGB(before, 0, 1, 0, 0, 1, 1);
        Object dayMusic = game.bgm;
        // lastKill leaves quota 1 only for the chosen monster's kind and whips it, so this kill
        // ends the day's quota.
        lastKill(game);
        assertEquals(0, game.gameState);
        // The state stays 0 while a timer counts down before the day turns to night.
        assertTrue(game.timer > 0);
        waitFor(() -> game.time == 1);
        assertEquals(6, togo(game));
        // Night swaps in the night quota array itself, here 6 to go, and new music.
        assertSame(game.nightQuotas, game.monsterQuotas);
        assertNotSame(dayMusic, game.bgm);
        int[] after = new int[1];
        tile.getRGB(after, 0, 1, 0, 0, 1, 1);
        assertTrue(after[0] != before[0] && (after[0] & 0xFFFFFF) != 0x000090);
    }

    @Test
    public void stageClearFollowsTheNightsLastKillAndResetsEnergyAndAxes() {
        GameScreen game = newGame();
        Object music = game.bgm;
        // The fields are set together on the phone thread, so the game sees night, low energy and
        // no axes in the same tick.
        onPhone(() -> {
            game.time = 1;
            game.energy = 10;
            game.axeCount = 0;
        });
        // A last kill at night clears the stage, shown by gameState 1.
        lastKill(game);
        assertEquals(1, game.gameState);
        // The next stage then loads: stage 1 has a 64 by 20 map, starts by day with 4 to go and
        // new music.
        waitFor(() -> game.stage == 1);
        assertEquals(64, game.map.mapWidth);
        assertEquals(20, game.map.mapHeight);
        assertEquals(0, game.time);
        assertEquals(0, game.gameState);
        assertEquals(4, togo(game));
        assertNotSame(music, game.bgm);
        // Clearing refills energy to 30 and axes to 4, undoing the 10 and 0 set above.
        assertEquals(30, game.energy);
        assertEquals(4, game.axeCount);
    }

    @Test
    public void finalBattleAndEnding() {
        GameScreen game = newGame();
        // Night of stage 2, so one last kill clears into stage 3.
        onPhone(() -> {
            game.time = 1;
            game.stage = 2;
        });
        lastKill(game);
        // Waits until stage 3 is loaded and its sprite list is empty before the next lastKill arms
        // its spawns.
        waitFor(() -> game.stage == 3 && game.sprites.isEmpty());
        assertEquals(80, game.map.mapWidth);
        lastKill(game);
        // Clearing stage 3 sets gameState 3, and the type 9 boss appears once bossSpawn is set.
        assertEquals(3, game.gameState);
        waitFor(() -> game.bossSpawn);
        Sprite dracula = null;
        for (Object o : game.sprites.toArray()) if (((Sprite) o).type == 9) dracula = (Sprite) o;
        // For type 9 whip holds the boss 8 px above the player's y instead of centring it by its
        // height.
        whip(game, dracula);
        // The boss's death sets gameState 2 and leads through the ending form and thanks screen to
        // a won GAME OVER.
        assertEquals(2, game.gameState);
        EndingForm ending = waitForScreen(EndingForm.class);
        assertEquals(ending, midlet.ending);
        command(ending, "OK");
        command(waitForScreen(ThanksCanvas.class), "OK");
        GameOverCanvas over = waitForScreen(GameOverCanvas.class);
        assertTrue(over.won);
        assertEquals(game.score, midlet.score);
        assertTrue(game.score >= 50);
        command(over, "END");
        waitForExit();
    }

    /**
     * Lets a monster touch the player at energy 1, and on until the GAME OVER screen; returns the
     * number of vibra lines that the phone printed meanwhile.
     */
    private int vibraAtGameOver(GameScreen game) {
        // Vibration shows as printed VIBRA lines, so System.out is captured here and restored in
        // finally even when an assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Sprite m = awaitMonster(game);
            onPhone(() -> game.energy = 1);
            touch(game, m, () -> {
                // Checked each tick: once energy is 0 the state must be 4, until the GAME OVER
                // screen is current.
                if (game.energy == 0) assertEquals(4, game.gameState);
                return current() instanceof GameOverCanvas;
            });
        } finally {
            System.setOut(out);
        }
        // The limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences; one
        // line "VIBRA: ..." splits into 2 pieces and gives 1.
        return printed.toString().split("VIBRA", -1).length - 1;
    }

    @Test
    public void gameOverAtEnergyZeroBuzzesOnlyWithVibraOn() {
        GameScreen game = newGame();
        // A known score lets the test see it handed to the MIDlet at game over.
        onPhone(() -> game.score = 40);
        assertEquals(1, vibraAtGameOver(game));
        GameOverCanvas over = waitForScreen(GameOverCanvas.class);
        assertFalse(over.won);
        assertEquals(40, midlet.score);
        assertNull(game.bgm);
        command(over, "END");
        waitForExit();

        startMidlet();
        // The flag is set on the new MIDlet before its game starts, so this game over must print
        // nothing.
        midlet.vibraOn = false;
        assertEquals(0, vibraAtGameOver(newGame()));
    }

    @Test
    public void inGameMenuResumesTheSameGame() {
        GameScreen game = newGame();
        command(game, "MENU");
        MainMenu menu = waitForScreen(MainMenu.class);
        assertEquals("RESUME", menu.getString(0));
        // The frame count before resuming; frames passing it by more than 2 show that the same
        // loop goes on.
        int frame = game.frame;
        select(menu, "RESUME");
        assertSame(game, waitForScreen(GameScreen.class));
        waitFor(() -> game.frame > frame + 2);
    }

    @Test
    public void helloFormsFirstExitEndsTheMidlet() {
        // The form and its exit command are fetched through the MIDlet's getters and fired
        // directly, not through the current screen.
        Form hello = midlet.get_helloForm();
        midlet.commandAction(midlet.get_exitCommand(), hello);
        waitForExit();
    }

    @Test
    public void keysOneAndThreeJumpUpLeftAndUpRight() {
        GameScreen game = newGame();
        waitFor(() -> game.player.hitBottom);
        int x = game.player.x, y = game.player.y;
        // KEY_NUM3 first lifts the player, then lands it more than 8 px to the right at the
        // starting y.
        press(game, Canvas.KEY_NUM3);
        waitFor(() -> game.player.y < y);
        waitFor(() -> game.player.x > x + 8 && game.player.y == y);
        release(game, Canvas.KEY_NUM3);
        // Releasing the key clears both flags it set.
        assertFalse(game.right || game.up);
        int x3 = game.player.x;
        // The second jump is measured from where the first one landed.
        press(game, Canvas.KEY_NUM1);
        waitFor(() -> game.player.y < y);
        waitFor(() -> game.player.x < x3 - 8 && game.player.y == y);
        release(game, Canvas.KEY_NUM1);
        assertFalse(game.left || game.up);
    }
}
