package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.runCommand;
import static dev.zenlalor.uprising.Play.translated;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.TwinPresence;
import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.server.level.ServerPlayer;
import standin.Game;

/** Operators call the glitch twin in, with or without its joke, and send it away; anyone may open to LAN. */
class PatchTwinCommandTest {
    private static Game game;

    @Test
    void twinJoinsJokesAndLeaves() {
        game = new Game(17L);
        game.tick(20);
        ServerPlayer p = game.player();
        p.setPermissionLevel(0);
        game.take();
        // The host may open the world to LAN without operator rights; a second time reports the port in use.
        assertEquals(1, runCommand("patch_twin lan"));
        assertTrue(game.take().get(0).startsWith(chat("commands.publish.started", "")));
        assertEquals(1, runCommand("patch_twin lan"));
        assertEquals(List.of(chat("commands.publish.alreadyPublished", game.server().getPort())), game.take());

        // The joke twin joins a second later, then asks its question a few seconds after.
        p.setPermissionLevel(2);
        assertEquals(1, runCommand("patch_twin joke"));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 400 && shown.stream().noneMatch(l -> l.contains(translated("patch.twin.joke.question"))); i++) {
            game.tick();
            shown.addAll(game.take());
        }
        assertTrue(shown.stream().anyMatch(l -> l.contains(translated("multiplayer.player.joined", ""))), shown::toString);
        assertTrue(shown.stream().anyMatch(l -> l.contains(translated("patch.twin.joke.question"))), shown::toString);
        assertNotNull(game.client().getConnection().getPlayerInfo(TwinPresence.id(p)));

        assertEquals(1, runCommand("patch_twin stop"));
        assertTrue(game.take().contains(chat("multiplayer.player.left", "Playar")));
        assertNull(game.client().getConnection().getPlayerInfo(TwinPresence.id(p)));
        assertFalse(UprisingSavedData.get(game.server()).get(p.getUUID()).scenes.contains("g_twin"));
        // Stopping with no twin still succeeds, silently.
        assertEquals(1, runCommand("patch_twin stop"));
        assertTrue(game.take().stream().noneMatch(l -> l.startsWith("[chat]")));

        // A sleeping player is no audience: the twin will not start.
        game.level().setDayTime(18000);
        assertTrue(game.sleep(p.blockPosition().offset(2, 0, 0)));
        assertEquals(0, runCommand("patch_twin start"));
        assertTrue(game.take().contains(chat("patch.twin.start.failed")));
        game.wake();
        assertEquals(1, runCommand("patch_twin start"));
        assertEquals(0, UprisingSavedData.get(game.server()).get(p.getUUID()).scenes.getInt("g_twin"));
    }
}
