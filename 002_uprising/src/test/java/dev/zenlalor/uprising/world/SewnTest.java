package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.actionBar;
import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.writeRunFile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import dev.zenlalor.uprising.content.SewnDirector;
import dev.zenlalor.uprising.content.SewnEntity;
import standin.Game;

/** The Sewn stalks by sound: it hears chat and breaking, strikes a noisy owner up close and gives up on a quiet one. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SewnTest {
    @TempDir static Path run;
    static Game game;

    @BeforeAll
    static void start() throws IOException {
        // The Paint Broken stays away so a due Sewn is left to come by itself.
        writeRunFile(run, "serverconfig/patch-paint.toml", "enabled = false\n");
        game = new Game(5L, run, line -> {});
    }

    static SewnEntity sewn() {
        return game.level().getEntitiesOfClass(SewnEntity.class, game.player().getBoundingBox().inflate(64)).stream().findFirst().orElse(null);
    }

    @Test
    @Order(1)
    void theSewnHuntsBySound() {
        game.server().overworld().setDayTime(14000); // night under open sky
        game.take();
        game.act("/patch_hell sewn");
        assertTrue(game.take().contains(actionBar("patch.hell.sewn.intro")));
        SewnEntity sewn = sewn();
        double away = sewn.distanceTo(game.player());
        assertTrue(away > 14 && away < 24, "it starts behind, " + away + " away");
        assertTrue(SewnDirector.active(game.player()));

        game.tick(60);
        game.take();
        game.say("where are you");
        assertTrue(game.take().contains(actionBar("patch.hell.sewn.chat")), "it heard the chat");
        game.tick(120); // it walks to the voice
        assertTrue(sewn.distanceTo(game.player()) < 3.6, "beside the player: " + sewn.distanceTo(game.player()));
        assertEquals(20.0F, game.player().getHealth());

        game.breakBlock(game.player().blockPosition().offset(1, -1, 1));
        game.tick(2);
        assertEquals(12.0F, game.player().getHealth(), "breaking a block next to it draws a strike");

        game.take();
        game.tick(200); // beside a quiet player for a while, it walks off
        assertTrue(sewn.distanceTo(game.player()) > 3.6, "it walked off: " + sewn.distanceTo(game.player()));
        game.tick(630); // quiet long enough, it leaves
        assertTrue(game.take().contains(actionBar("patch.hell.sewn.lost")));
        assertFalse(SewnDirector.active(game.player()));
        assertTrue(sewn.isRemoved());
    }

    @Test
    @Order(2)
    void sewnRules() {
        game.take();
        String failed = chat("patch.hell.cmd.failed");
        // By day under open sky there is no dim floor for it, even when forced.
        game.server().overworld().setDayTime(24000 + 6000);
        game.tick(1);
        assertFalse(SewnDirector.darkHere(game.player()));
        game.act("/patch_hell sewn");
        assertFalse(SewnDirector.active(game.player()));
        assertTrue(game.take().contains(failed));

        game.server().overworld().setDayTime(24000 + 14000);
        game.act("/patch_hell sewn");
        assertTrue(SewnDirector.active(game.player()));
        game.act("/patch_hell sewn");
        List<String> shown = game.take();
        assertTrue(shown.contains(failed), "one at a time: " + shown);
        assertEquals(1, game.level().getEntitiesOfClass(SewnEntity.class, game.player().getBoundingBox().inflate(64)).size());
        assertFalse(SewnDirector.canStart(game.player()));

        // It hears only within range: a block broken 30 blocks from it is not heard.
        SewnEntity sewn = sewn();
        game.tp(sewn.getX() + 30, 64, sewn.getZ(), null);
        game.tick(20);
        int quiet = sewn.ownerQuiet();
        game.breakBlock(game.player().blockPosition().below());
        assertTrue(quiet > 0);
        assertEquals(quiet, sewn.ownerQuiet());

        // Leaving the game takes it away.
        game.logout();
        game.tick(2);
        assertTrue(sewn.isRemoved());
        game.login();
        assertFalse(SewnDirector.active(game.player()));
    }

    @Test
    @Order(3)
    void aDueSewnComesByItself() {
        game.server().overworld().setDayTime(48000 + 14000);
        game.act("/patch_hell sewn soon");
        game.take();
        // No forced start: within five minutes of a dark night it comes by itself.
        for (int second = 0; second < 300 && !SewnDirector.active(game.player()); second++) game.tick(20);
        assertTrue(game.take().contains(actionBar("patch.hell.sewn.intro")));
        assertTrue(SewnDirector.active(game.player()));
    }
}
