package CD;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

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

/**
 * Starts the MIDlet in MicroEmulator's headless phone, in this JVM, and drives it as a player does:
 * commands on the screen that shows them, list items, keys, and the game left to tick.
 */
public abstract class PhoneTest {
    protected CastleZombies midlet;

    @Before
    public void startMidlet() {
        Headless.main(new String[] {"--appclassloader", "system", "--quiet", "CD.CastleZombies"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof CastleZombies);
        midlet = (CastleZombies) MIDletBridge.getCurrentMIDlet();
    }

    protected Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            try { Thread.sleep(10); } catch (InterruptedException e) { fail("interrupted"); }
        }
    }

    /** Waits for a screen of the given class to be current, and returns it. */
    protected <T extends Displayable> T waitForScreen(Class<T> type) {
        waitFor(() -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Asserts that the screen stays current while the phone goes on: nothing switches again. */
    protected void staysCurrent(Displayable screen) {
        try { Thread.sleep(300); } catch (InterruptedException e) { fail("interrupted"); }
        assertSame(screen, current());
    }

    /** The game screens whose worker threads run. */
    protected static long gameThreads() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().equals(GameScreen.class.getName()) && f.getMethodName().equals("run"))).count();
    }

    /** The HUD's TOGO count: the quotas of the eight monster kinds still open. */
    protected static int togo(GameScreen game) {
        int left = 0;
        for (int kind = 1; kind < 9; kind++) left += Math.max(0, game.monsters[kind]);
        return left;
    }

    protected boolean exited() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** The commands that the screen shows. */
    @SuppressWarnings("unchecked")
    protected static Vector<Command> commands(Displayable screen) {
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector<Command>) m.invoke(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Fires the screen's own command with this label. */
    protected static void command(Displayable screen, String label) {
        for (Command c : commands(screen)) {
            if (c.getLabel().equals(label)) {
                ((CommandListener) screen).commandAction(c, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    /** Selects the menu's item with this label. */
    protected static void select(List list, String item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                ((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        fail("no item " + item);
    }

    /** From the splash screen: START, NEW GAME, and the game screen once stage 1 is loaded. */
    protected GameScreen newGame() {
        command(waitForScreen(SplashCanvas.class), "START");
        select(waitForScreen(MainMenu.class), "NEW GAME");
        GameScreen game = waitForScreen(GameScreen.class);
        waitFor(() -> game.frame > 2);
        assertTrue(game.sprites != null);
        return game;
    }
}
