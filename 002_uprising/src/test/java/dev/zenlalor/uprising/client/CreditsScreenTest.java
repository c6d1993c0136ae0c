package dev.zenlalor.uprising.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.RitualBossEntity;
import net.minecraft.client.gui.GuiGraphics;
import standin.Game;

/** U7: when the ritual ends the credits roll; Continue opens after 24 seconds, fades out and tells the server, which ends the ritual. */
class CreditsScreenTest {
    static Game game;

    @Test
    void creditsRollAndContinue() throws InterruptedException {
        game = new Game(7L);
        game.tick(1);
        game.click("I understand");
        game.act("/patch_probe ritual");
        RitualBossEntity boss = game.level().getEntitiesOfClass(RitualBossEntity.class, game.player().getBoundingBox().inflate(40)).get(0);
        game.tick(1150);
        game.act("/patch_tentacles 4");
        game.tick(150);
        for (int i = 0; i < 26; i++) { // holding the skip key through the speech
            game.key("key.uprising.skip_dialogue");
            game.tick();
        }
        game.tick(300);
        RiftCreditsScreen credits = assertInstanceOf(RiftCreditsScreen.class, game.client().screen);
        playFor(3000);
        assertEquals(List.of("PATCH", "The storm is over.", "Something still remains."), text());

        // Before 24 seconds nothing moves it on, and there is no Continue to click.
        game.key("escape");
        game.key("enter");
        assertEquals("no button \"Continue\"", game.client().clickButton("Continue"));
        assertFalse(credits.isClosing());
        while (!credits.ready()) playFor(500);
        playFor(500);
        assertEquals(List.of("PATCH", "The Rift Is Closed", "This is not the end.", "Thank you for playing.", "Continue"), text());
        game.take();
        game.click("Continue");
        assertTrue(credits.isClosing());
        assertTrue(game.take().stream().anyMatch(l -> l.startsWith("[sound] play uprising:rift_continue")));

        // The screen fades for 3.5 seconds; only then does the server hear, and the last watcher ends the ritual.
        playFor(3000);
        assertSame(credits, game.client().screen);
        assertFalse(boss.isRemoved());
        playFor(1000);
        assertNull(game.client().screen);
        assertTrue(boss.isRemoved());
    }

    /** Plays on at the game's pace for a while: a tick each 50 ms. */
    private static void playFor(long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1_000_000L;
        while (System.nanoTime() < end) {
            game.tick();
            Thread.sleep(50);
        }
    }

    private static List<String> text() {
        return GuiGraphics.lastFrame().stream().map(GuiGraphics.DrawnText::text).toList();
    }
}
