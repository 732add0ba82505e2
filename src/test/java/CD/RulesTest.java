/*
 * Checks the rules that the job tests rest on, by setting game fields on the phone thread between
 * ticks and watching what the game does next: whip damage by day and by night, kills of a kind
 * with no quota left, the one-axe limit, spawn points that found the sprite list full, and the cap
 * of eight sprites. It uses the same helpers as the job tests to start a game and to place
 * monsters.
 */
package CD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.Sprite;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends PhoneTest {

    @Test
    public void whipDoesDoubleDamageByDayAndSingleAtNight() {
        GameScreen game = newGame();
        Sprite m = awaitMonster(game);
        // With health 10 the damage reads directly: one daytime hit leaves 8, so 2 per hit.
        onPhone(() -> m.health = 10);
        // Stopping as soon as hitStun is set takes exactly one hit.
        whip(game, m, () -> m.hitStun > 0);
        assertEquals(8, m.health);
        onPhone(() -> game.time = 1);
        // The stun must end before a second hit can land; at night it takes 1, leaving 7.
        waitFor(() -> m.hitStun == 0);
        whip(game, m, () -> m.hitStun > 0);
        assertEquals(7, m.health);
    }

    @Test
    public void aKillOfAKindWithNoQuotaLeftScoresButTakesNoQuotaBelowZero() {
        GameScreen game = newGame();
        Sprite m = awaitMonster(game);
        // Another kind keeps quota 1 while the monster's own kind has none.
        int other = m.type == 1 ? 2 : 1;
        onPhone(() -> {
            java.util.Arrays.fill(game.monsters, (byte) 0);
            game.monsters[other] = 1;
        });
        whip(game, m);
        // The quota stays at 0 rather than going below, one kill stays to go, and no day-end timer
        // starts.
        assertEquals(0, game.monsters[m.type]);
        assertEquals(1, togo(game));
        assertEquals(m.bounty, game.score);
        assertEquals(0, game.timer);
        assertEquals(0, game.time);
    }

    @Test
    public void oneAxeFliesAtATimeAndNoneWithoutAxesLeft() {
        GameScreen game = newGame();
        command(game, "AXE");
        waitFor(() -> game.throwing);
        // A second AXE while one flies leaves throwAxe false.
        command(game, "AXE");
        assertFalse(game.throwAxe);
        Sprite m = awaitMonster(game);
        // Keeps the monster on the axe until the axe hits it or stops flying.
        waitFor(() -> {
            m.x = game.axe.x;
            m.y = game.axe.y - m.height / 2;
            return m.timed || !game.throwing;
        });
        assertTrue(m.timed);
        waitFor(() -> !game.throwing);
        // The blocked second press spent nothing: 4 became 3.
        assertEquals(3, game.axeCount);
        onPhone(() -> game.axeCount = 0);
        command(game, "AXE");
        assertFalse(game.throwAxe);
        int frame = game.frame;
        // With no axes, five frames pass after AXE without a throw.
        waitFor(() -> game.frame > frame + 5);
        assertFalse(game.throwing);
    }

    @Test
    public void aSpawnPointThatFoundFourSpritesSpawnsWhenItComesBackIntoView() {
        GameScreen game = newGame();
        int[] frame = new int[1];
        onPhone(() -> {
            game.sprites.removeAllElements();
            // Four explosions fill the list; the spawn flags are cleared so the points fire on the
            // next tick.
            for (int i = 0; i < 4; i++) game.spawnExplosion(game.player.x, game.player.y);
            java.util.Arrays.fill(game.spawned, false);
            java.util.Arrays.fill(game.spawnFlag, false);
            frame[0] = game.frame;
        });
        // One tick runs the points with four sprites present; the assert below shows they added
        // nothing.
        waitFor(() -> game.frame > frame[0]);
        onPhone(() -> {
            assertEquals(4, game.sprites.size());
            game.sprites.removeAllElements();
            // the points leave the view and come back
            java.util.Arrays.fill(game.spawned, false);
        });
        // With the list empty, the re-armed points now spawn a monster.
        waitFor(() -> monsterInPlay(game) != null);
    }

    @Test
    public void projectilesAndExplosionsStopAtEightSprites() {
        GameScreen game = newGame();
        onPhone(() -> {
            for (int i = 0; i < 6; i++) {
                // Twelve sprites are asked for, but the list stops at 8.
                game.spawnExplosion(game.player.x, game.player.y);
                game.spawnProjectile(34, game.player.x, game.player.y, (byte) 1, 0);
            }
            assertEquals(8, game.sprites.size());
        });
    }
}
