/*
 * Checks the dream scenes, in which a night's sleep can become a liminal, night or flesh dream,
 * each in its own dimension. One game with seed 24 runs the tests in @Order sequence. dreamNight
 * sleeps at BED until the wanted dream's dimension comes up. The tests check that nothing in a
 * dream can be broken, built or hurt, that a liminal dream ends on its own, that the night dream's
 * visitors send the sleeper home, and that a logout ends the flesh dream. Each dream must end with
 * the player back at BED in the overworld.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.sleepNightAfterNight;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.BlackVisitorEntity;
import dev.zenlalor.uprising.content.Content;
import dev.zenlalor.uprising.content.DreamDirector;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import standin.Game;

/** A night's sleep may turn into a dream (liminal, flesh world, visitors) that ends and brings the sleeper back. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DreamTest {
    static Game game;
    static final List<String> shown = new ArrayList<>();
    static final BlockPos BED = new BlockPos(2, 64, 2);

    @BeforeAll
    static void start() {
        game = new Game(24L, null, shown::add);
        game.tick(20);
    }

    /** Sleeps night after night until one turns into the wanted dream; any other dream is left by quitting the game. */
    private static boolean dreamNight(String wanted) {
        // Tries up to 32 nights of 200 ticks each, comparing the dimension id with wanted; a
        // result of 0 or more means that dream was reached.
        return sleepNightAfterNight(BED, 32, 200, () -> game.level().dimension().location().toString().equals(wanted)) >= 0;
    }

    @Test
    @Order(1)
    void aDreamEndsOnItsOwnAndTheSleeperWakesInBed() {
        assertTrue(dreamNight("uprising:dream_liminal"));
        // The return marker is set while dreaming, and it is gone again after waking.
        assertTrue(game.player().getPersistentData().contains("patch_dream_return"));
        // Nothing in a dream can be broken, built or hurt.
        BlockPos at = game.player().blockPosition();
        assertFalse(game.breakBlock(at.below()));
        assertFalse(game.place(at.above(), "stone"));
        float health = game.player().getHealth();
        // A 4-point generic hit leaves health unchanged inside the dream.
        game.player().hurt(game.player().damageSources().generic(), 4);
        assertEquals(health, game.player().getHealth());
        // A liminal dream lasts 740 to 1340 ticks.
        int t = 0;
        // Counts ticks until the dream ends, capped at 1400.
        for (; t < 1400 && DreamDirector.inDream(game.level()); t++) game.tick();
        // The lower bound of 730 sits 10 ticks under the stated 740 minimum.
        assertTrue(t >= 730 && t < 1400, "dream took " + t);
        assertEquals("minecraft:overworld", game.level().dimension().location().toString());
        assertEquals(BED, game.player().blockPosition());
        // Waking leaves the player blind for a while.
        assertTrue(game.player().hasEffect(MobEffects.BLINDNESS));
        assertFalse(game.player().getPersistentData().contains("patch_dream_return"));
    }

    @Test
    @Order(2)
    void theVisitorsOfADreamSendTheSleeperHomeWhenTheyTouch() {
        assertTrue(dreamNight("uprising:dream_night"));
        List<BlackVisitorEntity> visitors = game.level().getEntitiesOfClass(BlackVisitorEntity.class, game.player().getBoundingBox().inflate(12));
        // Seven visitors within 12 blocks, each flagged as part of a dream.
        assertEquals(7, visitors.size());
        assertTrue(visitors.stream().allMatch(BlackVisitorEntity::dream));
        int t = 0;
        for (; t < 400 && DreamDirector.inDream(game.level()); t++) game.tick();
        // A touch by a visitor ends the dream within 400 ticks, and the sleeper wakes at full
        // health, 20.
        assertTrue(t < 400);
        assertEquals("minecraft:overworld", game.level().dimension().location().toString());
        assertEquals(BED, game.player().blockPosition());
        assertEquals(20.0F, game.player().getHealth());
    }

    @Test
    @Order(3)
    void aFleshWorldDreamCopiesHomeInFleshAndLeavingTheGameEndsIt() {
        assertTrue(dreamNight("uprising:dream_flesh"));
        // The ground around the bed is copied, every block turned to flesh.
        assertEquals(Content.FLESH.get(), game.level().getBlockState(game.player().blockPosition().below()).getBlock());
        // Logging out and back in ends the flesh dream: the player is at BED in the overworld, and
        // the dream no longer claims them.
        game.logout();
        game.login();
        assertEquals("minecraft:overworld", game.level().dimension().location().toString());
        assertEquals(BED, game.player().blockPosition());
        assertFalse(DreamDirector.claimed(game.player()));
    }
}
