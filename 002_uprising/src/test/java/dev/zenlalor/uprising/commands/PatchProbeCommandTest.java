package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.runCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.ApparitionEntity;
import dev.zenlalor.uprising.content.HunterEntity;
import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.content.StoryDirector;
import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import standin.Game;

/** /patch_probe starts scenes, presences, apparitions, evidence and the ritual, clears them and sets pressure. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PatchProbeCommandTest {
    static final Game game = new Game(5L);

    static int pressure() { return UprisingSavedData.get(game.server()).get(game.player().getUUID()).scenes.getInt("pressure"); }

    static List<Entity> all() { return StreamSupport.stream(game.level().getAllEntities().spliterator(), false).toList(); }

    @Test
    @Order(1)
    void probesStartWhatTheyNameAndClearRemovesIt() {
        // One scene at a time: a second is refused until clear cancels the first.
        assertEquals(1, runCommand("/patch_probe scene orbit"));
        assertTrue(StoryDirector.active(game.player()));
        assertEquals(0, runCommand("/patch_probe scene eclipse"));
        assertEquals(1, runCommand("/patch_probe clear"));
        assertFalse(StoryDirector.active(game.player()));
        assertEquals(1, runCommand("/patch_probe scene eclipse"));
        assertEquals(1, runCommand("/patch_probe clear"));
        assertEquals(1, runCommand("/patch_probe presence"));
        assertTrue(all().stream().anyMatch(e -> e instanceof HunterEntity h && h.belongs(game.player().getUUID())));
        // While the presence lingers the player is crowded: no apparition.
        assertEquals(0, runCommand("/patch_probe redactor"));
        assertEquals(1, runCommand("/patch_probe clear"));
        assertTrue(all().stream().noneMatch(e -> e instanceof HunterEntity));
        assertEquals(1, runCommand("/patch_probe redactor"));
        assertTrue(all().stream().anyMatch(e -> e instanceof ApparitionEntity a && a.form() == 1));
        assertEquals(1, runCommand("/patch_probe clear"));
        assertEquals(1, runCommand("/patch_probe evidence"));
        assertEquals(1, runCommand("/patch_probe pressure 7"));
        assertEquals(7, pressure());
        // The ritual: one unfinished boss per level, and no scene near it.
        assertEquals(1, runCommand("/patch_probe ritual"));
        assertTrue(all().stream().anyMatch(e -> e instanceof RitualBossEntity));
        assertEquals(0, runCommand("/patch_probe ritual"));
        assertEquals(0, runCommand("/patch_probe scene orbit"));
        assertEquals(1, runCommand("/patch_probe clear"));
        assertTrue(all().stream().noneMatch(e -> e instanceof RitualBossEntity));
    }

    @Test
    @Order(2)
    void scenesAndTheChoirNeedTheirPlace() {
        game.tick(20); // a new second: a fresh spawn budget
        game.tp(40.5, 64, 40.5, null);
        // The horizon choir needs a ridge at least 10 blocks above the player: none on flat ground,
        // but the ground level is one from the bottom of an open shaft.
        assertEquals(0, runCommand("/patch_probe choir"));
        for (int y = 63; y >= 50; y--) game.breakBlock(new BlockPos(40, y, 40));
        game.tp(40.5, 50, 40.5, null);
        assertEquals(1, runCommand("/patch_probe choir"));
        ApparitionEntity horizon = (ApparitionEntity) all().stream().filter(e -> e instanceof ApparitionEntity a && a.isHorizon()).findFirst().orElseThrow();
        // The figure stays drawn at its ridge while the entity goes along with the player.
        game.tp(40.5, 64, 70.5, null);
        game.tick(1);
        assertTrue(horizon.position().distanceTo(game.player().position()) < 1, "it follows: " + horizon.position());
        assertEquals(1, runCommand("/patch_probe clear"));
        // The mine scene needs a cave: refused under open sky, started under rock.
        assertEquals(0, runCommand("/patch_probe scene mine"));
        game.tp(60.5, 30, 60.5, null);
        assertEquals(1, runCommand("/patch_probe scene mine"));
        assertEquals(1, runCommand("/patch_probe clear"));
        // Unknown scenes and pressures out of range change nothing.
        assertEquals(0, runCommand("/patch_probe scene nowhere"));
        assertFalse(StoryDirector.active(game.player()));
        int pressure = pressure();
        assertEquals(0, runCommand("/patch_probe pressure 13"));
        assertEquals(pressure, pressure());
    }
}
