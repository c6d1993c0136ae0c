/*
 * Checks the backup scene, in which a night's sleep can move the player into a frozen, mirrored
 * copy of the world until they snuff its candles, fall off its edge or run out of time. A config
 * file written to the run folder before start makes the copy last 90 seconds and lets every
 * qualifying night roll a hit. The tests share one game with seed 25 and run in @Order sequence.
 * Order 0 sleeps in the cabin's bed and expects no backup, order 1 takes the way home through the
 * candles, order 2 falls out over the edge, and order 3 covers a rollback and the time running
 * out.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.writeRunFile;
import static dev.zenlalor.uprising.Play.actionBar;
import static dev.zenlalor.uprising.Play.sleepNightAfterNight;
import static dev.zenlalor.uprising.Play.translated;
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

import dev.zenlalor.uprising.content.BackupDirector;
import dev.zenlalor.uprising.content.BossHomeData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import standin.Game;

/** A night's sleep may wake in a mirrored backup of the world; snuffing its candles opens the way home. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BackupTest {
    static Game game;
    static final List<String> shown = new ArrayList<>();
    static final BlockPos BED = new BlockPos(2, 64, 2);

    @BeforeAll
    static void start() throws Exception {
        // A fresh temporary folder serves as the run folder, so the config file below is in place
        // before the game starts.
        Path run = Files.createTempDirectory("backup");
        // The copy lasts its shortest allowed time, 90 seconds, and every qualifying night rolls a hit.
        writeRunFile(run, "serverconfig/patch-hell.toml", "[backup]\nseconds = 90\nchance = 100\n");
        game = new Game(25L, run, shown::add);
        game.tick(20);
    }

    /**
     * Scans a 49×17×49 box (offsets −24 to 24 on x and z, −8 to 8 on y), 40,817 positions, and
     * returns every lit candle; immutable() is needed because betweenClosed hands back one mutable
     * position that it reuses at each step.
     */
    private static List<BlockPos> litCandles() {
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos b : BlockPos.betweenClosed(game.player().blockPosition().offset(-24, -8, -24), game.player().blockPosition().offset(24, 8, 24))) {
            BlockState s = game.level().getBlockState(b);
            if (s.getBlock() instanceof CandleBlock && s.getValue(CandleBlock.LIT)) out.add(b.immutable());
        }
        return out;
    }

    @Test
    @Order(0)
    void aSleepInTheCabinsSafeAreaStartsNoBackup() {
        // Compass use stores a boss home; the bed checked here sits 3 west, 6 up and 2 north of
        // that position.
        game.act("/patch_hell tally 4");
        game.give("uprising:broken_compass", 1);
        game.use();
        BlockPos bed = BossHomeData.get(game.level()).position().offset(-3, 6, -2);
        // sleepNightAfterNight gives −1 when no night met the condition, so this asserts that one
        // night in this bed never put the player inside a backup.
        assertEquals(-1, sleepNightAfterNight(bed, 1, 110, () -> BackupDirector.inside(game.player())));
    }

    @Test
    @Order(1)
    void aNightsSleepWakesInTheBackupAndItsCandlesLeadHome() {
        game.act("/patch_hell tally 4");
        // Up to 12 nights are tried; a result of 0 or more means one of them ended inside the
        // backup.
        assertTrue(sleepNightAfterNight(BED, 12, 110, () -> BackupDirector.inside(game.player())) >= 0);
        assertTrue(shown.contains("[screen] BackupScreen \"" + translated("patch.hell.backup.screen.restore") + "\""), shown::toString);
        // The copy loads behind the screen; then the sleeper stands in its mirror image.
        for (int t = 0; t < 200 && !BackupDirector.inCopy(game.level()); t++) game.tick();
        assertEquals(BackupDirector.BACKUP, game.level().dimension());
        Vec3 arrival = game.player().position();
        // 2.5 is the centre of BED's x column, so the arrival point lines up with the real bed in
        // the mirror image.
        assertEquals(2.5, arrival.x, 0.01);
        assertTrue(shown.contains(actionBar("patch.hell.backup.hint")));
        // Nothing in the copy breaks, and its bed won't take the sleeper home yet.
        shown.clear();
        // Breaking the block under the player fails, and the frozen hint explains why.
        assertFalse(game.breakBlock(game.player().blockPosition().below()));
        assertTrue(shown.contains(actionBar("patch.hell.backup.frozen")));
        List<BlockPos> candles = litCandles();
        // This seed's copy holds exactly three lit candles within the scan box.
        assertEquals(3, candles.size());
        for (BlockPos c : candles) {
            // The player stands at the centre of the block east of each candle, close enough to
            // use it.
            game.tp(c.getX() + 1.5, c.getY(), c.getZ() + 0.5, null);
            game.useOn(c);
            game.tick(5);
        }
        // The candle hint with 1 and 3 shows progress after the first snuff; the home hint follows
        // once all three are out.
        assertTrue(shown.contains(actionBar("patch.hell.backup.candle", 1, 3)), shown::toString);
        assertTrue(shown.contains(actionBar("patch.hell.backup.home")), shown::toString);
        // "home 0/3" means that no candle of the three is still lit.
        assertTrue(BackupDirector.describe(game.player()).startsWith("home 0/3"), BackupDirector.describe(game.player()));
        // Back where they arrived, the sleeper wakes in the real bed; a candle is left beside it.
        game.tp(arrival.x, arrival.y, arrival.z, null);
        // Returning to the arrival point ends the copy within at most 100 ticks.
        for (int t = 0; t < 100 && BackupDirector.inside(game.player()); t++) game.tick();
        assertFalse(BackupDirector.inside(game.player()));
        assertEquals("minecraft:overworld", game.level().dimension().location().toString());
        assertEquals(BED, game.player().blockPosition());
        assertTrue(shown.contains(actionBar("patch.hell.backup.saved")), shown::toString);
        boolean trace = false;
        // Looks over the 3×3 square around BED at the bed's height; one candle anywhere there sets
        // trace.
        for (BlockPos b : BlockPos.betweenClosed(BED.offset(-1, 0, -1), BED.offset(1, 0, 1)))
            trace |= game.level().getBlockState(b).getBlock() instanceof CandleBlock;
        assertTrue(trace);
    }

    @Test
    @Order(2)
    void whoFallsOutOfTheCopyLosesIt() {
        // The command starts a backup directly, with no sleep or roll.
        game.act("/patch_hell backup");
        for (int t = 0; t < 200 && !BackupDirector.inCopy(game.level()); t++) game.tick();
        shown.clear();
        // Beyond its ragged edge the copy is void.
        game.tp(game.player().getX() + 40, game.player().getY(), game.player().getZ(), null);
        // Falling out ends the copy; the loop stops once the player is no longer inside, at most
        // 200 ticks later.
        for (int t = 0; t < 200 && BackupDirector.inside(game.player()); t++) game.tick();
        assertTrue(shown.contains(actionBar("patch.hell.backup.fell")), shown::toString);
        assertEquals("minecraft:overworld", game.level().dimension().location().toString());
        // A chat line ending in the twin's lost message must also appear.
        assertTrue(shown.stream().anyMatch(l -> l.endsWith(translated("patch.hell.backup.lost.twin"))), shown::toString);
    }

    @Test
    @Order(3)
    void aRollbackRelightsASnuffedCandleAndTheCopyRunsOutOfTime() {
        game.act("/patch_hell backup");
        for (int t = 0; t < 200 && !BackupDirector.inCopy(game.level()); t++) game.tick();
        // Takes the first candle found; this copy again holds three.
        BlockPos candle = litCandles().get(0);
        Vec3 arrival = game.player().position();
        game.tp(candle.getX() + 1.5, candle.getY(), candle.getZ() + 0.5, null);
        game.useOn(candle);
        game.tick(10);
        // Ten ticks after use the candle is out.
        assertFalse(game.level().getBlockState(candle).getValue(CandleBlock.LIT));
        // Walking back, the copy rolls back (this seed's roll): the candle burns again and the
        // player stands where they were moments before.
        game.tp(arrival.x, arrival.y, arrival.z, null);
        // Waits up to 420 ticks (21 seconds at 20 ticks a second) for the rollback to light the
        // candle again.
        for (int t = 0; t < 420 && !game.level().getBlockState(candle).getValue(CandleBlock.LIT); t++) game.tick();
        assertTrue(game.level().getBlockState(candle).getValue(CandleBlock.LIT));
        // "inside 3/3": all three candles are lit again after the rollback.
        assertTrue(BackupDirector.describe(game.player()).startsWith("inside 3/3"), BackupDirector.describe(game.player()));
        shown.clear();
        // The copy warns a minute before its end (90 seconds, set in patch-hell.toml).
        for (int t = 0; t < 700 && !shown.contains(actionBar("patch.hell.backup.minute")); t++) game.tick();
        assertTrue(shown.contains(actionBar("patch.hell.backup.minute")), shown::toString);
        // The remaining 60 seconds are 1200 ticks, within this 1400-tick cap; timing out returns
        // the player to the overworld.
        for (int t = 0; t < 1400 && BackupDirector.inside(game.player()); t++) game.tick();
        assertTrue(shown.contains(actionBar("patch.hell.backup.timeout")), shown::toString);
        assertEquals("minecraft:overworld", game.level().dimension().location().toString());
    }
}
