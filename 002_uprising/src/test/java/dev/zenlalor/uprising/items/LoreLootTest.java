/*
 * Rolls chest loot many times to check the archive_fragment loot modifier. On a listed table,
 * roughly two rolls in three gain one tape carrying a Record from 0 to 11. An unlisted table gains
 * none, and a stack the table already rolled stays unchanged at the front of the result.
 */
package dev.zenlalor.uprising.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.Content;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.ForgeHooks;
import standin.Game;

/** The archive_fragment loot modifier adds archive tapes to the chest loot it lists, and only there. */
class LoreLootTest {
    @Test
    void tapesAddedToListedChestLoot() {
        Game game = new Game(1L);
        int tapes = 0;
        for (int i = 0; i < 40; i++) {
            game.take();
            game.act("loot minecraft:chests/simple_dungeon");
            List<String> shown = game.take();
            if (shown.get(0).equals("[loot] nothing")) continue;
            // The pattern accepts Record 0 to 9, 10 or 11, matching the twelve tape indexes.
            assertTrue(shown.get(0).matches("\\[loot\\] 1 uprising:archive_tape \\{Record:(\\d|1[01])}"), shown::toString);
            tapes++;
        }
        // 65% of 40 rolls is 26; the range of 16 to 36 leaves room for random variation.
        assertTrue(tapes >= 16 && tapes <= 36, "about 65% of rolls: " + tapes);

        for (int i = 0; i < 20; i++) assertTrue(game.loot("minecraft:chests/igloo_chest").isEmpty(), "unlisted tables get none");

        // What the table rolled is always kept.
        ResourceLocation table = new ResourceLocation("minecraft:chests/ancient_city");
        for (int i = 0; i < 10; i++) {
            ObjectArrayList<ItemStack> rolled = new ObjectArrayList<>();
            rolled.add(new ItemStack(Items.BREAD, 3));
            // Calls the Forge loot hook straight on a hand-built list, so the bread stands for
            // what the table rolled, and any tape must follow it at index 1.
            List<ItemStack> out = ForgeHooks.modifyLoot(table, rolled, new LootContext(game.level(), game.player().getRandom(), 0f, table));
            assertEquals(3, out.get(0).getCount());
            assertTrue(out.size() == 1 || out.get(1).is(Content.TAPE.get()));
        }
    }
}
