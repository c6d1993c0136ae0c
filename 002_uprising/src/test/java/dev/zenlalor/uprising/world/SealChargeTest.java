/*
 * Covers seal charges at altars and the cut of the last thread knot, using one seed-0 game for all
 * the tests in a fixed order. A charge starts when a needle is used on the altar while the price
 * is carried, or free in creative. Sixty ticks later it brings wave mobs, which carry a SealWave
 * UUID naming the player. The charge counts only while the player stands near the altar. Later
 * tests build on earlier ones: test 4 seals every kind by command before the knot cut, and test 5
 * resets both seals and threads so that they can be charged again.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.player;
import static dev.zenlalor.uprising.Play.translated;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.BossHomeData;
import dev.zenlalor.uprising.content.SealGate;
import dev.zenlalor.uprising.content.SealKind;
import dev.zenlalor.uprising.content.ThreadGate;
import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import standin.Game;

/** Seal charges bring their waves, pause away from the altar and end on logout; a knot cut finishes the threads. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SealChargeTest {
    static Game game;

    @BeforeAll
    static void start() {
        // The 20 ticks let the new world settle before the first test acts.
        game = new Game(0L);
        game.tick(20);
    }

    /**
     * Empties the main hand before the item is given, so that nothing held from an earlier test
     * stays in it.
     */
    static void hold(String item) {
        player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.give(item, 1);
    }

    /**
     * Stands on the block's centre, dz blocks towards +z, at the block's own height.
     */
    static void stand(BlockPos at, int dz) { game.tp(at.getX() + 0.5, at.getY(), at.getZ() + 0.5 + dz, null); }

    /**
     * Counts only the mobs marked as seal waves within 10 blocks of the block, so other mobs that
     * spawn nearby are ignored.
     */
    static List<Mob> waves(BlockPos at) {
        return game.level().getEntitiesOfClass(Mob.class, new AABB(at).inflate(10), m -> m.getPersistentData().hasUUID("SealWave"));
    }

    /**
     * Chat lines carry a bracketed prefix, so a match compares the text that follows "] ".
     */
    static boolean saw(List<String> lines, String text) { return lines.stream().anyMatch(l -> l.endsWith("] " + text)); }

    @Test
    @Order(0)
    void anOffhandStackCountsOnceTowardsThePrice() {
        BlockPos ash = SealGate.siteOf(player(), SealKind.ASH);
        stand(ash, 3);
        hold("uprising:needle");
        // One short of the price, one of it in the offhand.
        player().getInventory().add(new ItemStack(SealKind.ASH.first(), SealKind.ASH.firstCount() - 2));
        player().setItemInHand(InteractionHand.OFF_HAND, new ItemStack(SealKind.ASH.first(), 1));
        player().getInventory().add(new ItemStack(SealKind.ASH.second(), SealKind.ASH.secondCount()));
        game.useOn(ash);
        // The price falls short, so no charge starts.
        assertNull(SealGate.charging(player()));
        // Nothing is taken: all firstCount − 1 items are still there.
        assertEquals(SealKind.ASH.firstCount() - 1, player().getInventory().countItem(SealKind.ASH.first()));
        // Cleared so that the next test pays from an empty inventory.
        player().getInventory().clearContent();
    }

    @Test
    @Order(1)
    void sealChargeRunsItsWavesAndPausesAway() {
        BlockPos ash = SealGate.siteOf(player(), SealKind.ASH);
        stand(ash, 3);
        hold("uprising:needle");
        player().getInventory().add(new ItemStack(SealKind.ASH.first(), SealKind.ASH.firstCount()));
        player().getInventory().add(new ItemStack(SealKind.ASH.second(), SealKind.ASH.secondCount()));
        game.useOn(ash);
        assertEquals(SealKind.ASH, SealGate.charging(player()));
        // The first wave is due at tick 60 of the charge.
        game.tick(60);
        List<Mob> first = waves(ash);
        assertEquals(SealKind.ASH.waveCount(), first.size(), "the first wave comes at 60 ticks");
        for (Mob m : first) {
            assertEquals(player().getUUID(), m.getPersistentData().getUUID("SealWave"));
            assertEquals(player(), m.getTarget());
            // The horizontal distance from the altar's centre must fall inside the 5 to 7 block
            // ring where waves appear.
            double r = Math.hypot(m.getX() - ash.getX() - 0.5, m.getZ() - ash.getZ() - 0.5);
            assertTrue(r >= 5 && r <= 7, "wave ring " + r);
        }
        // Away from the altar the count stands still and the pause is told once.
        int before = SealGate.progress(player());
        stand(ash, 30);
        // Drains the earlier messages so that the count below sees only what the 100 ticks away
        // produced.
        game.take();
        game.tick(100);
        assertEquals(before, SealGate.progress(player()));
        // The "left" notice appears exactly once, not once on every tick spent away.
        assertEquals(1, game.take().stream().filter(l -> l.endsWith(translated("patch.seal.left"))).count());
        stand(ash, 3);
        game.tick(1);
        assertTrue(saw(game.take(), translated("patch.seal.back")));
        // Progress froze while the player was away, so a full RITUAL_TICKS back at the altar still
        // finishes the seal.
        game.tick(SealGate.RITUAL_TICKS);
        assertTrue(SealGate.sealed(player(), SealKind.ASH));
        assertTrue(saw(game.take(), translated("patch.seal.done", translated(SealKind.ASH.title()), 1)));
        assertEquals(0, waves(ash).size(), "all three waves are gone once the seal closes");
    }

    @Test
    @Order(2)
    void creativeChargeTakesNothingAndEndsOnLogout() {
        BlockPos deep = SealGate.siteOf(player(), SealKind.DEEP);
        stand(deep, 3);
        // In creative the price is not checked, so the needle and items are not needed.
        player().setGameMode(GameType.CREATIVE);
        game.take();
        game.useOn(deep);
        assertTrue(saw(game.take(), translated("patch.seal.creative")));
        assertEquals(SealKind.DEEP, SealGate.charging(player()));
        game.tick(60);
        assertEquals(SealKind.DEEP.waveCount(), waves(deep).size());
        // Logging out and back in ends the charge before any seal is made.
        game.logout();
        game.login();
        assertNull(SealGate.charging(player()));
        assertEquals(0, waves(deep).size(), "logging out drops the charge and its wave");
        assertFalse(SealGate.sealed(player(), SealKind.DEEP));
        player().setGameMode(GameType.SURVIVAL);
    }

    @Test
    @Order(3)
    void unattendedChargeExpires() {
        BlockPos drowned = SealGate.siteOf(player(), SealKind.DROWNED);
        stand(drowned, 3);
        hold("uprising:needle");
        player().getInventory().add(new ItemStack(SealKind.DROWNED.first(), SealKind.DROWNED.firstCount()));
        player().getInventory().add(new ItemStack(SealKind.DROWNED.second(), SealKind.DROWNED.secondCount()));
        game.useOn(drowned);
        stand(drowned, 40);
        // 2 × 20 × 65 + 1 = 2601 ticks, one past the 2600 limit, spent 40 blocks away so that the
        // charge cannot advance meanwhile.
        game.tick(2 * 20 * 65 + 1);
        assertNull(SealGate.charging(player()), "a charge older than 2600 ticks is dropped");
        assertFalse(SealGate.sealed(player(), SealKind.DROWNED));
    }

    @Test
    @Order(4)
    void lastKnotCutClosesTheThreads() {
        hold("uprising:needle");
        // The home position must be known before the knots can be placed around it.
        game.use(); // the needle finds the home the knots are planned around
        // At home the player is told once to close the seals, then once to cut the knots.
        BlockPos home = BossHomeData.get(game.level()).position();
        game.tp(home.getX() + 0.5, home.getY() + 1, home.getZ() + 0.5, null);
        game.take();
        // Eighty ticks at home are enough for the seal hint, and it must appear only once.
        game.tick(80);
        List<String> told = game.take();
        assertEquals(1, told.stream().filter(l -> l.endsWith(translated("patch.seal.hint"))).count(), told::toString);
        // Sealing every kind by command moves the hint on to the knots.
        for (SealKind k : SealKind.values()) game.act("/patch_seal seal " + k.id());
        game.tick(80);
        told = game.take();
        assertEquals(1, told.stream().filter(l -> l.endsWith(translated("patch.thread.hint"))).count(), told::toString);
        assertTrue(told.stream().noneMatch(l -> l.endsWith(translated("patch.seal.hint"))));
        // Knots 1 and 2 are cut by command, which leaves knot 0 as the last one to cut by hand.
        game.act("/patch_thread cut 1");
        game.act("/patch_thread cut 2");
        BlockPos knot = ThreadGate.siteOf(player(), 0);
        stand(knot, 3);
        // A yaw of 0 points away from the knot, showing that the charge does not depend on facing
        // it.
        player().setYRot(0f); // facing away from the knot
        game.useOn(knot);
        assertTrue(ThreadGate.charging(player()));
        game.tick(ThreadGate.CUT_TICKS);
        assertTrue(ThreadGate.done(player()));
        List<String> shown = game.take();
        assertTrue(saw(shown, translated("patch.thread.all")), shown::toString);
        var threads = game.server().getAdvancements().getAdvancement(Uprising.id("threads"));
        assertTrue(player().getAdvancements().getOrStartProgress(threads).isDone());
        int tapes = UprisingSavedData.get(game.server()).get(player().getUUID()).scenes.getInt("tape_mask");
        // Tape 6 is bit 1 << 6 = 64 of the mask, and only that bit is checked.
        assertEquals(1 << 6, tapes & (1 << 6), "the first knot plays tape 6");
    }

    @Test
    @Order(5)
    void resetDropsARunningChargeAndItsWave() {
        // Reset undoes the threads finished in test 4, so knot 0 can be charged again.
        game.act("/patch_thread reset");
        BlockPos knot = ThreadGate.siteOf(player(), 0);
        stand(knot, 3);
        player().setYRot(0f); // facing away from the knot
        hold("uprising:needle");
        game.useOn(knot);
        assertTrue(ThreadGate.charging(player()));
        game.tick(120);
        AABB around = new AABB(knot).inflate(10);
        // The knot's wave is made of the ash seal's wave mob type, so mobs are counted by that
        // type rather than by the SealWave mark.
        assertEquals(SealKind.ASH.waveCount(), game.level().getEntitiesOfClass(Mob.class, around, m -> m.getType() == SealKind.ASH.wave()).size());
        game.act("/patch_thread reset");
        game.tick(1);
        assertFalse(ThreadGate.charging(player()));
        assertEquals(0, game.level().getEntitiesOfClass(Mob.class, around, m -> m.getType() == SealKind.ASH.wave()).size(), "the knot's wave goes with it");

        // The ash seal was sealed in test 1 and again by command in test 4, so it has to be reset
        // before it can be charged.
        game.act("/patch_seal reset");
        BlockPos ash = SealGate.siteOf(player(), SealKind.ASH);
        stand(ash, 3);
        // Creative mode skips the price, because the inventory holds none of it.
        player().setGameMode(GameType.CREATIVE);
        game.useOn(ash);
        game.tick(60);
        assertEquals(SealKind.ASH.waveCount(), waves(ash).size());
        game.act("/patch_seal reset");
        game.tick(1);
        assertNull(SealGate.charging(player()));
        assertEquals(0, waves(ash).size(), "the seal's wave goes with it");
        player().setGameMode(GameType.SURVIVAL);
    }
}
