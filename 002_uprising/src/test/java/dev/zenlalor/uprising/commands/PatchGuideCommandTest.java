package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.runCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.Guide;
import dev.zenlalor.uprising.content.HellContent;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Game;

/** Any player may ask for the survivor guide again; a copy in the inventory is enough. */
class PatchGuideCommandTest {
    private static Game game;

    @Test
    void anyPlayerGetsOneCopyOnRequest() {
        game = new Game(11L);
        game.take();
        game.player().setPermissionLevel(0);
        assertEquals(1, runCommand("patch_guide"));
        assertEquals(1, game.player().getInventory().countItem(HellContent.GUIDE.get()));
        assertTrue(game.take().contains(chat("patch.guide.again")));
        // The request does not count as the one automatic hand-out.
        assertFalse(Guide.given(game.player()));
        assertEquals(0, runCommand("patch_guide"));
        assertTrue(game.take().contains(chat("patch.guide.have")));

        // The join hand-out comes due 40 ticks after login: the copy carried already counts, silently.
        game.tick(45);
        assertTrue(Guide.given(game.player()));
        assertEquals(1, game.player().getInventory().countItem(HellContent.GUIDE.get()));
        assertFalse(game.take().contains(chat("patch.guide.given")));

        // After the automatic hand-out a request still gives a book; with no room it is dropped.
        game.player().getInventory().clearContent();
        for (int i = 0; i < 36; i++) game.player().getInventory().add(new ItemStack(Items.COBBLESTONE, 64));
        assertEquals(1, runCommand("patch_guide"));
        List<ItemEntity> dropped = game.level().getEntitiesOfClass(ItemEntity.class, game.player().getBoundingBox().inflate(3));
        assertEquals(1, dropped.size());
        assertTrue(dropped.get(0).getItem().is(HellContent.GUIDE.get()));
    }
}
