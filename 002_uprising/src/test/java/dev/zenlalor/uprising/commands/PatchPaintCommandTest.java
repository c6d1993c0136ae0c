package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.runCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.InkSheepEntity;
import dev.zenlalor.uprising.content.PaintBrokenEntity;
import dev.zenlalor.uprising.content.PaintMimicEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import standin.Game;

/** /patch_paint brings the Broken, a mimic and an ink sheep, and opens and leaves the archive. */
class PatchPaintCommandTest {
    private static Game game;

    @Test
    void paintEncountersComeOnRequest() {
        game = new Game(13L);
        game.tick(60);
        game.take();
        BlockPos home = game.player().blockPosition();

        // The Broken appears on a ring 24 blocks out; while it is there no second one comes.
        assertEquals(1, runCommand("patch_paint spawn"));
        assertTrue(game.take().contains(chat("patch.paint.spawn.started")));
        List<PaintBrokenEntity> broken = near(PaintBrokenEntity.class);
        assertEquals(1, broken.size());
        assertEquals(24, Math.hypot(broken.get(0).getX() - game.player().getX(), broken.get(0).getZ() - game.player().getZ()), 1.5);
        assertEquals(0, runCommand("patch_paint spawn"));
        assertTrue(game.take().contains(chat("patch.paint.spawn.failed")));

        // The mimic takes the shape of the ground 7 east and 4 south.
        assertEquals(1, runCommand("patch_paint mimic"));
        List<PaintMimicEntity> mimics = near(PaintMimicEntity.class);
        assertEquals(1, mimics.size());
        assertEquals(home.offset(7, 0, 4), mimics.get(0).blockPosition());

        // One lure sheep 12 to 24 blocks away; a second is refused while it lives.
        assertEquals(1, runCommand("patch_paint sheep"));
        List<InkSheepEntity> sheep = near(InkSheepEntity.class);
        assertEquals(1, sheep.size());
        double d = Math.hypot(sheep.get(0).getX() - game.player().getX(), sheep.get(0).getZ() - game.player().getZ());
        assertTrue(d >= 11 && d <= 26, "sheep at " + d);
        assertEquals(0, runCommand("patch_paint sheep"));
        assertTrue(game.take().contains(chat("patch.paint.sheep.failed")));

        // The archive is entered once and left back to where the player stood.
        assertEquals(1, runCommand("patch_paint archive"));
        assertEquals("uprising:paint_archive", game.level().dimension().location().toString());
        assertEquals(0, runCommand("patch_paint archive"));
        assertEquals(1, runCommand("patch_paint return"));
        assertEquals("minecraft:overworld", game.level().dimension().location().toString());
        assertEquals(home, game.player().blockPosition());
    }

    private static <T extends Entity> List<T> near(Class<T> type) {
        return game.level().getEntitiesOfClass(type, game.player().getBoundingBox().inflate(40));
    }
}
