package dev.zenlalor.uprising.client;

import static dev.zenlalor.uprising.Play.drawnText;
import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Game;

/** U8: the survivor guide opens as a book: cover, contents with page numbers, pages turned by buttons, keys and contents links. */
class GuideScreenTest {
    static Game game;

    @Test
    void readingTheGuide() {
        game = startPastTheWarning(8L);
        game.give("uprising:survivor_guide", 1);
        game.use();
        game.tick(1);
        assertInstanceOf(GuideScreen.class, game.client().screen);
        // Cover on the left (page 1), contents on the right (page 2): chapter 1 starts on page 3.
        assertEquals(List.of("Survivor's Guide", "Notes from someone who", "lived through it.", "Read it by daylight.",
                "Keep it close at night.", "1", "Contents", "1. Finding Things", "3", "2", ">"), drawnText());
        assertEquals(List.of("< (hidden)", ">"), game.client().screen.buttons());

        game.click(">");
        game.tick(1);
        assertEquals("Finding Things", drawnText().get(0));
        game.key("pagedown");
        game.key("pagedown");
        game.tick(1);
        List<String> last = drawnText();
        assertTrue(last.containsAll(List.of("Recipes", "No recipes are known", "yet.", "5")), last::toString);
        assertEquals(List.of("<", "> (hidden)"), game.client().screen.buttons());

        // Closed and opened again, the book is where it was left.
        game.key("escape");
        assertNull(game.client().screen);
        game.use();
        game.tick(1);
        assertEquals(last, drawnText());
        game.key("pageup");
        game.key("pageup");
        game.tick(1);
        game.take();
        game.click("Finding Things");
        assertTrue(game.take().contains("[sound] play minecraft:item.book.page_turn (master) volume 0.25 pitch 1.00"));
        game.tick(1);
        assertEquals("Finding Things", drawnText().get(0));
    }
}
