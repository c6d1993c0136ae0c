package dev.zenlalor.uprising.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.MultiplayerConfig;
import dev.zenlalor.uprising.content.PresenceIndex;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;
import net.minecraftforge.network.LocalNetwork;
import standin.Game;

/** C3: /patch_mp status|echo|knock|breath reports the multiplayer state and plays the debug cues. */
class PatchMpCommandTest {
    static final Game game = new Game(3L);

    static int run(String command) {
        int result = game.server().getCommands().performPrefixedCommand(game.player().createCommandSourceStack(), command);
        LocalNetwork.runAll();
        return result;
    }

    static boolean played(List<String> shown, String sound) { return shown.stream().anyMatch(l -> l.startsWith("[sound] play uprising:" + sound)); }

    @Test
    void statusAndTheThreeCues() {
        game.take();
        assertEquals(1, run("/patch_mp status"));
        String status = Component.translatable("patch.mp.status", 1, PresenceIndex.count(game.server()), MultiplayerConfig.ACTIVE.get(), 0).getString();
        assertTrue(game.take().contains("[chat] " + status));
        // Alone, each cue reaches the player only: one delivery.
        assertEquals(1, run("/patch_mp echo"));
        assertTrue(played(game.take(), "single_step"));
        assertEquals(1, run("/patch_mp knock"));
        assertTrue(played(game.take(), "underfloor"));
        assertEquals(1, run("/patch_mp breath"));
        assertTrue(played(game.take(), "breath_close"));
    }

    @Test
    void cuesRespectTheBudgetAndEligibility() {
        // The per-second cue budget: once spent, a cue is dropped until the next second.
        game.tick(20 - game.server().getTickCount() % 20);
        int sent = 0;
        for (int i = 0; i <= MultiplayerConfig.CUES.get(); i++) sent += run("/patch_mp echo");
        assertEquals(MultiplayerConfig.CUES.get(), sent);
        game.tick(20);
        game.take();
        // A protected (creative) player gets no cue.
        game.player().setGameMode(GameType.CREATIVE);
        assertEquals(0, run("/patch_mp knock"));
        assertTrue(!played(game.take(), "underfloor"));
        game.player().setGameMode(GameType.SURVIVAL);
        // Below level 2 the root is unknown.
        game.player().setPermissionLevel(0);
        assertEquals(0, run("/patch_mp status"));
        assertTrue(game.take().contains("[chat] Unknown or incomplete command, see below for error"));
        game.player().setPermissionLevel(4);
        assertEquals(0, run("/patch_mp"));
    }
}
