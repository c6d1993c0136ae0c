/*
 * Checks which reader the client opens for a held book. The paint memory book taken from the paint
 * archive's chest opens PaintBookScreen without pausing the game, while a plain written book, or
 * the same book back in the overworld, opens the vanilla BookViewScreen, which pauses. Both tests
 * share one game and the book stack, so the second depends on the first having stored it.
 */
package dev.zenlalor.uprising.client;

import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static dev.zenlalor.uprising.Play.translated;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import standin.Game;

/** U11: in the paint archive the paint memory book opens in the paint book reader, which lets the game run on. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PaintBookScreenTest {
    static Game game;
    /**
     * Set by the first test from chest slot 13 and used again by the second; it stays null if the
     * first test fails before taking it.
     */
    static ItemStack book;

    @BeforeAll
    static void start() {
        game = startPastTheWarning(1L);
    }

    /**
     * Uses the item in hand and gives the opened screen one tick; a use that opens no screen makes
     * the getClass call throw.
     */
    static Class<?> read() {
        game.use();
        game.tick(1);
        return game.client().screen.getClass();
    }

    @Test
    @Order(1)
    void theArchiveBookOpensInThePaintReader() {
        game.act("/patch_paint archive");
        game.tick(1);
        // The book lies in the archive room's chest; the player opens it and takes the book out.
        BlockPos at = game.level().blockEntities().stream().filter(ChestBlockEntity.class::isInstance).findFirst().orElseThrow().getBlockPos();
        game.useOn(at);
        assertTrue(game.client().describeScreen().contains("  slot 13: 1 " + translated("patch.paint.book.title")));
        book = game.takeSlot(13);
        // Escape closes the chest so the next use opens the book, not the container.
        game.key("escape");

        assertEquals(PaintBookScreen.class, read());
        assertFalse(game.client().m_91104_(), "reading does not pause the game");
        game.frame();
        List<String> page = game.client().describeScreen();
        // Page 1 of 5: the paint book's page count.
        assertTrue(page.contains("  " + translated("book.pageIndicator", 1, 5)), page::toString);
        game.click(">");
        game.frame();
        assertTrue(game.client().describeScreen().contains("  " + translated("book.pageIndicator", 2, 5)));
        var scenes = UprisingSavedData.get(game.server()).get(game.player().getUUID()).scenes;
        // paintRead is set on the first read; after 20 more ticks it is unchanged, so it is
        // written only once.
        int readAt = scenes.getInt("paintRead");
        assertTrue(readAt >= 0, "the first read is recorded");
        game.tick(20);
        assertEquals(readAt, scenes.getInt("paintRead"), "only the first");
        game.click(translated("gui.done"));
    }

    @Test
    @Order(2)
    void otherBooksAndPlacesKeepThePlainReader() {
        ItemStack plain = new ItemStack(Items.WRITTEN_BOOK);
        plain.getOrCreateTag().putString("title", "Notes");
        game.player().setItemInHand(InteractionHand.MAIN_HAND, plain);
        // The stack carries a title tag but not the paint memory tag.
        assertEquals(BookViewScreen.class, read(), "a book without the paint memory tag");
        assertTrue(game.client().m_91104_(), "the plain reader pauses");
        game.client().setScreen(null);

        game.tp(0, 64, 0, "minecraft:overworld");
        game.player().setItemInHand(InteractionHand.MAIN_HAND, book);
        // The same stack that opened the paint reader in the archive opens the plain one in the
        // overworld.
        assertEquals(BookViewScreen.class, read(), "the paint book outside the archive");
    }
}
