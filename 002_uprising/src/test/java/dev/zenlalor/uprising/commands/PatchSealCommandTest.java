/*
 * Checks /patch_seal for one player: with permission level 0 the status and site listings work,
 * and at level 2 travel, sealing and reset work. The site positions come from SealGate.siteOf and
 * are checked by their distance and angle from the world spawn. Sealing is read back through
 * SealGate.sealed and sealedCount, and reset must undo it.
 */
package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.runCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.SealGate;
import dev.zenlalor.uprising.content.SealKind;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import standin.Game;

/** /patch_seal shows the three seal sites to anyone; operators travel to, seal and reset them. */
class PatchSealCommandTest {
    private static Game game;

    @Test
    void sealsAreListedVisitedSealedAndReset() {
        game = new Game(15L);
        game.tick(20);
        ServerPlayer p = game.player();
        p.setPermissionLevel(0);
        game.take();
        assertEquals(1, runCommand("patch_seal status"));
        List<String> status = game.take();
        // One head line plus one line per kind, three in all.
        assertEquals(4, status.size(), status::toString);
        assertEquals(chat("patch.seal.status.head", 0, 3), status.get(0));
        // Sites ring the world spawn at their kind's distance, a third of a turn apart.
        BlockPos spawn = game.level().getSharedSpawnPos();
        // Indexed by SealKind ordinal: the first kind sits 1400 blocks out, the next 2100 and the
        // last 2800, each within 1.5 blocks.
        int[] distance = {1400, 2100, 2800};
        double[] angle = new double[3];
        for (SealKind k : SealKind.values()) {
            BlockPos at = SealGate.siteOf(p, k);
            assertEquals(distance[k.ordinal()], Math.hypot(at.getX() - spawn.getX(), at.getZ() - spawn.getZ()), 1.5);
            angle[k.ordinal()] = Math.atan2(at.getZ() - spawn.getZ(), at.getX() - spawn.getX());
        }
        // The angle difference is rounded to degrees and wrapped with floorMod, so -240 becomes
        // 120, which must match a third of a turn within 0.02 radians.
        assertEquals(2 * Math.PI / 3, Math.floorMod(Math.round(Math.toDegrees(angle[1] - angle[0])), 360) * Math.PI / 180, 0.02);
        BlockPos ash = SealGate.siteOf(p, SealKind.ASH);
        assertEquals(1, runCommand("patch_seal site ash"));
        assertEquals(List.of(chat("patch.seal.site", Component.translatable(SealKind.ASH.title()), ash.getX(), ash.getY(), ash.getZ())), game.take());

        // Travel, sealing and reset are for operators.
        p.setPermissionLevel(2);
        BlockPos deep = SealGate.siteOf(p, SealKind.DEEP);
        assertEquals(1, runCommand("patch_seal tp deep"));
        // Travel lands the player one block above the site.
        assertEquals(deep.above(), game.player().blockPosition());
        assertEquals(1, runCommand("patch_seal seal drowned"));
        assertTrue(SealGate.sealed(p, SealKind.DROWNED));
        // The status head now reads 1 sealed out of 3.
        assertTrue(game.take().contains(chat("patch.seal.status.head", 1, 3)));
        // An unknown kind fails before anything is sealed.
        assertEquals(0, runCommand("patch_seal seal fire"));
        assertEquals(0, runCommand("patch_seal site fire"));
        // The failed calls left the count at the one seal made before them.
        assertEquals(1, SealGate.sealedCount(p));
        assertEquals(1, runCommand("patch_seal reset"));
        assertFalse(SealGate.sealed(p, SealKind.DROWNED));
    }
}
