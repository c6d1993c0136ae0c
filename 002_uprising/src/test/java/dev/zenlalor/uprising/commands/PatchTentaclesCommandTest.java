package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.runCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.content.RitualTentacleEntity;
import net.minecraft.world.entity.Entity;
import standin.Game;

/** /patch_tentacles <1-4> kills live tentacles of the nearest ritual boss that is fighting. */
class PatchTentaclesCommandTest {
    static final Game game = new Game(1L);

    static List<Entity> all() { return StreamSupport.stream(game.level().getAllEntities().spliterator(), false).toList(); }

    @Test
    void killsTentaclesOnlyOnceTheFightHasBegun() {
        game.take();
        assertEquals(0, runCommand("/patch_tentacles 2"));
        assertTrue(game.take().contains(chat("patch.command.tentacles", 0)));
        assertEquals(1, runCommand("/patch_probe ritual"));
        RitualBossEntity boss = (RitualBossEntity) all().stream().filter(e -> e instanceof RitualBossEntity).findFirst().orElseThrow();
        // During the opening (stage 0) no tentacle can be removed.
        game.tick(300);
        assertEquals(0, boss.stage());
        assertEquals(0, runCommand("/patch_tentacles 4"));
        game.tick(841); // 60 ticks of prelude, then 1,080 of opening
        assertEquals(1, boss.stage());
        // A count past 4 removes none; then 3 and the last one are removed.
        assertEquals(0, runCommand("/patch_tentacles 5"));
        game.take();
        assertEquals(3, runCommand("/patch_tentacles 3"));
        assertTrue(game.take().contains(chat("patch.command.tentacles", 3)));
        assertEquals(1, runCommand("/patch_tentacles 4"));
        assertTrue(game.take().contains(chat("patch.command.tentacles", 1)));
        game.tick();
        assertEquals(0, all().stream().filter(e -> e instanceof RitualTentacleEntity t && t.isAlive()).count());
        // All four limbs severed: the boss leaves combat, so nothing more is removed.
        assertEquals(2, boss.stage());
        assertEquals(0, runCommand("/patch_tentacles 1"));
    }
}
