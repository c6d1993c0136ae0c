/*
 * Drives one world through natural encounters in two ordered tests that share the game, the
 * player's saved data and a list of spawn log lines. Setup writes an encounter config whose
 * minimum and maximum interval are both 60 seconds, with two sightings before a visit, and it
 * switches the paint patch off. It then builds a small hut so a visit has a door to come to. The
 * first test waits past a daytime due time and expects no spawns. The second holds the world at
 * night until a punisher appears, then checks the counters that the visit resets.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.writeRunFile;
import static dev.zenlalor.uprising.Play.chat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import standin.Game;

/** Natural sightings on their own clock, and the punisher at the door after enough of them (patch-encounters.toml). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NaturalEncounterTest {
    static Game game;
    static UprisingSavedData.PlayerData data;
    /**
     * Filled by the game's log callback with every line starting with "[entity spawned] "; the
     * second test clears it so only its own spawns are counted.
     */
    static final List<String> spawned = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        Path run = Files.createTempDirectory("encounters");
        writeRunFile(run, "serverconfig/patch-encounters.toml",
                "enabled = true\nminSeconds = 60\nmaxSeconds = 60\nsightingsBeforeVisit = 2\n");
        writeRunFile(run, "serverconfig/patch-paint.toml", "enabled = false\n");
        game = new Game(2L, run, line -> { if (line.startsWith("[entity spawned] ")) spawned.add(line); });
        // The live saved entry for the player; its seconds and scenes change as the game ticks, so
        // the loops below can poll it directly.
        data = UprisingSavedData.get(game.server()).get(game.player().getUUID());
        // A hut: a wooden door north of the player, a roof over its south side.
        game.place(new BlockPos(0, 64, -3), "oak_door");
        // Lays a 5x5 stone layer at y 67 from -2 to 2 on both axes, above the player, with update
        // flag 3.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) game.level().setBlock(new BlockPos(x, 67, z), Blocks.STONE.defaultBlockState(), 3);
    }

    @Test
    @Order(1)
    void byDayNothingWatchesInTheOpen() {
        while (!data.scenes.contains("natural_due") && data.seconds < 400) game.tick(20);
        // The loop above advances one second of play (20 ticks) at a time and gives up at 400
        // seconds, so a missing due time fails here instead of hanging.
        long first = data.scenes.getLong("natural_due");
        // The first due time is set when the first slot comes, 240 seconds ahead.
        assertEquals(data.seconds + 240, first);
        while (data.seconds < first + 40) game.tick(20);
        // Even 40 seconds past the due time, daylight must produce neither a sighting nor a
        // punisher.
        assertTrue(spawned.stream().noneMatch(l -> l.contains("uprising:sighting") || l.contains("uprising:punisher")), spawned::toString);
        assertEquals(0, data.scenes.getInt("sightings"));
    }

    @Test
    @Order(2)
    void atNightSightingsComeThenThePunisherKnocks() {
        // Drains pending output so the later take() returns only what this test produced.
        game.take();
        spawned.clear();
        game.level().setDayTime(13000);
        // Capped at 1500 seconds of play so that a punisher which never comes fails the test
        // instead of looping forever.
        while (spawned.stream().noneMatch(l -> l.contains("uprising:punisher")) && data.seconds < 1500) {
            game.tick(20);
            // Rewinds to 13000 whenever the clock passes 22000, so the whole wait stays within
            // that stretch of the day.
            if (game.level().getDayTime() > 22000) game.level().setDayTime(13000);
        }
        List<String> shown = game.take();
        // Two sightings (the configured count), then the visit; the count starts again and the player is marked.
        assertEquals(List.of("uprising:sighting", "uprising:sighting", "uprising:punisher"),
                spawned.stream().filter(l -> l.contains("uprising:")).map(l -> l.split(" ")[3]).toList(), spawned::toString);
        assertEquals(0, data.scenes.getInt("sightings"));
        assertTrue(data.scenes.getBoolean("natural_marked"));
        // After a visit the next slot is due 60 seconds ahead, the configured interval, not the
        // 240 seconds used for the first slot.
        assertEquals(data.seconds + 60, data.scenes.getLong("natural_due"));
        assertEquals(9, data.scenes.getInt("natural_last"));
        // At 20 ticks a second this is 30 seconds, time for the punisher's request to reach chat.
        game.tick(600);
        shown.addAll(game.take());
        assertTrue(shown.contains(chat("patch.punisher.request")), shown::toString);
        assertFalse(shown.stream().anyMatch(l -> l.startsWith("[error]")), shown::toString);
    }
}
