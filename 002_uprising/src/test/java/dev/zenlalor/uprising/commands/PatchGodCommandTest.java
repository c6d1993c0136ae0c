/*
 * Runs the god fight from /patch_god on one game from seed 8, with two ordered tests. The first
 * test shows that stop, phase and leave are refused with no fight. It then starts a fight, forces
 * a phase and an attack, leaves, and stops it. The second lowers the permission level to 0 and
 * shows that the trial codex still opens, but a trial starts only for a creative player. status()
 * cuts the fixed head from the status line and returns the rest: phase, attack, tick and, during a
 * trial, its name.
 */
package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.runCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.god.GodArena;
import dev.zenlalor.uprising.god.GodNodeEntity;
import dev.zenlalor.uprising.god.WorldGodEntity;
import dev.zenlalor.uprising.god.thread.ThreadPatterns;
import dev.zenlalor.uprising.god.thread.ThreadTrials;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import standin.Game;

/** /patch_god runs the god fight from the console and opens the optional trials. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PatchGodCommandTest {
    static final Game game = new Game(8L);

    static List<Entity> arena() {
        // Reads the arena level from the server, so it works even after the player has left it.
        return StreamSupport.stream(game.server().getLevel(GodArena.KEY).getAllEntities().spliterator(), false).toList();
    }

    static String status() {
        // Clears the log first, so the line found is from this status call; orElseThrow fails if
        // no line has the expected head.
        game.take();
        assertEquals(1, runCommand("/patch_god status"));
        // The head includes the counts from ThreadPatterns and ThreadTrials, so it matches only if
        // those counts are right.
        String head = "[chat] Threadholder: " + ThreadPatterns.size() + " attacks, " + ThreadTrials.size() + " trials | ";
        return game.take().stream().filter(l -> l.startsWith(head)).findFirst().orElseThrow().substring(head.length());
    }

    @Test
    @Order(1)
    void operatorStartsPhasesAttacksAndStopsTheFight() {
        assertEquals("inactive", status());
        assertEquals(0, runCommand("/patch_god stop"));
        assertEquals(0, runCommand("/patch_god phase 2"));
        assertEquals(0, runCommand("/patch_god leave"));
        assertEquals(1, runCommand("/patch_god start"));
        assertEquals(GodArena.KEY, game.level().dimension());
        // One fight at a time.
        assertEquals(0, runCommand("/patch_god start"));
        assertTrue(status().startsWith("phase=0 | attack= | tick=0"));
        assertEquals(1, runCommand("/patch_god phase 1"));
        // Phase 1 puts four GodNodeEntity in the arena.
        assertEquals(4, arena().stream().filter(e -> e instanceof GodNodeEntity).count());
        // An attack is forced only in its own phase.
        assertEquals(0, runCommand("/patch_god attack loom_lash"));
        assertEquals(1, runCommand("/patch_god attack loom_stomp"));
        assertTrue(status().startsWith("phase=1 | attack=loom_stomp"));
        assertEquals(1, runCommand("/patch_god leave"));
        assertEquals(Level.OVERWORLD, game.level().dimension());
        assertEquals(1, runCommand("/patch_god stop"));
        // Three ticks after stop, no WorldGodEntity is left in the arena.
        game.tick(3);
        assertTrue(arena().stream().noneMatch(e -> e instanceof WorldGodEntity));
        assertEquals(0, runCommand("/patch_god stop"));
        assertEquals("inactive", status());
    }

    @Test
    @Order(2)
    void trialsAreOpenToAllButLockedUntilUnlocked() {
        game.player().setPermissionLevel(0);
        game.take();
        assertEquals(1, runCommand("/patch_god trials"));
        assertTrue(game.take().stream().anyMatch(l -> l.startsWith("[screen] ThreadCodexScreen")));
        assertEquals(0, runCommand("/patch_god trial first_loom"));
        assertTrue(game.take().contains(chat("thread.trial.locked")));
        // A creative player has the trials unlocked.
        game.player().setGameMode(GameType.CREATIVE);
        // An unknown trial name is refused with the missing message.
        assertEquals(0, runCommand("/patch_god trial no_such_trial"));
        assertTrue(game.take().contains(chat("thread.trial.missing")));
        assertEquals(1, runCommand("/patch_god trial first_loom"));
        assertEquals(GodArena.KEY, game.level().dimension());
        // Permission 4 is raised only to try phase 5, which is refused. The status still shows
        // phase 1 of first_loom.
        game.player().setPermissionLevel(4);
        assertEquals(0, runCommand("/patch_god phase 5"));
        assertTrue(status().startsWith("phase=1 | attack= | tick=0 | trial=first_loom"));
        game.player().setPermissionLevel(0);
        // Leave is accepted at permission level 0.
        assertEquals(1, runCommand("/patch_god leave"));
        assertEquals(Level.OVERWORLD, game.level().dimension());
    }
}
