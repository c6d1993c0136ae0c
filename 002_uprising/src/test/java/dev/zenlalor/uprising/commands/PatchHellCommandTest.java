/*
 * Runs the operator /patch_hell subcommands against one shared game and checks each result along
 * with the chat, sounds, client screens, dimension and saved data each one leaves behind. Most
 * subcommands return 1 when they act and 0 when they refuse, while status, tally info, mind and
 * sewn status return a value that the test compares directly. All tests share one player and
 * world, so stop() ends whatever a test left running and drains the output before the next test
 * begins. Expected chat lines are built with Play.chat from a translation key and its arguments.
 */
package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.runCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.client.BackupScreen;
import dev.zenlalor.uprising.client.FakeDeathScreen;
import dev.zenlalor.uprising.content.BackupDirector;
import dev.zenlalor.uprising.content.QuitMemory;
import dev.zenlalor.uprising.content.SewnDirector;
import dev.zenlalor.uprising.content.SewnEntity;
import dev.zenlalor.uprising.content.SleepParalysis;
import dev.zenlalor.uprising.content.Tally;
import dev.zenlalor.uprising.content.TwinDeal;
import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import standin.Game;

/** The operator controls of the Hell patch, each reporting what it did. */
class PatchHellCommandTest {
    /**
     * Static because start() builds the game once for every test; state such as the tally carries
     * from one test to the next.
     */
    private static Game game;

    @BeforeAll
    static void start() {
        game = new Game(12L);
        // Sixty ticks of play come before any command reaches the player.
        game.tick(60);
    }

    @AfterEach
    void stop() {
        // Runs even when a test already stopped everything, so stop with nothing active must be
        // harmless.
        runCommand("patch_hell stop");
        game.tick(10);
        // Drains collected output so each test's assertions see only the lines it caused.
        game.take();
    }

    @Test
    void statusReportsTallyEscapeAndMind() {
        // Tally 3, escape cover and mind 60 are set first so status has known values to report.
        assertEquals(1, runCommand("patch_hell tally 3"));
        assertEquals(1, runCommand("patch_hell escape cover"));
        assertEquals(1, runCommand("patch_hell mind 60"));
        game.take();
        // The result is the tally level; times are whole seconds of the level's countdown and chase.
        assertEquals(3, runCommand("patch_hell status"));
        Component off = Component.translatable("options.off");
        // With tally 3 the countdown reads 18 seconds and the chase 36; the two off components are
        // settings not turned on, and the mind line carries 60 and 3.
        assertEquals(List.of(chat("patch.hell.cmd.status", 3, 18, 36, "cover", off, off), chat("patch.hell.cmd.mind", 60, 3)), game.take());
        // Both calls return the stored value, so tally 3 and mind 60 can be checked without
        // parsing chat.
        assertEquals(3, runCommand("patch_hell tally info"));
        assertEquals(60, runCommand("patch_hell mind"));
        assertEquals(1, runCommand("patch_hell mind pace skip"));
        // After the skip the next lie is a second away.
        assertEquals(1, runCommand("patch_hell mind pace"));
        // The bell tolls once per point of the tally; the creeper's hiss comes from behind the player.
        assertEquals(1, runCommand("patch_hell tally bell"));
        assertEquals(1, runCommand("patch_hell trip creeper"));
        // 140 ticks leave room for the three tolls and the hiss to be recorded.
        game.tick(140);
        List<String> shown = game.take();
        // Counts lines naming the bell sound, which must equal the tally of 3.
        assertEquals(3, shown.stream().filter(l -> l.contains("uprising:buried_bell")).count(), shown::toString);
        assertTrue(shown.stream().anyMatch(l -> l.contains("minecraft:entity.creeper.primed")), shown::toString);
    }

    @Test
    void badValuesChangeNothing() {
        assertEquals(1, runCommand("patch_hell escape water"));
        // The rejected word leaves the stored escape at "water", which is read from the player's
        // saved scenes below.
        assertEquals(0, runCommand("patch_hell escape sideways"));
        assertEquals("water", UprisingSavedData.get(game.server()).get(game.player().getUUID()).scenes.getString("hell_escape"));
        // Read now rather than assumed, because another test on the shared game may already have
        // set the tally.
        int tally = Tally.level(game.player());
        assertEquals(0, runCommand("patch_hell tally 11"));
        assertEquals(tally, Tally.level(game.player()));
        assertEquals(0, runCommand("patch_hell trip nothing"));
        assertTrue(game.take().contains(chat("patch.hell.cmd.failed")));
        assertEquals(0, runCommand("patch_hell quit nowhere"));
    }

