/*
 * Four ordered tests share one game with seed 4, and each opens a fake death screen with
 * /patch_hell fake_death and checks how it ends. Respawn wakes the player, and Title Screen
 * refuses and wakes them 30 ticks later. Escape works only from the 60th tick, an untouched screen
 * wakes the player at tick 200, and a real death replaces the fake. Waking is detected by the
 * action bar line in WOKE.
 */
package dev.zenlalor.uprising.client;

import static dev.zenlalor.uprising.Play.drawnText;
import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import standin.Game;

/** U4: /patch_hell fake_death shows a death screen that is not real; Respawn wakes the player, the title button refuses and wakes them later. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FakeDeathTest {
    static final String WOKE = "[actionbar] You weren't dead. Not yet.";
    static Game game;

    @BeforeAll
    static void start() {
        game = startPastTheWarning(4L);
    }

    @Test
    @Order(1)
    void respawnWakesThePlayer() {
        // The tally set here is the score the screen shows.
        game.act("/patch_hell tally 3");
        game.act("/patch_hell fake_death");
        game.tick(1);
        assertInstanceOf(FakeDeathScreen.class, game.client().screen);
        assertEquals(List.of("You Died!", "Player was taken in the dark", "Score: 3", "Respawn", "Title Screen"), drawnText());
        // Both buttons start inactive; after 20 ticks in all, Respawn can be clicked.
        assertEquals(List.of("Respawn (inactive)", "Title Screen (inactive)"), game.client().screen.buttons());
        game.tick(19);
        // Clears earlier lines so the checks below see only what the click caused.
        game.take();
        game.click("Respawn");
        assertNull(game.client().screen);
        List<String> shown = game.take();
        assertTrue(shown.contains("[sound] play uprising:breath_close (master) volume 0.90 pitch 1.00"), shown::toString);
        assertTrue(shown.contains(WOKE), shown::toString);
        assertTrue(game.player().isAlive());
    }

    @Test
    @Order(2)
    void titleButtonRefusesThenWakes() {
        game.act("/patch_hell fake_death");
        game.tick(20);
        game.click("Title Screen");
        // Clicked at tick 20, Title Screen turns into an inactive "No."; 29 ticks later the screen
        // is still open, and the 30th tick closes it with the wake line.
        assertEquals(List.of("Respawn", "No. (inactive)"), game.client().screen.buttons());
        game.tick(29);
        assertInstanceOf(FakeDeathScreen.class, game.client().screen);
        game.take();
        game.tick(1);
        assertNull(game.client().screen);
        assertTrue(game.take().contains(WOKE));
    }

    @Test
    @Order(3)
    void escapeWaitsAndTheScreenClosesItself() {
        game.act("/patch_hell fake_death");
        game.tick(1);
        Screen fake = game.client().screen;
        game.act("/patch_hell fake_death");
        game.tick(1);
        assertSame(fake, game.client().screen, "no second fake over the first");
        game.key("escape");
        assertSame(fake, game.client().screen, "escape is refused for 60 ticks");
        // Escape, refused on the second tick, closes the screen once 60 ticks have passed since it
        // opened: 1 + 1 + 58.
        game.tick(58);
        game.key("escape");
        assertNull(game.client().screen);
        // Left alone it wakes the player after 200 ticks.
        game.act("/patch_hell fake_death");
        game.tick(199);
        assertInstanceOf(FakeDeathScreen.class, game.client().screen);
        game.take();
        game.tick(1);
        assertNull(game.client().screen);
        assertTrue(game.take().contains(WOKE));
    }

    @Test
    @Order(4)
    void aRealDeathEndsTheFake() {
        game.act("/patch_hell fake_death");
        game.tick(1);
        // The fake comes with a few seconds of full resistance, so only /kill gets through.
        game.player().hurt(game.player().damageSources().generic(), 1000f);
        assertEquals(20f, game.player().getHealth());
        game.tick(10);
        game.player().hurt(game.player().damageSources().genericKill(), 1000f);
        game.tick(2);
        assertInstanceOf(DeathScreen.class, game.client().screen);
        assertFalse(game.take().contains(WOKE), "no waking from a real death");
        // A new fake_death while the real death screen is up does not cover it.
        game.act("/patch_hell fake_death");
        game.tick(1);
        assertInstanceOf(DeathScreen.class, game.client().screen);
    }
}
