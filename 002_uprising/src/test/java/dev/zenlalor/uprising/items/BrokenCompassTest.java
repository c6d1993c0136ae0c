/*
 * Uses a broken compass in a fresh game and checks that it builds the cabin recorded in the
 * level's home data. It also checks that the compass stores the cabin position and a guide
 * deadline in its item tag, and shows the distance on the action bar. The distance repeats while
 * the guide lasts, and a later use keeps the same home. In another dimension the compass gives the
 * dimension message instead.
 */
package dev.zenlalor.uprising.items;

import static dev.zenlalor.uprising.Play.actionBar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.BossHomeData;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import standin.Game;

/** The broken compass finds (or builds) the cabin and points the way to it. */
class BrokenCompassTest {
    @Test
    void buildsTheCabinAndShowsTheWay() {
        Game game = new Game(1L);
        game.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.give("uprising:broken_compass", 1);
        game.take();
        game.use();
        BossHomeData home = BossHomeData.get(game.level());
        assertTrue(home.generated());
        BlockPos at = home.position();
        CompoundTag tag = game.player().getMainHandItem().getTag();
        // HomeTarget holds the position packed into a long, so it is unpacked before the
        // comparison.
        assertEquals(at, BlockPos.of(tag.getLong("HomeTarget")));
        // The guide runs 1200 ticks past the current game time.
        assertEquals(game.level().getGameTime() + 1200, tag.getLong("GuideUntil"));
        // Measured horizontally from the player to the centre of the home block and then rounded,
        // so 37.6 blocks is shown as 38.
        int away = (int) Math.round(Vec3.atCenterOf(at).subtract(game.player().position()).horizontalDistance());
        String distance = actionBar("patch.compass.distance", away);
        assertTrue(game.take().contains(distance), "the distance is shown");
        // The cabin stands there: door, and the first chest holds its note.
        assertTrue(game.level().getBlockState(at.offset(0, 1, -6)).is(Blocks.SPRUCE_DOOR));
        // The chest sits at offset (-5, 1, 4) from the home position, and its slot 19 must hold
        // the written book carrying the PatchHomeNote flag.
        ChestBlockEntity chest = (ChestBlockEntity) game.level().getBlockEntity(at.offset(-5, 1, 4));
        assertTrue(chest.getItem(19).is(Items.WRITTEN_BOOK) && chest.getItem(19).getTag().getBoolean("PatchHomeNote"));
        // The guide repeats while it lasts; a second use finds the same home.
        game.tick(40);
        assertTrue(game.take().contains(distance));
        game.use();
        assertEquals(at, home.position());

        game.tp(0, 80, 0, "uprising:flesh_pit");
        game.take();
        game.use();
        List<String> shown = game.take();
        assertTrue(shown.contains(actionBar("patch.compass.dimension")), shown::toString);
    }
}