    @Test
    void backupCopiesTheWorldAndWakesBackHome() {
        ServerPlayer p = game.player();
        // Rollback is refused while the player is not yet inside the copy.
        assertEquals(0, runCommand("patch_hell backup rollback"));
        assertEquals(1, runCommand("patch_hell backup"));
        assertInstanceOf(BackupScreen.class, game.client().screen);
        // After 120 ticks the player has passed from the backup screen into the uprising:backup
        // dimension.
        game.tick(120);
        assertTrue(BackupDirector.inside(p));
        assertEquals("uprising:backup", dimension());
        runCommand("patch_hell backup status");
        assertTrue(game.take().stream().anyMatch(l -> l.contains("inside 3/3")));
        // A candle put out is lit again by a rollback.
        BlockPos candle = BlockPos.betweenClosedStream(p.blockPosition().offset(-22, -8, -22), p.blockPosition().offset(22, 8, 22))
                .filter(b -> game.level().getBlockState(b).getBlock() instanceof CandleBlock).findFirst().orElseThrow().immutable();
        // The candle comes from a 45 by 17 by 45 box around the player, and orElseThrow fails the
        // test if the copy has none; flag 3 updates neighbours and sends the change to clients.
        game.level().setBlock(candle, game.level().getBlockState(candle).setValue(CandleBlock.LIT, false), 3);
        game.tick(6);
        assertEquals(1, runCommand("patch_hell backup rollback"));
        assertTrue(game.level().getBlockState(candle).getValue(CandleBlock.LIT));
        assertEquals(1, runCommand("patch_hell backup candles"));
        assertEquals(1, runCommand("patch_hell backup wake"));
        // One ending per stay: the second is refused.
        assertEquals(0, runCommand("patch_hell backup caught"));
        // After 120 ticks the player is back in the overworld and no longer counted inside.
        game.tick(120);
        assertEquals("minecraft:overworld", dimension());
        assertFalse(BackupDirector.inside(game.player()));
    }

    @Test
    void sewnComesOnlyInTheDarkAndOnlyOnce() {
        // Day time 18000 is midnight, so the Sewn has the dark it needs.
        game.level().setDayTime(18000);
        assertEquals(1, runCommand("patch_hell sewn"));
        assertEquals(1, game.level().getEntitiesOfClass(SewnEntity.class, game.player().getBoundingBox().inflate(30)).size());
        assertEquals(0, runCommand("patch_hell sewn"));
        // The status result is compared to SewnDirector.met for the same player.
        assertEquals(SewnDirector.met(game.player()), runCommand("patch_hell sewn status"));
        assertEquals(1, runCommand("patch_hell sewn soon"));
        assertEquals(1, runCommand("patch_hell stop"));
        assertFalse(SewnDirector.active(game.player()));
        // Morning is restored so later tests in the shared world run in daylight.
        game.level().setDayTime(1000);
    }

    @Test
    void paralysisStartsAtTheNearestBed() {
        assertEquals(0, runCommand("patch_hell paralysis"));
        assertTrue(game.take().contains(chat("patch.paralysis.cmd.bed")));
        // A bed two blocks east and one south is close enough to count as the nearest bed.
        game.level().setBlock(game.player().blockPosition().offset(2, 0, 1), Blocks.RED_BED.defaultBlockState(), 3);
        assertEquals(1, runCommand("patch_hell paralysis"));
        assertTrue(SleepParalysis.active(game.player()));
        game.tick(20);
        // While paralysis is running, a second start is refused.
        assertEquals(0, runCommand("patch_hell paralysis"));
        assertEquals(1, runCommand("patch_hell stop"));
        assertFalse(SleepParalysis.active(game.player()));
    }

    @Test
    void eventsFireOnRequest() {
        ServerPlayer p = game.player();
        // An empty keepsake pouch gives the player's own head.
        assertEquals(1, runCommand("patch_hell keepsake"));
        List<ItemEntity> drops = game.level().getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(3));
        assertTrue(drops.stream().anyMatch(d -> d.getItem().is(Items.PLAYER_HEAD)), drops::toString);
        assertEquals(1, runCommand("patch_hell quit sewn"));
        // The saved quit scene is read back through QuitMemory; "quit now" below resets it to "-".
        assertEquals("sewn", QuitMemory.waiting(p));
        assertEquals(1, runCommand("patch_hell quit now"));
        assertEquals("-", QuitMemory.waiting(p));
        assertEquals(1, runCommand("patch_hell quit"));
        assertEquals(1, runCommand("patch_hell away"));
        assertEquals(1, runCommand("patch_hell deal"));
        assertTrue(TwinDeal.pending(p));
        assertEquals(1, runCommand("patch_hell fake_death"));
        game.tick(2);
        // Two ticks let the fake death screen open on the client.
        assertInstanceOf(FakeDeathScreen.class, game.client().screen);
        // Drained so that the first line collected after diagnose is its head line.
        game.take();
        assertEquals(1, runCommand("patch_hell diagnose"));
        List<String> diagnosis = game.take();
        assertEquals(chat("patch.hell.diag.head", "Player"), diagnosis.get(0));
        // Each diagnosis line pairs a translated label with a value: keepsakes read "0" and quit
        // reads "-", matching the reset above.
        assertTrue(diagnosis.contains(chat("patch.hell.diag.line", Component.translatable("patch.hell.diag.keepsakes"), "0")), diagnosis::toString);
        assertTrue(diagnosis.contains(chat("patch.hell.diag.line", Component.translatable("patch.hell.diag.quit"), "-")), diagnosis::toString);
        assertEquals(1, runCommand("patch_hell stop"));
        // Stop also clears the pending twin deal.
        assertFalse(TwinDeal.pending(p));
    }

    /**
     * Reads game.level() on each call, so the id follows the level the player is in, such as
     * uprising:backup or minecraft:overworld.
     */
    private static String dimension() {
        return game.level().dimension().location().toString();
    }
}
