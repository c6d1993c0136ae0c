/*
 * Places a dream crate, opens it with a use, and checks that the resulting chest menu works
 * directly on the crate's block entity, with three rows over 27 slots. A second entity at the same
 * spot then loads the first one's saved tag, which shows that slot contents carry across a save
 * and load.
 */
package dev.zenlalor.uprising.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.Content;
import dev.zenlalor.uprising.content.DreamCrate;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Game;

/** A placed dream crate opens as a three-row chest over its own 27 slots, which it keeps. */
class DreamCrateTest {
    @Test
    void opensItsChest() {
        Game game = new Game(1L);
        BlockPos at = new BlockPos(3, 64, 3);
        game.place(at, "uprising:dream_crate");
        DreamCrate.Contents box = (DreamCrate.Contents) game.level().getBlockEntity(at);
        game.take();
        game.useOn(at);
        List<String> shown = game.take();
        assertTrue(shown.contains("[menu] " + Component.translatable("container.uprising.dream_crate").getString()), shown::toString);
        ChestMenu menu = (ChestMenu) game.player().containerMenu;
        // assertSame proves the menu edits the crate's own inventory rather than a separate
        // container.
        assertSame(box, menu.getContainer());
        assertEquals(3, menu.getRowCount());
        assertEquals(27, box.getContainerSize());

        // What is put in survives a save and load; stale slots do not.
        box.setItem(26, new ItemStack(Items.BREAD, 5));
        DreamCrate.Contents copy = new DreamCrate.Contents(at, game.level().getBlockState(at));
        // The apple goes in a slot the saved crate left empty, so its disappearance after load
        // shows that load replaces the contents rather than adding to them.
        copy.setItem(0, new ItemStack(Items.APPLE));
        copy.load(box.saveWithoutMetadata());
        assertEquals(5, copy.getItem(26).getCount());
        assertTrue(copy.getItem(0).isEmpty());
    }
}
