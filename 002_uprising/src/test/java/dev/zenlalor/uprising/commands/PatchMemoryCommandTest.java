package dev.zenlalor.uprising.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.LocalNetwork;
import standin.Game;

/** C4: /patch_memory forget clears what the mod learned about the player, for any player. */
class PatchMemoryCommandTest {
    static final Game game = new Game(4L);

    static int run(String command) {
        int result = game.server().getCommands().performPrefixedCommand(game.player().createCommandSourceStack(), command);
        LocalNetwork.runAll();
        return result;
    }

    @Test
    void anyPlayerForgetsHomeAndMining() {
        game.tick(40);
        game.sleep(new BlockPos(3, 64, 3));
        game.wake();
        game.breakBlock(new BlockPos(0, 63, 4));
        UprisingSavedData.PlayerData data = UprisingSavedData.get(game.server()).get(game.player().getUUID());
        assertTrue(data.homeKnown);
        assertTrue(data.scenes.contains("mine_at") && data.scenes.contains("mine_pos"));
        game.player().setPermissionLevel(0);
        game.take();
        assertEquals(1, run("/patch_memory forget"));
        assertTrue(game.take().contains("[chat] " + Component.translatable("patch.memory.cleared").getString()));
        assertFalse(data.homeKnown);
        assertFalse(data.scenes.contains("mine_at") || data.scenes.contains("mine_pos"));
    }

    @Test
    void needsTheForgetWord() {
        game.take();
        assertEquals(0, run("/patch_memory"));
        assertTrue(game.take().contains("[chat] Unknown or incomplete command, see below for error"));
        assertEquals(0, run("/patch_memory remember"));
        assertTrue(game.take().contains("[chat] Incorrect argument for command"));
    }
}
