/*
 * Opens the severed crown's trial codex twice in one game. While the god is undefeated, the trial
 * shows as locked and the begin button is inactive. Once the godDefeated flag is set, the lock is
 * gone, and choosing the loom chapter and then begin starts a trial and moves the player to the
 * arena.
 */
package dev.zenlalor.uprising.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.client.thread.ThreadCodexScreen;
import dev.zenlalor.uprising.god.GodArena;
import dev.zenlalor.uprising.god.GodTrialData;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import standin.Game;

/** The severed crown opens the trial codex; once the god is defeated a trial can be begun from it. */
class SeveredCrownTest {
    /**
     * Uses the held crown, waits a tick for the screen to open on the client, and returns the
     * screen described as lines of text.
     */
    static List<String> open(Game game) {
        game.use();
        game.tick(1);
        assertTrue(game.client().f_91080_ instanceof ThreadCodexScreen);
        return game.client().describeScreen();
    }

    @Test
    void opensTheTrialCodex() {
        Game game = new Game(1L);
        game.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.give("uprising:severed_crown", 1);
        String locked = "  " + Component.translatable("thread.trial.locked").getString();
        String begin = Component.translatable("thread.codex.start").getString();

        List<String> screen = open(game);
        assertTrue(screen.contains(locked), screen::toString);
        // Buttons are described as bracketed labels, and an inactive one is marked in parentheses.
        assertTrue(screen.contains("  [" + begin + " (inactive)]"), screen::toString);
        assertEquals(1, game.player().getMainHandItem().getCount(), "the crown's own use never runs");

        GodArena.state(game.player()).putBoolean("godDefeated", true);
        // Closes the first screen so that the next use opens a fresh codex that reads the new
        // flag.
        game.client().setScreen(null);
        screen = open(game);
        assertFalse(screen.contains(locked), screen::toString);
        assertNull(GodTrialData.get(game.server()).active);
        game.click(Component.translatable("thread.chapter.loom").getString());
        game.tick(1);
        game.click(begin);
        game.tick(1);
        assertNotNull(GodTrialData.get(game.server()).active, "the chosen trial has begun");
        assertEquals(GodArena.KEY, game.player().level().dimension());
    }
}
