/*
 * Shares one game, started past the warning with seed 1, between two ordered tests. The first
 * opens record 7 and checks its header, title, mark and full text, that the game keeps running,
 * and that Close shuts the screen. The second shrinks the window until only one line fits and
 * checks that scrolling stops at both ends.
 */
package dev.zenlalor.uprising.client;

import static dev.zenlalor.uprising.Play.drawnText;
import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static dev.zenlalor.uprising.Play.translated;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import standin.Game;

/** U10: a played archive tape's record packet opens the archive screen with that record's text. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ArchiveScreenTest {
    static Game game;

    @BeforeAll
    static void start() {
        game = startPastTheWarning(1L);
        // The main hand is emptied first because play tags and uses whatever stack is held there.
        game.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.give("uprising:archive_tape", 1);
    }

    static void play(int record) {
        // The record number lives in the held stack's "Record" tag, so one tape can play any
        // record.
        game.player().getMainHandItem().getOrCreateTag().putInt("Record", record);
        game.use();
        game.tick(1);
    }

    /** The record's text lines the screen drew in the last frame (after header, title and mark). */
    static List<String> lines() {
        List<String> drawn = drawnText();
        // Drops the first three entries and the last one; with six entries drawn, it returns the
        // entries at indices 3 and 4.
        return drawn.subList(3, drawn.size() - 1);
    }

    @Test
    @Order(1)
    void aTapeShowsItsRecordUntilClosed() {
        play(7);
        assertInstanceOf(ArchiveScreen.class, game.client().screen);
        List<String> drawn = game.client().describeScreen();
        // Record 7 is titled "08", and the first entry from describeScreen is skipped.
        assertEquals(List.of(translated("yanr.lore.reader.header"),
                translated("yanr.lore.reader.title", "08"),
                translated("yanr.tape.7.mark")),
                drawn.subList(1, 4).stream().map(String::trim).toList());
        // The wrapped lines, joined with single spaces, must give back the whole record text.
        assertEquals(translated("yanr.tape.7"), String.join(" ", lines()));
        assertTrue(!game.client().m_91104_(), "the reader does not pause the game");
        game.click(translated("yanr.lore.reader.close"));
        assertNull(game.client().screen);
    }

    @Test
    @Order(2)
    void scrollingStaysWithinTheRecord() {
        // A short window shows one line of the two-line record.
        game.client().getWindow().resize(854, 278);
        play(7);
        List<String> first = lines();
        assertEquals(1, first.size());
        game.key("down");
        game.tick(1);
        List<String> second = lines();
        assertEquals(1, second.size());
        assertEquals(translated("yanr.tape.7"), first.get(0) + " " + second.get(0));
        game.key("page_down");
        game.tick(1);
        assertEquals(second, lines(), "it stops at the last line");
        // Two presses from the second line would go one past the first line, so this checks that
        // scrolling stops there.
        game.key("up");
        game.key("up");
        game.tick(1);
        assertEquals(first, lines(), "and at the first");
        // Puts the shared window back to a height of 480.
        game.client().getWindow().resize(854, 480);
    }
}
