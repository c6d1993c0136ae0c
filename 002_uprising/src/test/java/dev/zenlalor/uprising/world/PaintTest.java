/*
 * Checks the Paint Broken across its stages and the archive it takes the player to, then the mimic
 * and the lure sheep, in two ordered tests on one world built from seed 5. Each step moves the
 * player, advances a fixed number of ticks and then asserts a stage, a dimension or an action-bar
 * line read through take(). The shared helper near() finds the entities that a command or a stage
 * change produced. The first test has to finish back in the overworld, because the second test
 * spawns its entities there.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.actionBar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.InkSheepEntity;
import dev.zenlalor.uprising.content.InkWallEntity;
import dev.zenlalor.uprising.content.PaintArchive;
import dev.zenlalor.uprising.content.PaintBrokenEntity;
import dev.zenlalor.uprising.content.PaintMimicEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import standin.Game;

/** The Paint Broken notices, chases, throws its ink wall and takes the player to its archive; mimics and a lure sheep. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PaintTest {
    static Game game;

    @BeforeAll
    static void start() { game = new Game(5L); }

    static <T extends Entity> T near(Class<T> type) {
        // Searches a box inflated 120 blocks around the player and returns the first match in the
        // level's list order, or null if there is none.
        return game.level().getEntitiesOfClass(type, game.player().getBoundingBox().inflate(120)).stream().findFirst().orElse(null);
    }

    @Test
    @Order(1)
    void theBrokenTakesThePlayerToItsArchive() {
        // The spawn command starts the Broken in WATCH, the stage the distance checks below move
        // it out of.
        game.act("/patch_paint spawn");
        PaintBrokenEntity broken = near(PaintBrokenEntity.class);
        assertEquals(PaintBrokenEntity.WATCH, broken.stage());
        // Within 15 blocks it notices, turns, and after a while gives chase.
        game.tp(broken.getX() + 8, 64, broken.getZ() + 8, null);
        game.tick(2);
        assertEquals(PaintBrokenEntity.NOTICE, broken.stage());
        game.take();
        // After 72 more ticks of noticing, the Broken must be chasing and must have shown its
        // line.
        game.tick(72);
        assertEquals(PaintBrokenEntity.CHASE, broken.stage());
        assertTrue(game.take().contains(actionBar("patch.paint.line.where_creator")));

        // At 15 to 20 blocks it casts the ink wall, which runs the player down.
        game.tp(broken.getX() + 17, 64, broken.getZ(), null);
        game.tick(40);
        assertTrue(near(InkWallEntity.class) != null, "the wall is thrown");
        game.take();
        // The wall was thrown within 40 ticks; 30 more ticks are enough for it to reach the
        // player.
        game.tick(30);
        assertEquals(PaintArchive.KEY, game.level().dimension(), "caught, the player is in the archive");
        assertTrue(game.take().contains(actionBar("patch.paint.line.lost_words")));

        // In the archive there is no sleeping and nothing breaks.
        game.useOn(new BlockPos(-5, 65, 101));
        assertFalse(game.player().isSleeping());
        assertTrue(game.take().contains(actionBar("patch.paint.line.no_sleep")));
        assertFalse(game.breakBlock(new BlockPos(4, 65, 50)));

        // The book from the study chest, once read, brings the trial a minute later; its double catches the player.
        ChestBlockEntity chest = (ChestBlockEntity) game.level().getBlockEntity(new BlockPos(0, 65, 99));
        // Takes slot 13 of the study chest into the hand so that use() reads that book.
        game.player().setItemInHand(InteractionHand.MAIN_HAND, chest.removeItemNoUpdate(13));
        game.use();
        // A minute is 1200 ticks at 20 a second; the extra tick puts the clock past it.
        game.tick(1201);
        PaintBrokenEntity doppel = near(PaintBrokenEntity.class);
        // archive() tells the double apart from a Broken found in the overworld.
        assertTrue(doppel != null && doppel.archive());
        assertTrue(game.take().contains(actionBar("patch.paint.line.what_if_you")));
        game.tick(300);
        assertEquals("minecraft:overworld", game.level().dimension().location().toString());
        assertTrue(game.take().contains(actionBar("patch.paint.line.creator_beautiful")));
        assertTrue(doppel.isRemoved());
    }

    @Test
    @Order(2)
    void mimicsAndTheLureSheep() {
        game.tp(200, 64, 200, null);
        game.tick(2);
        game.act("/patch_paint mimic");
        PaintMimicEntity mimic = near(PaintMimicEntity.class);
        assertFalse(mimic.revealed());
        assertEquals("minecraft:grass_block", net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(mimic.disguise().getBlock()).toString());
        game.tp(mimic.getX() - 3, 64, mimic.getZ(), null);
        game.tick(2);
        assertTrue(mimic.revealed(), "it unfolds within five blocks");
        float health = game.player().getHealth();
        game.tick(60);
        // The tolerance of 1.01 accepts a loss of about 2 to 4 health after 60 ticks, a single
        // stab.
        assertEquals(health - 3.0F, game.player().getHealth(), 1.01F, "one stab");

        // Killing the lure sheep lets the Broken out of it.
        game.tp(600, 64, 600, null);
        game.tick(2);
        game.act("/patch_paint sheep");
        InkSheepEntity sheep = near(InkSheepEntity.class);
        List<String> shown = game.take();
        // Up to 12 attacks by entity id, 11 ticks apart; the loop stops as soon as the sheep dies.
        for (int i = 0; i < 12 && sheep.isAlive(); i++) {
            game.attack(String.valueOf(sheep.getId()));
            game.tick(11);
        }
        PaintBrokenEntity broken = near(PaintBrokenEntity.class);
        assertTrue(broken != null, shown::toString);
        assertEquals(PaintBrokenEntity.EMERGE, broken.stage());
        // The Broken emerges within 4.5 blocks of the sheep, which becomes invisible instead of
        // being removed.
        assertTrue(broken.distanceTo(sheep) < 4.5);
        assertTrue(sheep.isInvisible());
    }
}
