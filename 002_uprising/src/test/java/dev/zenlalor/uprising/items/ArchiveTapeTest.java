/*
 * Drives an archive tape through one shared game and player. It checks three things: the saved
 * per-player bitmask of tapes read, the archive screen title each use opens, and the one-time
 * recovery of a thirteenth, hidden record. The two tests run in a fixed order, and the second
 * builds on the bit the first set, so running either alone or reordering them changes what it
 * sees. play writes the Record tag, uses the item and waits a tick for the screen, and title
 * builds the heading to compare against.
 */
package dev.zenlalor.uprising.items;

import static dev.zenlalor.uprising.Play.actionBar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.client.ArchiveScreen;
import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import standin.Game;

/** An archive tape records what was read, shows its record, and the full set recovers the hidden one once. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ArchiveTapeTest {
    static Game game;

    @BeforeAll
    static void start() {
        game = new Game(1L);
        // The main hand is emptied first because play tags and uses whatever the main hand holds.
        game.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.give("uprising:archive_tape", 1);
    }

    static UprisingSavedData.PlayerData data() {
        return UprisingSavedData.get(game.server()).get(game.player().getUUID());
    }

    /** Plays the held tape with the given Record tag; returns the archive screen's title. */
    static String play(int record) {
        game.player().getMainHandItem().getOrCreateTag().putInt("Record", record);
        game.use();
        game.tick(1);
        assertTrue(game.client().f_91080_ instanceof ArchiveScreen);
        return game.client().f_91080_.getTitle().getString();
    }

    /**
     * The shown number is one above the tape index and zero-padded, so index 3 appears as 04.
     */
    static String title(int shown) {
        return Component.translatable("yanr.lore.reader.title", String.format("%02d", shown)).getString();
    }

    @Test
    @Order(1)
    void readingATapeRecordsItAndShowsItsRecord() {
        // Drains earlier output so that the later take holds only the lines from these uses.
        game.take();
        assertEquals(title(4), play(3));
        // Tape index 3 sets bit 3, which gives 8.
        assertEquals(1 << 3, data().tapesRead);
        assertTrue(game.take().contains(actionBar("patch.archive.progress", 1, 12)));
        assertEquals(title(4), play(3), "a reread replays its record");
        assertEquals(1 << 3, data().tapesRead);
        assertTrue(game.take().stream().noneMatch(l -> l.startsWith("[action bar]")), "and counts nothing new");
    }

    @Test
    @Order(2)
    void twelveBitsThenOneRecovery() {
        assertEquals(title(12), play(-1), "record -1 wraps to tape 11");
        assertEquals(title(3), play(14), "record 14 wraps to tape 2");
        // Bits 2, 3 and 11 are already set by this point, so the loop plays only the nine unread
        // tapes; all twelve bits together give 4095.
        for (int i = 0; i < 12; i++) if ((data().tapesRead & (1 << i)) == 0) play(i);
        assertEquals(4095, data().tapesRead);
        assertFalse(data().archiveRecovered, "the use that sets the twelfth bit does not recover yet");
        assertEquals(title(13), play(5), "the next use shows the hidden record");
        assertTrue(data().archiveRecovered);
        var archive = game.server().getAdvancements().getAdvancement(Uprising.id("archive"));
        assertTrue(game.player().getAdvancements().getOrStartProgress(archive).isDone());
        assertEquals(title(6), play(5), "recovery happens once");
    }
}
