/*
 * Forces dreams and sleep paralysis through /patch_dream on one game from seed 5, ticked 60 times
 * before any test. The tests have no @Order, so the order they run in is not fixed. After each
 * test, a wake command and 5 ticks return the player to the overworld and clear the log, so no
 * test depends on another's end state. The dimension helper returns the full level id, such as
 * "uprising:dream_night".
 */
package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.runCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.BlackVisitorEntity;
import dev.zenlalor.uprising.content.SleepParalysis;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import standin.Game;

/** /patch_dream forces a dream or sleep paralysis and wakes the player from either. */
class PatchDreamCommandTest {
    private static Game game;

    @BeforeAll
    static void start() {
        game = new Game(5L);
        game.tick(60);
    }

    @AfterEach
    void wake() {
        // The return value is ignored because wake returns 0 when the player is not asleep, as the
        // first test shows.
        runCommand("patch_dream wake");
        game.tick(5);
        game.take();
    }

    @Test
    void visitorDreamTakesThePlayerAwayAndWakeBringsThemBack() {
        // Recorded so the test can check that waking returns the player to the same block.
        BlockPos home = game.player().blockPosition();
        assertEquals(1, runCommand("patch_dream visitors"));
        assertTrue(game.take().contains(chat("patch.dream.test.start")));
        game.tick(60);
        assertEquals("uprising:dream_night", dimension());
        // The visitor dream places seven BlackVisitorEntity within 12 blocks of the player's box.
        assertEquals(7, game.level().getEntitiesOfClass(BlackVisitorEntity.class, game.player().getBoundingBox().inflate(12)).size());
        // One dream at a time.
        assertEquals(0, runCommand("patch_dream flesh"));
        assertTrue(game.take().contains(chat("patch.dream.test.busy")));
        assertEquals(1, runCommand("patch_dream wake"));
        assertEquals("minecraft:overworld", dimension());
        assertEquals(home, game.player().blockPosition());
        // A second wake is refused with the not_asleep message.
        assertEquals(0, runCommand("patch_dream wake"));
        assertTrue(game.take().contains(chat("patch.dream.test.not_asleep")));
    }

    @Test
    void liminalAndFleshDreamsEachOpenTheirOwnDimension() {
        for (String[] kind : new String[][] {{"liminal", "uprising:dream_liminal"}, {"flesh", "uprising:dream_flesh"}}) {
            assertEquals(1, runCommand("patch_dream " + kind[0]));
            // The player waits at home while the dream is prepared, then is moved in.
            for (int i = 0; i < 300 && dimension().equals("minecraft:overworld"); i++) game.tick();
            assertEquals(kind[1], dimension());
            assertEquals(1, runCommand("patch_dream wake"));
            assertEquals("minecraft:overworld", dimension());
        }
    }

    @Test
    void paralysisNeedsABedWithinReach() {
        BlockPos at = game.player().blockPosition();
        // A bed 6 blocks east is refused with the bed message.
        game.level().setBlock(at.offset(6, 0, 0), Blocks.RED_BED.defaultBlockState(), 3);
        assertEquals(0, runCommand("patch_dream paralysis"));
        assertTrue(game.take().contains(chat("patch.paralysis.cmd.bed")));
        // A bed three blocks away is found and the player is put into it.
        game.level().setBlock(at.offset(3, 0, 0), Blocks.RED_BED.defaultBlockState(), 3);
        assertEquals(1, runCommand("patch_dream paralysis"));
        assertTrue(SleepParalysis.active(game.player()));
        assertTrue(game.player().isSleeping());
        game.tick(40);
        // Paralysis claims the player: no dream and no second paralysis.
        assertEquals(0, runCommand("patch_dream liminal"));
        assertEquals(0, runCommand("patch_dream paralysis"));
        assertEquals(1, runCommand("patch_dream wake"));
        assertFalse(SleepParalysis.active(game.player()));
        assertFalse(game.player().isSleeping());
    }

    private static String dimension() {
        return game.level().dimension().location().toString();
    }
}
