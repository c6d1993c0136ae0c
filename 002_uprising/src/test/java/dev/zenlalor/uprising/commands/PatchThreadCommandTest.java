/*
 * Checks /patch_thread for one player. Until the broken compass builds the cabin, no knot position
 * is known, so site and tp are refused. After the cabin exists, the three knots ring it at growing
 * distances. A player with permission level 0 can list them, and at level 2 the player can travel
 * to them, cut them and reset them. ThreadGate.siteOf, cut and cutCount are read back to confirm
 * each command took effect.
 */
package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.runCommand;
import static dev.zenlalor.uprising.Play.translated;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.BossHomeData;
import dev.zenlalor.uprising.content.Content;
import dev.zenlalor.uprising.content.ThreadGate;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import standin.Game;

/** /patch_thread lists the three knots once the cabin exists; operators travel to, cut and reset them. */
class PatchThreadCommandTest {
    private static Game game;

    @Test
    void knotsAreListedVisitedCutAndReset() {
        game = new Game(16L);
        game.tick(20);
        ServerPlayer p = game.player();
        p.setPermissionLevel(0);
        game.take();
        // Knots are planned around the cabin: before it exists none is known.
        assertEquals(1, runCommand("patch_thread status"));
        List<String> status = game.take();
        // One head line plus one line per knot; the line for knot 0 must end with the unknown
        // marker.
        assertEquals(4, status.size(), status::toString);
        assertTrue(status.get(1).endsWith(translated("patch.thread.status.unknown")), status::toString);
        assertEquals(0, runCommand("patch_thread site 0"));
        p.setPermissionLevel(2);
        BlockPos before = p.blockPosition();
        assertEquals(0, runCommand("patch_thread tp 0"));
        // The refused tp leaves the player where it stood.
        assertEquals(before, game.player().blockPosition());

        // The broken compass builds the cabin; the knots ring it, 430 blocks out and 130 more for each index.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Content.BROKEN_COMPASS.get()));
        game.use();
        // The cabin position is read from BossHomeData, which the compass use has just filled in.
        BlockPos home = BossHomeData.get(game.level()).position();
        for (int i = 0; i < 3; i++) {
            BlockPos knot = ThreadGate.siteOf(p, i);
            double d = Math.hypot(knot.getX() - home.getX(), knot.getZ() - home.getZ());
            // For knot 0 the distance must fall between 429 and 591 blocks, for knot 1 between 559
            // and 721, and for knot 2 between 689 and 851.
            assertTrue(d >= 429 + 130 * i && d <= 591 + 130 * i, "knot " + i + " at " + d);
        }
        BlockPos knot = ThreadGate.siteOf(p, 1);
        game.take();
        assertEquals(1, runCommand("patch_thread site 1"));
        // The site reply uses the patch.seal.site key with the knot's title and coordinates.
        assertEquals(List.of(chat("patch.seal.site", Component.translatable("patch.knot.1"), knot.getX(), knot.getY(), knot.getZ())), game.take());
        assertEquals(1, runCommand("patch_thread tp 1"));
        assertEquals(knot.above(), game.player().blockPosition());

        assertEquals(1, runCommand("patch_thread cut 0"));
        assertTrue(ThreadGate.cut(p, 0));
        // Only indices 0 to 2 exist, so 3 is refused and the count stays at 1.
        assertEquals(0, runCommand("patch_thread cut 3"));
        assertEquals(1, ThreadGate.cutCount(p));
        assertEquals(1, runCommand("patch_thread cut all"));
        // Cut all cuts the other two knots, bringing the count to 3.
        assertEquals(3, ThreadGate.cutCount(p));
        game.take();
        assertEquals(1, runCommand("patch_thread reset"));
        // The reset reply is a single status head showing 0 cut out of 3.
        assertEquals(List.of(chat("patch.thread.status.head", 0, 3)), game.take());
    }
}
