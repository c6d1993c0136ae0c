/*
 * Checks false ores: mining underground with the right tool now and then plants one to three false
 * ores, and breaking one pulls the miner into the Flesh Pit. Both tests share one game with seed
 * 17, in @Order sequence. Test 1 tunnels with an empty hand and expects nothing planted; it then
 * hands the player an iron pickaxe. Test 2 tunnels on until ores are planted, breaks one and
 * follows the miner into the Flesh Pit, with the way back stored in saved data.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.actionBar;
import static dev.zenlalor.uprising.Play.translated;
import static dev.zenlalor.uprising.Play.tunnelEastUntilFalseOres;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.FalseOres;
import dev.zenlalor.uprising.content.FleshPit;
import dev.zenlalor.uprising.content.SeamHandEntity;
import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import standin.Game;

/** Underground mining with the right tool now and then plants false ores; breaking one pulls the miner into the Flesh Pit. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FalseOresTest {
    static Game game;
    static final List<String> shown = new ArrayList<>();

    @BeforeAll
    static void start() {
        game = new Game(17L, null, shown::add);
        game.tick(20);
    }

    @Test
    @Order(1)
    void withoutTheRightToolNothingIsPlanted() {
        // With an empty hand, tunnelling east from x 1 to 41 plants no false ore.
        game.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        tunnelEastUntilFalseOres(1, 41);
        assertEquals(0, FalseOres.get(game.server()).total());
        // The pickaxe is left in hand for test 2.
        game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
    }

    @Test
    @Order(2)
    void aFalseOreVanishesAndPullsTheMinerIntoTheFleshPit() {
        // The cast truncates toward zero; the new tunnel starts one block east of that x.
        int start = (int) game.player().getX() + 1;
        // Tunnels for at most 40 blocks and returns the x where ores appeared.
        int x = tunnelEastUntilFalseOres(start, start + 40);
        // One to three are planted at once.
        int planted = FalseOres.get(game.server()).total();
        assertTrue(planted >= 1 && planted <= 3, "planted " + planted);
        BlockPos ore = null;
        // Searches x±5, y 56 to 63 and z −4 to 4 (792 positions) for a marked ore; when several
        // are marked, the last one found is kept.
        for (BlockPos b : BlockPos.betweenClosed(new BlockPos(x - 5, 56, -4), new BlockPos(x + 5, 63, 4)))
            if (FalseOres.get(game.server()).marked(game.level(), b)) ore = b.immutable();
        assertNotNull(ore);
        // Below y 100 the false ore is a diamond ore, in stone open to the tunnel.
        assertEquals(Blocks.DIAMOND_ORE, game.level().getBlockState(ore).getBlock());
        shown.clear();
        game.breakBlock(ore);
        // The false ore vanishes with no drops within 8 blocks, lowers the total by one and brings
        // one seam hand.
        assertEquals(Blocks.AIR, game.level().getBlockState(ore).getBlock());
        assertEquals(planted - 1, FalseOres.get(game.server()).total());
        assertTrue(game.level().getEntitiesOfClass(ItemEntity.class, game.player().getBoundingBox().inflate(8)).isEmpty());
        assertEquals(1, game.level().getEntitiesOfClass(SeamHandEntity.class, game.player().getBoundingBox().inflate(8)).size());
        assertTrue(shown.contains(actionBar("patch.d18.begin")));
        BlockPos from = game.player().blockPosition();
        // Timing is exact: after 23 ticks the miner is still in the overworld, and the 24th moves
        // them into the Flesh Pit.
        game.tick(23);
        assertEquals("minecraft:overworld", game.level().dimension().location().toString());
        game.tick(1);
        assertEquals(FleshPit.KEY, game.level().dimension());
        // The miner arrives 1 above and 2 south of the pit's origin.
        assertEquals(FleshPit.origin(game.player()).offset(0, 1, 2), game.player().blockPosition());
        assertTrue(shown.contains(actionBar("patch.d18.taken")));
        assertTrue(shown.stream().anyMatch(l -> l.startsWith("[chat] ") && l.contains(translated("patch.adv.not_real.title"))), shown::toString);
        // The way back is the spot the miner was taken from.
        var scenes = UprisingSavedData.get(game.server()).get(game.player().getUUID()).scenes;
        assertEquals("minecraft:overworld", scenes.getString("fleshOrigin"));
        // containing floors the stored coordinates to the block the miner was taken from.
        assertEquals(from, BlockPos.containing(scenes.getDouble("fleshX"), scenes.getDouble("fleshY"), scenes.getDouble("fleshZ")));
    }
}
