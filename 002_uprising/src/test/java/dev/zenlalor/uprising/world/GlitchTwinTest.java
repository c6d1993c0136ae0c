/*
 * Follows the glitch twin through two ordered tests on one Game. The first test covers its join,
 * its spoken replies, its timed leave and its joke. The second covers the deal that ends a black
 * visitor chase. Both work through run, which drops earlier lines, acts one line, ticks and
 * returns only what appeared meanwhile. listed reads the client's tab list for the twin's id, and
 * twinSays looks for chat lines under the twin's name. The first test stops the hunt it starts, so
 * the second begins with its own chase.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.translated;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.BlackVisitorDirector;
import dev.zenlalor.uprising.content.GlitchDirector;
import dev.zenlalor.uprising.content.Tally;
import dev.zenlalor.uprising.content.TwinDeal;
import dev.zenlalor.uprising.content.TwinPresence;
import standin.Game;

/** The glitch twin joins the tab list, talks back, tells its joke and offers its deal, then leaves. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GlitchTwinTest {
    static Game game;
    /**
     * The twin's name, derived from the player name and UUID, is used to match every chat line the
     * twin speaks.
     */
    static String twin;

    @BeforeAll
    static void start() {
        game = new Game(5L);
        twin = GlitchDirector.twin("Player", game.player().getUUID());
    }

    /**
     * The first take discards leftovers so that the returned list holds only what this line and
     * these ticks produced; with 0 ticks it holds only the immediate reply.
     */
    static List<String> run(String line, int ticks) {
        game.take();
        game.act(line);
        game.tick(ticks);
        return game.take();
    }

    /**
     * A non-null player info entry for the twin's id means the client's tab list shows it.
     */
    static boolean listed() { return game.client().getConnection().getPlayerInfo(TwinPresence.id(game.player())) != null; }

    static boolean twinSays(List<String> lines) { return lines.stream().anyMatch(l -> l.startsWith("[chat] <" + twin + "> ")); }

    @Test
    @Order(1)
    void theTwinJoinsTalksAndLeaves() {
        // For the player named Player with this world's UUID, the derived name comes out as
        // Playar.
        assertEquals("Playar", twin);
        List<String> shown = run("/patch_twin start", 40);
        assertTrue(shown.contains(chat("multiplayer.player.joined", twin)), shown::toString);
        assertTrue(game.server().isPublished(), "the world is opened to LAN for it");
        assertTrue(listed(), "it is in the tab list");
        shown = run("tick", 200);
        assertTrue(twinSays(shown), "it speaks once joined: " + shown);

        // Spoken to, it answers instead of the player's line going out.
        shown = run("say who are you", 60);
        assertFalse(shown.contains("[chat] <Player> who are you"), shown::toString);
        assertTrue(twinSays(shown), shown::toString);

        // A minute after the last word it leaves and is gone from the tab list.
        shown = run("tick", 1220);
        assertTrue(shown.contains(chat("multiplayer.player.left", twin)), shown::toString);
        assertFalse(listed());

        // The joke: answered with a refusal it tells it anyway, and something starts coming.
        shown = run("/patch_twin joke", 400);
        assertTrue(shown.contains("[chat] <" + twin + "> " + translated("patch.twin.joke.question")), shown::toString);
        // One tick is enough for the refusal to be answered with the punchline.
        shown = run("say no", 1);
        assertTrue(shown.contains("[chat] <" + twin + "> " + translated("patch.twin.joke.punch")), shown::toString);
        assertEquals(1, Tally.level(game.player()));
        assertTrue(BlackVisitorDirector.hunted(game.player()));
        // Stopping the hunt and waiting 100 ticks leaves the second test to begin from a stopped
        // state.
        game.act("/patch_black_visitor stop");
        game.tick(100);
    }

    @Test
    @Order(2)
    void theDealEndsAChaseAtAPrice() {
        game.act("/patch_black_visitor chase");
        game.tick(60);
        assertTrue(BlackVisitorDirector.chasing(game.player()));
        // Captured before the deal, so the cost can be checked as at least 2 tally levels on top
        // of it.
        int before = Tally.level(game.player());
        List<String> shown = run("/patch_hell deal", 1);
        assertTrue(shown.contains("[chat] <" + twin + "> " + translated("patch.hell.deal.offer")), shown::toString);
        assertTrue(TwinDeal.pending(game.player()));
        // A second offer while one is pending must be refused with the failure chat.
        assertTrue(run("/patch_hell deal", 0).contains(chat("patch.hell.cmd.failed")), "one offer at a time");

        // Anything but yes or no passes through as chat.
        shown = run("say maybe", 1);
        assertTrue(shown.contains("[chat] <Player> maybe"), shown::toString);
        shown = run("say yes", 200);
        assertFalse(BlackVisitorDirector.chasing(game.player()), "the chase is over");
        assertTrue(Tally.level(game.player()) >= before + 2, "a yes always costs tally");
        assertTrue(shown.contains(chat("multiplayer.player.left", twin)), shown::toString);
        assertFalse(TwinDeal.pending(game.player()));
        assertNull(game.client().getConnection().getPlayerInfo(TwinPresence.id(game.player())));

        // Without a chase a yes comes too late; a no is taken politely.
        run("/patch_hell deal", 1);
        shown = run("say yes", 1);
        assertTrue(shown.contains("[chat] <" + twin + "> " + translated("patch.hell.deal.late")), shown::toString);
        // 200 ticks pass before the next offer, letting the previous exchange finish.
        game.tick(200);
        run("/patch_hell deal", 1);
        shown = run("say no", 1);
        assertTrue(shown.contains("[chat] <" + twin + "> " + translated("patch.hell.deal.no")), shown::toString);
    }
}
