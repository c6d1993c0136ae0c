package dev.zenlalor.uprising.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.SeamHandEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import standin.Game;

/** Starting to break a patch block brings a seam hand out of the wall, which grabs a player within reach. */
class PatchBlockTest {
    static List<SeamHandEntity> hands(Game game) {
        List<SeamHandEntity> out = new ArrayList<>();
        for (Entity e : game.level().getAllEntities()) if (e instanceof SeamHandEntity h && h.isAlive()) out.add(h);
        return out;
    }

    @Test
    void breakingBringsASeamHand() {
        Game game = new Game(1L);
        game.tp(0.5, 64, 0.5, null);
        BlockPos near = new BlockPos(2, 64, 0);
        game.place(near, "uprising:patch_block");
        assertTrue(game.breakBlock(near));
        List<SeamHandEntity> hands = hands(game);
        assertEquals(1, hands.size());
        // Its far side is open air, so it comes out of the ground face beneath.
        assertEquals(64.0, hands.get(0).getY(), 1e-6);
        game.tick(SeamHandEntity.GRAB);
        assertTrue(game.player().getHealth() < game.player().getMaxHealth(), "the grab lands");
        assertTrue(game.player().hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        game.tick(SeamHandEntity.LIFE - SeamHandEntity.GRAB + 1);
        assertTrue(hands(game).isEmpty(), "and withdraws");

        // Out of reach, the grab misses.
        game.player().setHealth(game.player().getMaxHealth());
        BlockPos far = new BlockPos(12, 64, 0);
        game.place(far, "uprising:patch_block");
        game.breakBlock(far);
        assertEquals(1, hands(game).size());
        game.tick(SeamHandEntity.GRAB + 1);
        assertEquals(game.player().getMaxHealth(), game.player().getHealth());
        assertFalse(hands(game).isEmpty());
    }
}
