/*
 * Rolls the credits in one test on a game with seed 7. The probe ritual spawns a boss, whose id
 * goes out in a RitualCreditsPacket, and playFor then drives the screen in real time. Every packet
 * LocalNetwork delivers is recorded in delivered, which shows when RitualContinuePacket reaches
 * the server.
 */
package dev.zenlalor.uprising.client;

import static dev.zenlalor.uprising.Play.drawnText;
import static dev.zenlalor.uprising.Play.player;
import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.network.ModNetwork;
import dev.zenlalor.uprising.network.RitualCreditsPacket;
import net.minecraftforge.network.LocalNetwork;
import net.minecraftforge.network.PacketDistributor;
import standin.Game;

/** U7: the ritual's credits packet rolls the credits; Continue opens after 24 seconds, fades out and only then tells the server. */
class CreditsScreenTest {
    static Game game;
    static final List<String> delivered = new ArrayList<>();

    @Test
    void creditsRollAndContinue() throws InterruptedException {
        // The trace is set before the game starts, so no delivery is missed.
        LocalNetwork.trace = delivered::add;
        game = startPastTheWarning(7L);
        game.act("/patch_probe ritual");
        // The first boss found within 40 blocks of the player is the one the credits packet names.
        RitualBossEntity boss = game.level().getEntitiesOfClass(RitualBossEntity.class, player().getBoundingBox().inflate(40)).get(0);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player()), new RitualCreditsPacket(boss.getId()));
        game.tick();
        RiftCreditsScreen credits = assertInstanceOf(RiftCreditsScreen.class, game.client().screen);
        playFor(3000);
        assertEquals(List.of("PATCH", "The storm is over.", "Something still remains."), drawnText());

        // Before 24 seconds nothing moves it on, and there is no Continue to click.
        game.key("escape");
        game.key("enter");
        // clickButton returns a message instead of clicking when no button by that name exists.
        assertEquals("no button \"Continue\"", game.client().clickButton("Continue"));
        assertFalse(credits.isClosing());
        while (!credits.ready()) playFor(500);
        // Half a second after ready, Continue is among the drawn lines.
        playFor(500);
        assertEquals(List.of("PATCH", "The Rift Is Closed", "This is not the end.", "Thank you for playing.", "Continue"), drawnText());
        // Clears the shown lines so the sound check sees only what the click produced.
        game.take();
        game.click("Continue");
        assertTrue(credits.isClosing());
        assertTrue(game.take().stream().anyMatch(l -> l.startsWith("[sound] play uprising:rift_continue")));

        // The screen fades for 3.5 seconds; only then does it tell the server.
        delivered.clear();
        playFor(3000);
        assertSame(credits, game.client().screen);
        assertFalse(delivered.contains("to server: RitualContinuePacket"));
        // Three seconds into the 3.5-second fade nothing has changed; one more second passes the
        // end of the fade.
        playFor(1000);
        assertNull(game.client().screen);
        assertTrue(delivered.contains("to server: RitualContinuePacket"), delivered::toString);
    }

    /** Plays on at the game's pace for a while: a tick each 50 ms. */
    private static void playFor(long millis) throws InterruptedException {
        // A deadline on nanoTime with a 50 ms sleep per tick keeps ticks near 20 a second; because
        // each tick also takes time, a call runs somewhat fewer than millis / 50 ticks, for
        // example a few under 60 for 3000.
        long end = System.nanoTime() + millis * 1_000_000L;
        while (System.nanoTime() < end) {
            game.tick();
            Thread.sleep(50);
        }
    }
}
