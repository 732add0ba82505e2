package CD;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameScreen;
import unnamed.MainMenu;
import unnamed.SplashCanvas;
import unnamed.Sprite;

/**
 * Starts the MIDlet in MicroEmulator's headless phone, in this JVM, and drives it as a player does:
 * commands on the screen that shows them, list items and keys, each on the phone's event thread,
 * between two ticks of the game, as the phone delivers them.
 */
public abstract class PhoneTest {
    protected CastleZombies midlet;

    @Before
    public void startMidlet() {
        // The system class loader lets the MIDlet's classes be the ones this test uses, so the
        // casts and field reads hold.
        Headless.main(new String[] {"--appclassloader", "system", "--quiet", "CD.CastleZombies"});
        long deadline = System.currentTimeMillis() + 10000;
        // The wait is also for an instance other than the previous midlet, so a second call does
        // not pick up the one that exited.
        while (!(MIDletBridge.getCurrentMIDlet() instanceof CastleZombies) || MIDletBridge.getCurrentMIDlet() == midlet) {
            if (System.currentTimeMillis() > deadline) fail("the MIDlet did not start");
            Thread.yield();
        }
        midlet = (CastleZombies) MIDletBridge.getCurrentMIDlet();
    }

    /** Runs the action on the phone's event thread and waits for it. */
    protected void onPhone(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] thrown = {null};
        // callSerially runs the action on the event thread, between events and game ticks.
        Display.getDisplay(midlet).callSerially(() -> {
            // Anything thrown is caught so the latch always counts down. It is then rethrown on
            // the test thread, so a failed assert inside an action fails the test.
            try { action.run(); } catch (Throwable t) { thrown[0] = t; } finally { done.countDown(); }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) fail("the phone did not run the action");
        } catch (InterruptedException e) {
            fail("interrupted");
        }
        if (thrown[0] instanceof RuntimeException) throw (RuntimeException) thrown[0];
        // A failed assert throws AssertionError, which is an Error.
        if (thrown[0] != null) throw (Error) thrown[0];
    }

    /** Waits, with a deadline, until the condition holds on the phone between two ticks. */
    protected void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        boolean[] holds = {false};
        while (true) {
            // The condition is read on the phone thread, so it sees a state that no tick is
            // halfway through.
            onPhone(() -> holds[0] = condition.getAsBoolean());
            if (holds[0]) return;
            if (System.currentTimeMillis() > deadline) fail("timed out");
            try { Thread.sleep(10); } catch (InterruptedException e) { fail("interrupted"); }
        }
    }

    protected Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits for a screen of the given class to be current, and returns it. */
    protected <T extends Displayable> T waitForScreen(Class<T> type) {
        waitFor(() -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Asserts that the screen stays current while the phone goes on: nothing switches again. */
    protected void staysCurrent(Displayable screen) {
        // 300 ms leaves time for any pending screen switch to happen.
        try { Thread.sleep(300); } catch (InterruptedException e) { fail("interrupted"); }
        assertSame(screen, current());
    }

    /** The game screens whose worker threads run. */
    protected static long gameThreads() {
        // This counts live threads that have GameScreen.run on their stack.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().equals(GameScreen.class.getName()) && f.getMethodName().equals("run"))).count();
    }

    protected boolean exited() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    protected void waitForExit() {
        long deadline = System.currentTimeMillis() + 10000;
        while (!exited()) {
            if (System.currentTimeMillis() > deadline) fail("the MIDlet did not exit");
            Thread.yield();
        }
    }

    /** The commands that the screen shows. */
    @SuppressWarnings("unchecked")
    protected static Vector<Command> commands(Displayable screen) {
        try {
            // getCommands is not public, hence the reflection and setAccessible.
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector<Command>) m.invoke(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Fires the screen's own command with this label. */
    protected void command(Displayable screen, String label) {
        for (Command c : commands(screen)) {
            if (c.getLabel().equals(label)) {
                // The screen must be its own CommandListener, or the cast fails.
                onPhone(() -> ((CommandListener) screen).commandAction(c, screen));
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    /** Selects the menu's item with this label. */
    protected void select(List list, String item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                // This fires SELECT_COMMAND the way an implicit list does after a selection.
                onPhone(() -> ((CommandListener) list).commandAction(List.SELECT_COMMAND, list));
                return;
            }
        }
        fail("no item " + item);
    }

    protected void press(GameScreen game, int keyCode) {
        onPhone(() -> game.keyPressed(keyCode));
    }

    protected void release(GameScreen game, int keyCode) {
        onPhone(() -> game.keyReleased(keyCode));
    }

    /** From the splash screen: START, NEW GAME, and the game screen once stage 1 is loaded. */
    protected GameScreen newGame() {
        command(waitForScreen(SplashCanvas.class), "START");
        return newGameFromMenu();
    }

    protected GameScreen newGameFromMenu() {
        select(waitForScreen(MainMenu.class), "NEW GAME");
        GameScreen game = waitForScreen(GameScreen.class);
        // More than two frames means the game loop has ticked after loading.
        waitFor(() -> game.frame > 2);
        return game;
    }

    /** The HUD's TOGO count: the quotas of the eight monster kinds still open. */
    protected static int togo(GameScreen game) {
        int left = 0;
        // Only kinds 1 to 8 count, and negative quotas count as zero. For example, quotas 2, -1
        // and 0 give 2.
        for (int kind = 1; kind < 9; kind++) left += Math.max(0, game.monsters[kind]);
        return left;
    }

    /** The first monster on the map that the whip can kill and whose kind still has a quota. */
    protected static Sprite monsterInPlay(GameScreen game) {
        for (Object o : game.sprites.toArray()) {
            Sprite m = (Sprite) o;
            // Timed sprites are skipped, because whip() treats a timed sprite as one being killed.
            if (m.type > 0 && m.type < 9 && !m.immune && !m.timed && game.monsters[m.type] > 0) return m;
        }
        return null;
    }

    /** Waits for a monster in play, re-arming the spawn points in view until the game spawns one. */
    protected Sprite awaitMonster(GameScreen game) {
        Sprite[] found = {null};
        waitFor(() -> {
            found[0] = monsterInPlay(game);
            if (found[0] == null) {
                // Clearing both arrays re-arms every spawn point. The clearing runs on the phone
                // thread between ticks.
                Arrays.fill(game.spawned, false);
                Arrays.fill(game.spawnFlag, false);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Holds FIRE with the monster kept in the whip's reach until the whip has killed it. */
    protected void whip(GameScreen game, Sprite m) {
        whip(game, m, () -> m.timed && m.remainingTime <= 0);
    }

    /** Holds FIRE with the monster kept in the whip's reach until the condition holds. */
    protected void whip(GameScreen game, Sprite m, BooleanSupplier until) {
        int fire = game.getKeyCode(Canvas.FIRE);
        press(game, fire);
        waitFor(() -> {
            // Each poll puts the monster 40 pixels ahead in the facing direction. For a player at
            // y 112 and a monster of height 16, m.y is 112 + 8 - 8 = 112.
            m.x = game.player.x + 40 * game.player.direction;
            m.y = game.player.y + 8 - (m.type == 9 ? 16 : m.height / 2);
            return until.getAsBoolean();
        });
        release(game, fire);
    }

    /** Keeps the monster on the player until the condition holds. */
    protected void touch(GameScreen game, Sprite m, BooleanSupplier until) {
        waitFor(() -> {
            m.x = game.player.x;
            m.y = game.player.y;
            return until.getAsBoolean();
        });
    }

    /** Leaves one monster's quota open, and kills that monster: the last kill of the quota. */
    protected void lastKill(GameScreen game) {
        // With every kind at quota 1, any monster that spawns counts as in play.
        onPhone(() -> Arrays.fill(game.monsters, 1, 9, (byte) 1));
        Sprite m = awaitMonster(game);
        onPhone(() -> {
            // Then only that monster's kind keeps a quota of 1, so killing it is the last kill.
            Arrays.fill(game.monsters, (byte) 0);
            game.monsters[m.type] = 1;
        });
        whip(game, m);
    }
}
