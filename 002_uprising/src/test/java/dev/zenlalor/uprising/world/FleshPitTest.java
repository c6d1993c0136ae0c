/*
 * Drives the Flesh Pit through one shared Game in three ordered tests, each entering it by
 * pulledIn. pulledIn digs a tunnel east until a false ore shows, breaks that ore and checks that
 * the player landed in FleshPit.KEY. It returns the overworld block the player stood on, which
 * each test expects the player to be sent back to. The static x carries the tunnel's east end from
 * one call to the next, and shown collects every displayed line. Tests clear shown before a check
 * so that only fresh lines count.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.actionBar;
import static dev.zenlalor.uprising.Play.tunnelEastUntilFalseOres;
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

import dev.zenlalor.uprising.content.FalseOres;
import dev.zenlalor.uprising.content.FleshPit;
import dev.zenlalor.uprising.content.SeamHandEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Game;

/** In the Flesh Pit the exit opens after 300 ticks, the time limit sends the player back, and a relog keeps the stay. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FleshPitTest {
    /**
     * Shared by all three tests; they depend on running in the declared order against the same
     * world.
     */
    static Game game;
    /**
     * Receives every line the game shows, through the consumer handed to the Game constructor.
     */
    static final List<String> shown = new ArrayList<>();
    /**
     * East end of the last tunnel dug; each pulledIn starts from here, so no test reopens an
     * earlier tunnel.
     */
    static int x = 1;

    @BeforeAll
    static void start() {
        game = new Game(17L, null, shown::add);
        game.tick(20);
        // Every tunnel in pulledIn is dug with this pickaxe still in the main hand; no test
        // replaces it.
        game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
    }

    /** Mines east along a tunnel until a false ore shows, breaks it and waits to be pulled in. */
    private static BlockPos pulledIn() {
        // x - 0.5 is the middle of block x - 1, just west of where the next tunnel begins; with x
        // = 1 that is 0.5.
        game.tp(x - 0.5, 59, 0.5, null);
        x = tunnelEastUntilFalseOres(x, 200);
        // Taken before the pull, so this is the overworld spot that exits, timeouts and teleports
        // must restore.
        BlockPos from = game.player().blockPosition();
        // The box reaches 5 blocks east and west, 3 down, 4 up and 4 north and south. Only the
        // first marked block found is broken. betweenClosed hands out one reused mutable position,
        // so immutable() copies it before it is passed on.
        for (BlockPos b : BlockPos.betweenClosed(from.offset(-5, -3, -4), from.offset(5, 4, 4)))
            if (FalseOres.get(game.server()).marked(game.level(), b)) { game.breakBlock(b.immutable()); break; }
        // 25 ticks are allowed for the pull to complete before the dimension is checked.
        game.tick(25);
        assertEquals(FleshPit.KEY, game.level().dimension());
        return from;
    }

    @Test
    @Order(1)
    void theExitLetsThroughOnlyAfterAWhile() {
        BlockPos from = pulledIn();
        BlockPos origin = FleshPit.origin(game.player());
        // One block up from the origin and two blocks short of the passage length is where the
        // exit is taken.
        BlockPos exit = origin.offset(0, 1, FleshPit.PASSAGE - 2);
        // Too early: the exit does nothing yet.
        game.tp(exit.getX() + 0.5, exit.getY(), exit.getZ() + 0.5, null);
        // About 45 ticks after the ore broke, far short of the 300 the exit waits for, so the stay
        // is still active.
        game.tick(20);
        assertTrue(FleshPit.active(game.player()));
        // Out of the corridor's bounds the player is put back at its start.
        game.tp(origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 100, null);
        game.tick();
        // The reset puts the player one block up and two blocks in from the origin.
        assertEquals(origin.offset(0, 1, 2), game.player().blockPosition());
        // Hands reach out of the walls; nothing here can hurt.
        game.tick(60);
        assertFalse(game.level().getEntitiesOfClass(SeamHandEntity.class, game.player().getBoundingBox().inflate(64)).isEmpty());
        float health = game.player().getHealth();
        game.player().hurt(game.player().damageSources().generic(), 5);
        // The 5 points of generic damage must leave health exactly where it was.
        assertEquals(health, game.player().getHealth());
        // A relog inside keeps the stay and its clock.
        game.logout();
        game.login();
        assertTrue(FleshPit.active(game.player()));
        assertEquals(FleshPit.KEY, game.level().dimension());
        // Adding the earlier 25, 20, 1 and 60 ticks, these 240 bring the total since the ore broke
        // to at most 346, past the 300-tick wait.
        game.tick(240);
        // Cleared so that the check below sees only the message from passing the exit.
        shown.clear();
        game.tp(exit.getX() + 0.5, exit.getY(), exit.getZ() + 0.5, null);
        game.tick();
        assertFalse(FleshPit.active(game.player()));
        assertEquals("minecraft:overworld", game.level().dimension().location().toString());
        assertEquals(from, game.player().blockPosition());
        assertTrue(shown.contains(actionBar("patch.flesh.through")), shown::toString);
    }

    @Test
    @Order(2)
    void whoStaysTooLongIsSentBack() {
        BlockPos from = pulledIn();
        shown.clear();
        // The limit must not have struck after 1150 ticks but must have struck by 1200, counted
        // from the end of pulledIn's 25 ticks.
        game.tick(1150);
        assertTrue(FleshPit.active(game.player()));
        game.tick(50);
        assertFalse(FleshPit.active(game.player()));
        assertEquals(from, game.player().blockPosition());
        assertTrue(shown.contains(actionBar("patch.flesh.out")), shown::toString);
    }

    @Test
    @Order(3)
    void leavingAnotherWayEndsTheStay() {
        BlockPos from = pulledIn();
        // The last argument names the overworld as the target dimension, so the player leaves by
        // teleport rather than by the exit.
        game.tp(from.getX() + 0.5, from.getY(), from.getZ() + 0.5, "minecraft:overworld");
        game.tick();
        assertFalse(FleshPit.active(game.player()));
        assertEquals(from, game.player().blockPosition());
    }
}
