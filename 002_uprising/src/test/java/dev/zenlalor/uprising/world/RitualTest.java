/*
 * Checks the ritual end to end in one game started past the warning with seed 5. Test 1 raises the
 * altar and then fights the boss through its stages. Chat packets reach the server through the
 * toServer helper. Test 2 reuses the same world and runs after test 1 because of the Order
 * annotations, so it relies on the altar at 264, 64, 264 already having been raised.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.Content;
import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.content.RitualSites;
import dev.zenlalor.uprising.network.ModNetwork;
import dev.zenlalor.uprising.network.RitualContinuePacket;
import dev.zenlalor.uprising.network.RitualSkipPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.LocalNetwork;
import standin.Game;

/** Ritual altars appear as chunks load; the ritual boss, the skip vote, the reward, the credits and continuing. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RitualTest {
    /**
     * Shared by both tests, so anything test 1 leaves in the world is still there in test 2.
     */
    static Game game;

    @BeforeAll
    static void start() {
        game = startPastTheWarning(5L);
    }

    /**
     * Queues the packet on the client channel, delivers everything queued, then ticks once so the
     * server has handled the packet before the next assertion reads boss state.
     */
    static void toServer(Object packet) {
        ModNetwork.CHANNEL.sendToServer(packet);
        LocalNetwork.runAll();
        game.tick();
    }

    @Test
    @Order(1)
    void theRitualFromAltarToCredits() {
        // Loading the middle chunk of a 512-block cell raises its altar on the next tick.
        game.tp(264, 70, 264, null);
        game.tick(1);
        // The cell spans 0 to 511, so its middle is at 256, in the chunk covering 256 to 271,
        // whose centre is 264; the altar sits at y 64.
        BlockPos altar = new BlockPos(264, 64, 264);
        assertTrue(game.level().getBlockState(altar).is(Content.RITUAL_ALTAR.get()));
        assertEquals(altar, RitualSites.get(game.level()).nearest(game.level(), new BlockPos(270, 64, 270)));

        game.tp(270, 65, 270, null);
        game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Content.MONOLITH.get()));
        game.useOn(altar);
        // The boss must already exist within 40 blocks once the monolith is used; get(0) throws if
        // none was summoned.
        RitualBossEntity boss = game.level().getEntitiesOfClass(RitualBossEntity.class, game.player().getBoundingBox().inflate(40)).get(0);
        game.tick(1150); // the intro; then the four limbs fight
        assertEquals(1, boss.stage());
        toServer(new RitualSkipPacket(boss.getId()));
        // During stage 1 a skip packet is ignored, so no vote is counted.
        assertEquals(0, boss.skipVotes(), "no vote while fighting");

        game.act("/patch_tentacles 4");
        game.tick(150); // the ending speech begins; its skip window opens
        assertEquals(2, boss.stage());
        toServer(new RitualSkipPacket(boss.getId()));
        // With one player online, a single vote is a majority and jumps the clock past the speech.
        assertTrue(boss.clock() >= 5460, "alone, one vote skips the speech: " + boss.clock());
        toServer(new RitualContinuePacket(boss.getId()));
        assertFalse(boss.isRemoved(), "continuing is refused before the credits");

        game.tick(300);
        // The reward is looked for within 4 blocks of the boss.
        ItemEntity reward = game.level().getEntitiesOfClass(ItemEntity.class, boss.getBoundingBox().inflate(4)).get(0);
        assertTrue(reward.getItem().is(Content.BROKEN_COMPASS.get()));
        // The victor tag holds one boolean per fighter, keyed by the player's UUID as text.
        assertTrue(reward.getItem().getTag().getCompound("PatchVictors").getBoolean(game.player().getUUID().toString()));
        assertEquals(3, boss.stage());
        assertEquals(1, boss.pendingCreditCount(), "the credits roll for the one who fought");

        // An id 1000 past the boss matches no ritual, so nothing happens.
        toServer(new RitualContinuePacket(boss.getId() + 1000));
        assertFalse(boss.isRemoved(), "an unknown id is ignored");
        toServer(new RitualContinuePacket(boss.getId())); // as the credits screen sends it when closed
        assertTrue(boss.isRemoved(), "the last watcher continuing ends the ritual");
    }

    @Test
    @Order(2)
    void sitesRule() {
        RitualSites sites = RitualSites.get(game.level());
        // An unvisited cell counts by its planned centre until its chunk is loaded.
        BlockPos far = new BlockPos(1300, 64, 264);
        // Cell 1024 to 1535 plans its centre at 1024 + 264 = 1288, and y stays 0 while that centre
        // is still only planned.
        assertEquals(new BlockPos(1288, 0, 264), sites.nearest(far));
        // Chunks other than the cell's middle one raise nothing.
        game.tp(1300, 70, 400, null);
        game.tick(2);
        assertEquals(new BlockPos(1288, 0, 264), sites.nearest(far));
        game.tp(1288, 70, 264, null);
        game.tick(2);
        // Once the middle chunk loads, the altar is raised and its site takes the real height of
        // 64.
        assertEquals(new BlockPos(1288, 64, 264), sites.nearest(far));
        List<BlockPos> both = List.of(sites.nearest(new BlockPos(270, 64, 270)), sites.nearest(far));
        // Both the altar raised in test 1 and this new one are kept, each answering for its own
        // cell.
        assertEquals(List.of(new BlockPos(264, 64, 264), new BlockPos(1288, 64, 264)), both);
    }
}
