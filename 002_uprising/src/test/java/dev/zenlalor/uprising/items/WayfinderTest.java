/*
 * Checks, in one shared game over two ordered tests, that the wayfinder is in the player's main
 * hand from login. Using it must store the nearest ritual site and a guide deadline in its tag and
 * show the horizontal distance. The item must also survive death, tossing and loss. In the flesh
 * pit the use gives a dimension message instead.
 */
package dev.zenlalor.uprising.items;

import static dev.zenlalor.uprising.Play.actionBar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.Content;
import dev.zenlalor.uprising.content.RitualSites;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import standin.Game;

/** The wayfinder is given on login and respawn, and its use points the way to the nearest ritual site. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WayfinderTest {
    static Game game;

    @BeforeAll
    static void start() { game = new Game(1L); }

    static boolean has(Game game) {
        return game.player().getInventory().contains(new ItemStack(Content.WAYFINDER.get()));
    }

    @Test
    @Order(1)
    void givenOnLoginAndRespawnAndShowsTheWay() {
        assertTrue(game.player().getMainHandItem().is(Content.WAYFINDER.get()), "given on login");
        game.take();
        game.use();
        CompoundTag tag = game.player().getMainHandItem().getTag();
        BlockPos target = BlockPos.of(tag.getLong("RitualTarget"));
        assertEquals(RitualSites.get(game.level()).nearest(game.level(), game.player().blockPosition()), target);
        // The guide lasts 600 ticks from the current game time.
        assertEquals(game.level().getGameTime() + 600, tag.getLong("GuideUntil"));
        // The distance runs from the player's exact x and z to the target block's corner and is
        // rounded, so 12.4 is shown as 12.
        long away = Math.round(Math.hypot(target.getX() - game.player().getX(), target.getZ() - game.player().getZ()));
        String distance = actionBar("ritual.wayfinder", away);
        assertTrue(game.take().contains(distance), "the distance is shown");
        game.tick(40);
        assertTrue(game.take().contains(distance), "and repeated while the guide lasts");

        // Death: it is not dropped; respawn gives it back.
        game.player().kill();
        // One tick lets any death drops appear as item entities before the level is searched.
        game.tick(1);
        for (var e : game.level().getAllEntities())
            assertTrue(!(e instanceof ItemEntity i) || !i.getItem().is(Content.WAYFINDER.get()), "not dropped on death");
        game.respawn();
        assertTrue(has(game), "given on respawn");
    }

    @Test
    @Order(2)
    void keptAndOnlyForTheOverworld() {
        // Tossing is refused: the stack comes back.
        ItemStack held = game.player().getInventory().removeItem(game.player().getInventory().findSlotMatchingItem(new ItemStack(Content.WAYFINDER.get())), 1);
        game.player().drop(held, true);
        assertTrue(has(game));
        // Lost some other way, it is restored within 200 ticks.
        game.player().getInventory().clearContent();
        game.tick(200);
        assertTrue(has(game));
        game.tp(0, 80, 0, "uprising:flesh_pit");
        // After the teleport, a new wayfinder is put straight into the main hand so that the use
        // acts on it.
        game.player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Content.WAYFINDER.get()));
        game.take();
        game.use();
        List<String> shown = game.take();
        assertTrue(shown.contains(actionBar("ritual.wayfinder.dimension")), shown::toString);
    }
}
