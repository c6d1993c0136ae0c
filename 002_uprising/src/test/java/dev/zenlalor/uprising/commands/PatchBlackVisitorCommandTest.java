/*
 * Drives the /patch_black_visitor subcommands through runCommand, which returns 1 when a command
 * is accepted and 0 when it is refused. One game from seed 9 is shared. @Order runs the house test
 * first even though it comes second in the source, so the room it builds at the origin stays in
 * the world for the countdown and chase test. Chat and sound lines are read from the log with
 * take(), which is cleared before each check so that only lines from the command just run are
 * seen.
 */
package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.chat;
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

import dev.zenlalor.uprising.content.BlackVisitorEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.DoorBlock;
import standin.Game;

/** /patch_black_visitor house|countdown|chase|stop starts and ends the black visitor's scenes. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PatchBlackVisitorCommandTest {
    /**
     * Created once when the class loads and shared by both tests.
     */
    static final Game game = new Game(9L);

    static List<Entity> visitors() {
        // Scans every entity in the level, not only those near the player.
        return StreamSupport.stream(game.level().getAllEntities().spliterator(), false).filter(e -> e instanceof BlackVisitorEntity).toList();
    }

    @Test
    @Order(2)
    void countdownAndChaseBringTheVisitorAndStopEndsIt() {
        // Moves the player out of the room built in the first test, which spans x and z from -2 to
        // 2.
        game.tp(20.5, 64, 20.5, null);
        game.take();
        assertEquals(1, runCommand("/patch_black_visitor countdown"));
        assertTrue(game.take().contains("[sound] uprising:arg_approach"));
        assertEquals(1, runCommand("/patch_black_visitor stop"));
        // Stopping sends a stop-sound packet for the approach track that the countdown started.
        assertTrue(game.take().stream().anyMatch(l -> l.startsWith("[packet] stop sound uprising:arg_approach")));
        // The chase starts the countdown 19 seconds in: the visitor comes within seconds.
        assertEquals(1, runCommand("/patch_black_visitor chase"));
        assertTrue(game.take().contains(chat("patch.black_visitor.fog_start")));
        // After 100 ticks the chase has brought exactly one visitor.
        game.tick(100);
        assertEquals(1, visitors().size());
        assertEquals(1, runCommand("/patch_black_visitor stop"));
        // One tick after stop, no visitor is left anywhere in the level.
        game.tick();
        assertTrue(visitors().isEmpty());
    }

    @Test
    @Order(1)
    void theHouseNeedsAClosedRoomAtHome() {
        game.take();
        // No home learned and no closed room: refused.
        assertEquals(0, runCommand("/patch_black_visitor house"));
        assertTrue(game.take().contains(chat("patch.black_visitor.house.failed")));
        // A 3x3 stone room with a door; sleeping in it makes it home.
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++) {
                game.place(new BlockPos(x, 67, z), "stone");
                // Walls go only on the outer ring where x or z is ±2, from y 64 to 66. At x 0, z
                // -2 only y 66 is placed, which leaves a two-high gap for the door. The 5x5 roof
                // at y 67 covers the 3x3 inside.
                if (Math.abs(x) == 2 || Math.abs(z) == 2)
                    for (int y = 64; y <= 66; y++) if (x != 0 || z != -2 || y == 66) game.place(new BlockPos(x, y, z), "stone");
            }
        BlockPos door = new BlockPos(0, 64, -2);
        game.place(door, "oak_door");
        // Opens the door with flag 3, so the check below can see that the house shut it.
        game.level().setBlock(door, game.level().getBlockState(door).setValue(DoorBlock.OPEN, true), 3);
        // The bed at (1, 64, 1) is inside the room; afterwards the player is moved to (0.5, 64,
        // -0.5), just inside the doorway.
        game.sleep(new BlockPos(1, 64, 1));
        game.wake();
        game.tp(0.5, 64, -0.5, null);
        game.take();
        assertEquals(1, runCommand("/patch_black_visitor house"));
        assertTrue(game.take().contains(chat("patch.black_visitor.house.started")));
        // The house shuts its door, and only one house runs per player.
        assertFalse(game.level().getBlockState(door).getValue(DoorBlock.OPEN));
        // A second house for the same player is refused while the first one runs.
        assertEquals(0, runCommand("/patch_black_visitor house"));
        assertEquals(1, runCommand("/patch_black_visitor stop"));
        // A protected (creative) player gets no countdown.
        game.player().setGameMode(GameType.CREATIVE);
        assertEquals(0, runCommand("/patch_black_visitor countdown"));
        game.player().setGameMode(GameType.SURVIVAL);
    }
}
