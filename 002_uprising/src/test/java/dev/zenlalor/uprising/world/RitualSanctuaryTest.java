/*
 * Checks that monsters are kept away near the boss home, inside an active ritual field and while
 * the ritual's credits roll, in two ordered tests on one world built from seed 25. inWorld() tells
 * whether a spawned entity actually joined the level and is still present. struck() applies a
 * 3-point mob attack, measures the loss and refills health so later checks start from full health.
 * The first test compares spawns, damage and clearing inside and outside 64 blocks of home. The
 * second drives a ritual boss through its stages to the credits, then logs out to end the ritual.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.BossHomeData;
import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.content.RitualSkip;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import standin.Game;

/** No monster may come or strike near home, in an active ritual field, or while its credits roll. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RitualSanctuaryTest {
    static Game game;

    @BeforeAll
    static void start() {
        game = new Game(25L);
        game.tick(5);
    }

    /**
     * True only if the level still maps this entity's id to this same object and it is not
     * removed, so a spawn that was refused and an entity cleared later both count as absent.
     */
    static boolean inWorld(Entity e) { return game.level().getEntity(e.getId()) == e && !e.isRemoved(); }

    /** A monster hits the player; returns the health lost. */
    static float struck(Entity by) {
        float before = player().getHealth();
        // A 3-point mob attack from the given entity.
        player().hurt(player().damageSources().mobAttack((net.minecraft.world.entity.LivingEntity) by), 3f);
        float lost = before - player().getHealth();
        // Refills health so each call, and every later assertion, starts from full health.
        player().setHealth(player().getMaxHealth());
        return lost;
    }

    @Test
    @Order(1)
    void homeKeepsMonstersOut() {
        player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.give("uprising:broken_compass", 1);
        game.use();
        BlockPos home = BossHomeData.get(game.level()).position();
        game.tp(home.getX() + 0.5, home.getY() + 1, home.getZ() + 0.5, null);
        Entity near = game.spawn("creeper", Vec3.atBottomCenterOf(home.offset(20, 0, 0)));
        // An offset of 20 blocks from home is inside the 64-block zone, so the spawn is refused.
        assertFalse(inWorld(near), "no monster may join within 64 blocks of home");
        Entity far = game.spawn("creeper", Vec3.atBottomCenterOf(home.offset(90, 0, 0)));
        assertTrue(inWorld(far));
        // The creeper stands 90 blocks out, but the player is at home, so the blow deals nothing.
        assertEquals(0f, struck(far), "a mob cannot hurt the player in the safe area");
        // Moved to 30 blocks from home, inside the zone; within 20 ticks it must be gone.
        far.teleportTo(home.getX() + 30.5, home.getY(), home.getZ() + 0.5);
        game.tick(20);
        assertFalse(inWorld(far), "a monster walking in is cleared within a second");
        Entity other = game.spawn("creeper", Vec3.atBottomCenterOf(home.offset(90, 0, 3)));
        game.tp(home.getX() + 80.5, home.getY(), home.getZ() + 0.5, null);
        // With the player 80 blocks out, the full 3 points land.
        assertEquals(3f, struck(other), "outside the safe area the blow lands");
        other.discard();
    }

    @Test
    @Order(2)
    void ritualFieldAndCreditsGuardThePlayer() {
        game.tp(0.5, 64, 0.5, null);
        game.act("/patch_probe ritual");
        RitualBossEntity boss = game.level().getEntitiesOfClass(RitualBossEntity.class, player().getBoundingBox().inflate(64)).get(0);
        Entity early = game.spawn("creeper", new Vec3(12, 64, 0));
        assertTrue(inWorld(early), "before the field is up monsters may come");
        early.discard();
        while (boss.stage() == 0) game.tick(1);
        // The tentacles command takes the boss to stage 2 within one tick; stage 2 is the active
        // field.
        game.act("/patch_tentacles 4");
        game.tick(1);
        assertEquals(2, boss.stage());
        // In the field: no monster joins, a monster entering is cleared, and the participant takes no harm.
        assertFalse(inWorld(game.spawn("creeper", new Vec3(12, 64, 0))));
        Entity outside = game.spawn("creeper", new Vec3(200, 64, 0));
        assertTrue(inWorld(outside));
        outside.teleportTo(20, 64, 0);
        game.tick(20);
        assertFalse(inWorld(outside));
        float health = player().getHealth();
        player().hurt(player().damageSources().magic(), 4f);
        assertEquals(health, player().getHealth());
        // Skipping the dialogue leads to the credits; while they roll the player cannot be hurt.
        game.tick(RitualSkip.OPENS);
        assertTrue(RitualSkip.request(boss, player()));
        while (boss.stage() == 2) game.tick(1);
        assertEquals(3, boss.stage());
        // The credits are recognized by the simple class name of the open screen.
        assertTrue(game.client().screen != null && game.client().screen.getClass().getSimpleName().equals("RiftCreditsScreen"));
        player().hurt(player().damageSources().magic(), 4f);
        assertEquals(health, player().getHealth());
        // Leaving drops the guard, and with no one left watching the ritual is over.
        game.logout();
        game.login();
        // After a relog the boss is gone and magic damage lands in full.
        assertTrue(boss.isRemoved());
        player().hurt(player().damageSources().magic(), 4f);
        assertEquals(health - 4, player().getHealth());
    }
}
