/*
 * Checks what happens when the player logs out during a hunt and comes back, in two ordered tests
 * on one world built from seed 5. QuitMemory.waiting reports the remembered hunt, with "-" meaning
 * none, and the answer arrives a few seconds after login. The first test follows the Sewn through
 * tally, mind and the timer to the next Sewn. The second shows that a relog with no hunt remembers
 * nothing, that the quit command refuses to run when nothing is waiting, and that relogging during
 * the visitor's chase keeps the mark and restarts the wait.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.chat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.Mind;
import dev.zenlalor.uprising.content.QuitMemory;
import dev.zenlalor.uprising.content.SewnDirector;
import dev.zenlalor.uprising.content.Tally;
import standin.Game;

/** Quitting while something hunts you is remembered, and answered a few seconds after the next login. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QuitMemoryTest {
    static Game game;

    @BeforeAll
    static void start() { game = new Game(5L); }

    @Test
    @Order(1)
    void quittingTheSewnIsRemembered() {
        game.server().overworld().setDayTime(14000);
        game.act("/patch_hell sewn");
        assertTrue(SewnDirector.active(game.player()));
        game.logout();
        game.login();
        assertEquals("sewn", QuitMemory.waiting(game.player()));
        // The logout ended the hunt itself; only the memory of it survives.
        assertFalse(SewnDirector.active(game.player()), "it did not wait for the player");
        double mind = Mind.value(game.player());
        game.take();
        game.tick(99);
        assertFalse(game.take().contains(chat("patch.hell.quit.sewn")), "not before five seconds");
        // 99 ticks shows nothing and 2 more show the message, so it lands at the 100th tick (five
        // seconds at 20 a second) after login.
        game.tick(2);
        assertTrue(game.take().contains(chat("patch.hell.quit.sewn")));
        assertEquals("-", QuitMemory.waiting(game.player()));
        assertEquals(1, Tally.level(game.player()));
        assertTrue(Mind.value(game.player()) >= mind + 10.0 - 0.01);
        // 240 seconds to the next Sewn, give or take one.
        assertEquals(240, SewnDirector.secondsToNext(game.player()), 1, "the next Sewn comes soon");
    }

    @Test
    @Order(2)
    void onlyAHuntIsRemembered() {
        // Nothing hunting: nothing remembered.
        game.logout();
        game.login();
        assertEquals("-", QuitMemory.waiting(game.player()));
        game.take();
        // Both the "now" and "bogus" arguments fail while nothing is waiting.
        game.act("/patch_hell quit now");
        assertTrue(game.take().contains(chat("patch.hell.cmd.failed")));
        game.act("/patch_hell quit bogus");
        assertTrue(game.take().contains(chat("patch.hell.cmd.failed")));

        // The visitor's chase is remembered; a quick relog keeps the mark and restarts the wait.
        game.act("/patch_black_visitor chase");
        game.tick(60);
        game.logout();
        game.login();
        assertEquals("visitor", QuitMemory.waiting(game.player()));
        game.tick(60);
        game.logout();
        game.login();
        game.take();
        game.tick(60);
        // 60 plus 60 ticks since the first login would already pass 100, so the mark still waiting
        // shows that the second login restarted the wait.
        assertEquals("visitor", QuitMemory.waiting(game.player()));
        // Together with the 60 ticks above, this is 101 ticks since the last login, one past the
        // wait.
        game.tick(41);
        List<String> shown = game.take();
        assertTrue(shown.contains(chat("patch.hell.quit.visitor")), shown::toString);
    }
}
