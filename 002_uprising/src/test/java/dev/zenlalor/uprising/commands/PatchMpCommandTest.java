package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.runCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.MultiplayerConfig;
import dev.zenlalor.uprising.content.PresenceIndex;
import net.minecraft.world.level.GameType;
import standin.Game;

/** /patch_mp status|echo|knock|breath reports the multiplayer state and plays the debug cues. */
class PatchMpCommandTest {
    static final Game game = new Game(3L);

    static boolean played(List<String> shown, String sound) { return shown.stream().anyMatch(l -> l.startsWith("[sound] play uprising:" + sound)); }

    @Test
    void statusAndTheThreeCues() {
        game.take();
        assertEquals(1, runCommand("/patch_mp status"));
        assertTrue(game.take().contains(chat("patch.mp.status", 1, PresenceIndex.count(game.server()), MultiplayerConfig.ACTIVE.get(), 0)));
        // Alone, each cue reaches the player only: one delivery.
        assertEquals(1, runCommand("/patch_mp echo"));
        assertTrue(played(game.take(), "single_step"));
        assertEquals(1, runCommand("/patch_mp knock"));
        assertTrue(played(game.take(), "underfloor"));
        assertEquals(1, runCommand("/patch_mp breath"));
        assertTrue(played(game.take(), "breath_close"));
    }

    @Test
    void cuesRespectTheBudgetAndEligibility() {
        // The per-second cue budget: once spent, a cue is dropped until the next second.
        game.tick(20 - game.server().getTickCount() % 20);
        int sent = 0;
        for (int i = 0; i <= MultiplayerConfig.CUES.get(); i++) sent += runCommand("/patch_mp echo");
        assertEquals(MultiplayerConfig.CUES.get(), sent);
        game.tick(20);
        game.take();
        // A protected (creative) player gets no cue.
        game.player().setGameMode(GameType.CREATIVE);
        assertEquals(0, runCommand("/patch_mp knock"));
        assertTrue(!played(game.take(), "underfloor"));
        game.player().setGameMode(GameType.SURVIVAL);
        assertEquals(0, runCommand("/patch_mp"));
    }
}
