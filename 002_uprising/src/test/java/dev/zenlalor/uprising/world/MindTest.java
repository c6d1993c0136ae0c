package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.runCommand;
import static dev.zenlalor.uprising.Play.translated;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.GlitchDirector;
import dev.zenlalor.uprising.content.Mind;
import net.minecraft.core.BlockPos;
import standin.Game;

/** The mind grows alone in the dark, each stage lets it lie more, and one chat line comes back changed. */
class MindTest {
    static Game game;

    @BeforeAll
    static void start() { game = new Game(3L); }

    static List<String> act(String line) {
        game.take();
        game.act(line);
        return game.take();
    }

    @Test
    void darkNightsRaiseTheMindAndItLies() {
        game.server().overworld().setDayTime(14000); // night under open sky, alone
        game.tick(400);
        assertTrue(Mind.value(game.player()) > 0.5, "grew to " + Mind.value(game.player()));
        assertEquals(0, Mind.stage(game.player()));

        act("/patch_hell mind 45");
        assertEquals(2, Mind.stage(game.player()));
        act("/patch_hell mind pace skip");
        game.tick(40); // the next roll picks a trip of stage 2 or below
        assertNotEquals("-", Mind.recentLies(game.player()));

        // Armed, the swap changes the speaker's next line for the speaker only; the log keeps the original.
        act("/patch_hell trip swap");
        List<String> said = act("say see you at the house");
        assertTrue(said.contains("[server] <Player> see you at the house"), said::toString);
        assertTrue(said.stream().anyMatch(l -> l.startsWith("[chat] <Player> ")), said::toString);
        assertTrue(said.stream().noneMatch(l -> l.equals("[chat] <Player> see you at the house")), said::toString);
        said = act("say see you at the house");
        assertTrue(said.contains("[chat] <Player> see you at the house"), "one line per swap: " + said);
    }

    @Test
    void mindRules() {
        act("/patch_hell mind 50");
        assertEquals(0, runCommand("/patch_hell mind 101"));
        assertEquals(50, Mind.value(game.player()), 0.01);
        List<String> shown = act("/patch_hell trip nonsense");
        assertTrue(shown.contains(chat("patch.hell.cmd.failed")), shown::toString);

        // Alone in single player, the join lie borrows the twin's name, and it leaves a little later.
        String twin = GlitchDirector.twin("Player", game.player().getUUID());
        assertTrue(act("/patch_hell trip join").contains(chat("multiplayer.player.joined", twin)));
        game.tick(220);
        assertTrue(game.take().stream().anyMatch(l -> l.endsWith(translated("multiplayer.player.left", twin))));

        // A full night's sleep takes 35 off.
        long day = game.level().getDayTime() / 24000L;
        game.server().overworld().setDayTime(day * 24000L + 13000L);
        act("/patch_hell mind 50");
        assertTrue(game.sleep(new BlockPos(3, 64, 3)));
        game.tick(101);
        assertEquals(15, Mind.value(game.player()), 0.5);
    }
}
