/*
 * Checks that /patch_memory forget, run by a player without operator rights, erases the learned
 * home and the mining memory from the player's saved data. A bare call or any other word returns 0
 * and keeps both.
 */
package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.runCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.core.BlockPos;
import standin.Game;

/** /patch_memory forget clears what the mod learned about the player, for any player. */
class PatchMemoryCommandTest {
    static final Game game = new Game(4L);

    @Test
    void anyPlayerForgetsHomeAndMining() {
        game.tick(40);
        // Sleeping at a bed and breaking a block give the player a known home and the mine_at and
        // mine_pos scenes.
        game.sleep(new BlockPos(3, 64, 3));
        game.wake();
        game.breakBlock(new BlockPos(0, 63, 4));
        // Holds the live PlayerData, so the checks after the command see the change without
        // fetching it again.
        UprisingSavedData.PlayerData data = UprisingSavedData.get(game.server()).get(game.player().getUUID());
        assertTrue(data.homeKnown);
        assertTrue(data.scenes.contains("mine_at") && data.scenes.contains("mine_pos"));
        game.player().setPermissionLevel(0);
        // Without the forget word nothing is forgotten.
        assertEquals(0, runCommand("/patch_memory"));
        assertEquals(0, runCommand("/patch_memory remember"));
        assertTrue(data.homeKnown);
        game.take();
        assertEquals(1, runCommand("/patch_memory forget"));
        assertTrue(game.take().contains(chat("patch.memory.cleared")));
        assertFalse(data.homeKnown);
        assertFalse(data.scenes.contains("mine_at") || data.scenes.contains("mine_pos"));
    }
}
