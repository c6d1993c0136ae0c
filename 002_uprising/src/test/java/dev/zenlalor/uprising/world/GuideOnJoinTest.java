package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.chat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.Guide;
import dev.zenlalor.uprising.content.HellContent;
import standin.Game;

/** The survivor guide is handed out 40 ticks after the first join, once per player. */
class GuideOnJoinTest {
    static Game game;

    static int books() { return game.player().getInventory().countItem(HellContent.GUIDE.get()); }

    @Test
    void firstJoinGetsTheGuideOnce() {
        game = new Game(23L);
        // Leaving before the countdown ends drops it; the next login starts a fresh one.
        game.tick(Guide.DELAY - 10);
        game.logout();
        game.login();
        game.take();
        game.tick(Guide.DELAY - 1);
        assertEquals(0, books());
        assertFalse(Guide.given(game.player()));
        game.tick(1);
        assertEquals(1, books());
        assertTrue(Guide.given(game.player()));
        List<String> shown = game.take();
        assertTrue(shown.contains(chat("patch.guide.given")), shown::toString);
        // Once given, a later join gives nothing, even with the book gone.
        game.player().getInventory().clearContent();
        game.logout();
        game.login();
        game.tick(Guide.DELAY + 20);
        assertEquals(0, books());
    }
}
