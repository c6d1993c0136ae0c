package dev.zenlalor.uprising.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.content.RitualTentacleEntity;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.LocalNetwork;
import standin.Game;

/** C1: /patch_tentacles <1-4> kills live tentacles of the nearest ritual boss that is fighting. */
class PatchTentaclesCommandTest {
    static final Game game = new Game(1L);

    static int run(String command) {
        int result = game.server().getCommands().performPrefixedCommand(game.player().createCommandSourceStack(), command);
        LocalNetwork.runAll();
        return result;
    }

    static String removed(int n) { return "[chat] " + Component.translatable("patch.command.tentacles", n).getString(); }

    static List<Entity> all() { return StreamSupport.stream(game.level().getAllEntities().spliterator(), false).toList(); }

    @Test
    void killsTentaclesOnlyOnceTheFightHasBegun() {
        game.take();
        assertEquals(0, run("/patch_tentacles 2"));
        assertTrue(game.take().contains(removed(0)));
        assertEquals(1, run("/patch_probe ritual"));
        RitualBossEntity boss = (RitualBossEntity) all().stream().filter(e -> e instanceof RitualBossEntity).findFirst().orElseThrow();
        // During the opening (stage 0) no tentacle can be removed.
        game.tick(300);
        assertEquals(0, boss.stage());
        assertEquals(0, run("/patch_tentacles 4"));
        game.tick(841); // 60 ticks of prelude, then 1,080 of opening
        assertEquals(1, boss.stage());
        game.take();
        assertEquals(3, run("/patch_tentacles 3"));
        assertTrue(game.take().contains(removed(3)));
        assertEquals(1, run("/patch_tentacles 4"));
        assertTrue(game.take().contains(removed(1)));
        game.tick();
        assertEquals(0, all().stream().filter(e -> e instanceof RitualTentacleEntity t && t.isAlive()).count());
        // All four limbs severed: the boss leaves combat, so nothing more is removed.
        assertEquals(2, boss.stage());
        assertEquals(0, run("/patch_tentacles 1"));
    }

    @Test
    void refusesCountsOutOfRangeAndPlayersBelowLevelTwo() {
        game.take();
        assertEquals(0, run("/patch_tentacles 5"));
        assertTrue(game.take().contains("[chat] Integer must not be more than 4, found 5"));
        assertEquals(0, run("/patch_tentacles 0"));
        assertTrue(game.take().contains("[chat] Integer must not be less than 1, found 0"));
        game.player().setPermissionLevel(0);
        assertEquals(0, run("/patch_tentacles 1"));
        assertTrue(game.take().contains("[chat] Unknown or incomplete command, see below for error"));
        game.player().setPermissionLevel(4);
    }
}
