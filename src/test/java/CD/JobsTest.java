package CD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.SplashCanvas;

/** One short test a job of ../shared/PROJECT.md, through the MIDlet as the phone runs it. */
public class JobsTest extends PhoneTest {

    @Test
    public void startShowsTheSplashWithStartAndExit() {
        SplashCanvas splash = waitForScreen(SplashCanvas.class);
        assertTrue(commands(splash).contains(splash.startCommand));
        assertTrue(commands(splash).contains(splash.exitCommand));
        staysCurrent(splash);
    }

    @Test
    public void newGameLoadsStageOne() {
        long threads = gameThreads();
        GameScreen game = newGame();
        staysCurrent(game);
        assertEquals(threads + 1, gameThreads());
        assertEquals(0, game.stage);
        assertEquals(64, game.map.mapWidth);
        assertEquals(38, game.map.mapHeight);
        waitFor(() -> game.player.hitBottom);
        assertEquals(112, game.player.y);
        assertEquals(30, game.energy);
        assertEquals(2, togo(game));
        assertTrue(commands(game).contains(game.menuCommand) && commands(game).contains(game.axeCommand));
    }

    @Test
    public void keysOneAndThreeJumpUpLeftAndUpRight() {
        GameScreen game = newGame();
        waitFor(() -> game.player.hitBottom);
        int x = game.player.x, y = game.player.y;
        game.keyPressed(Canvas.KEY_NUM3);
        waitFor(() -> game.player.y < y);
        waitFor(() -> game.player.x > x + 8 && game.player.y == y);
        game.keyReleased(Canvas.KEY_NUM3);
        assertFalse(game.right || game.up);
        int x3 = game.player.x;
        game.keyPressed(Canvas.KEY_NUM1);
        waitFor(() -> game.player.y < y);
        waitFor(() -> game.player.x < x3 - 8 && game.player.y == y);
        game.keyReleased(Canvas.KEY_NUM1);
        assertFalse(game.left || game.up);
    }
}
