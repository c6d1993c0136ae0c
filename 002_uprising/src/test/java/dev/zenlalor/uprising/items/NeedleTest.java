/*
 * Takes the needle through seal charges, knot charges and guidance in one shared game. The three
 * tests run in order, and the later ones reset seal and knot progress before they begin. Seal and
 * knot sites come from SealGate and ThreadGate for the player, and each charge starts with useOn
 * at its site. A plain use guides first to the home, then to the next open seal, then to the next
 * knot, and finally opens the seam. Messages are matched through their translated text at the end
 * of an output line.
 */
package dev.zenlalor.uprising.items;

import static dev.zenlalor.uprising.Play.player;
import static dev.zenlalor.uprising.Play.translated;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.BossHomeData;
import dev.zenlalor.uprising.content.SealGate;
import dev.zenlalor.uprising.content.SealKind;
import dev.zenlalor.uprising.content.ThreadGate;
import dev.zenlalor.uprising.god.GodTrialData;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import standin.Game;

/** The needle guides to the seals and knots, starts their charges on the divine altars, then opens the seam. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NeedleTest {
    static Game game;

    @BeforeAll
    static void start() {
        game = new Game(1L);
        game.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.give("uprising:needle", 1);
    }

    static boolean shown(List<String> lines, String key) {
        return lines.stream().anyMatch(l -> l.endsWith("] " + translated(key)));
    }

    /**
     * Puts the player at the centre of the block's column, at the block's own height, dz blocks
     * toward +z.
     */
    static void stand(BlockPos at, int dz) { game.tp(at.getX() + 0.5, at.getY(), at.getZ() + 0.5 + dz, null); }

    @Test
    @Order(1)
    void sealChargeOnItsAltar() {
        BlockPos ash = SealGate.siteOf(player(), SealKind.ASH);
        stand(ash, 3);
        game.take();
        game.useOn(ash);
        assertTrue(shown(game.take(), "patch.seal.ash.hint"), "the price is missing: the hint is shown");
        assertNull(SealGate.charging(player()));
        // The first item is supplied at exactly its price and the second with 2 extra, so once the
        // charge starts the first count is 0 and the second is 2.
        player().getInventory().add(new ItemStack(SealKind.ASH.first(), SealKind.ASH.firstCount()));
        player().getInventory().add(new ItemStack(SealKind.ASH.second(), SealKind.ASH.secondCount() + 2));
        game.useOn(ash);
        assertEquals(SealKind.ASH, SealGate.charging(player()));
        assertEquals(0, SealGate.have(player(), SealKind.ASH.first()));
        assertEquals(2, SealGate.have(player(), SealKind.ASH.second()), "only the price is taken");
        // A use while the ash seal charge is running reports busy.
        game.useOn(ash);
        assertTrue(shown(game.take(), "patch.seal.busy"));
    }

    @Test
    @Order(2)
    void knotChargeNeedsTheSealsAndLooksAway() {
        SealGate.reset(player());
        game.use(); // the knots are planned around the home the needle finds
        BlockPos knot = ThreadGate.siteOf(player(), 0);
        stand(knot, 3);
        player().setYRot(0f); // facing +z, away from the knot
        game.take();
        game.useOn(knot);
        assertTrue(shown(game.take(), "patch.thread.seals"));
        // With every seal forced, only distance and facing remain: 20 blocks is too far, and 3
        // blocks is close enough.
        for (SealKind k : SealKind.values()) SealGate.force(player(), k);
        stand(knot, 20);
        game.useOn(knot);
        assertTrue(shown(game.take(), "patch.thread.far"));
        stand(knot, 3);
        game.useOn(knot);
        assertTrue(ThreadGate.charging(player()));
        game.tick(60);
        int before = ThreadGate.progress(player());
        // Yaw 180 faces -z, so a player standing 3 blocks toward +z of the knot now looks at it.
        player().setYRot(180f); // facing the knot undoes progress
        game.tick(10);
        assertTrue(ThreadGate.progress(player()) < before, "looking at the knot pulls progress back");
    }

    @Test
    @Order(3)
    void guidesHomeThenOpensTheSeam() {
        SealGate.reset(player());
        ThreadGate.reset(player());
        game.tp(0.5, 64, 0.5, null);
        game.tick(40);
        game.use();
        BossHomeData home = BossHomeData.get(game.level());
        assertTrue(home.generated(), "the needle finds and builds the home");
        CompoundTag tag = player().getMainHandItem().getTag();
        assertTrue(tag.getLong("ThreadUntil") > game.level().getGameTime());
        BlockPos at = home.position();
        game.tp(at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5, null);
        game.tick(40);
        game.take();
        game.use();
        assertTrue(tag.contains("SealGuideKind"), "seals still open: guided to the next one");
        // SealGuideKind stores an index into SealKind.values().
        assertNotNull(SealKind.values()[tag.getInt("SealGuideKind")]);
        for (SealKind k : SealKind.values()) SealGate.force(player(), k);
        game.tick(40);
        game.use();
        assertTrue(tag.contains("KnotGuideUntil"), "knots still holding: guided to the next one");
        for (int i = 0; i < 3; i++) ThreadGate.force(player(), i);
        game.tick(40);
        game.use();
        // The seam is set to 60 and is gone after 61 more ticks, by which point the god emergence
        // has begun.
        assertEquals(60, tag.getInt("Seam"));
        game.tick(61);
        assertFalse(tag.contains("Seam"));
        assertNotNull(GodTrialData.get(game.server()).omen, "the seam begins the god emergence");
        game.tp(0, 80, 0, "uprising:flesh_pit");
        game.take();
        game.use();
        assertTrue(shown(game.take(), "patch.needle.dimension"));
    }
}
