package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.runCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.ApparitionEntity;
import dev.zenlalor.uprising.content.HunterEntity;
import net.minecraft.world.entity.Entity;
import standin.Game;

/** /patch_art stages the spindle and the two exhibits, poses the nearest, and clears them. */
class PatchArtCommandTest {
    static final Game game = new Game(6L);

    static List<Entity> all() { return StreamSupport.stream(game.level().getAllEntities().spliterator(), false).toList(); }

    @Test
    void stagesPosesTheNearestAndClears() {
        // Nothing staged: no pose is taken.
        assertEquals(0, runCommand("/patch_art pose auto"));
        assertEquals(1, runCommand("/patch_art spindle"));
        HunterEntity spindle = (HunterEntity) all().stream().filter(e -> e instanceof HunterEntity).findFirst().orElseThrow();
        assertTrue(spindle.isProjection() && spindle.isNoGravity());
        assertEquals(12.0, spindle.distanceTo(game.player()), 0.01);
        // A pose by activity name is its ordinal plus one.
        assertEquals(1, runCommand("/patch_art pose strike"));
        assertEquals(7, spindle.previewPose());
        assertEquals(1, runCommand("/patch_art choir"));
        assertEquals(1, runCommand("/patch_art redactor"));
        List<ApparitionEntity> exhibits = all().stream().filter(e -> e instanceof ApparitionEntity).map(e -> (ApparitionEntity) e).toList();
        assertEquals(2, exhibits.size());
        ApparitionEntity redactor = exhibits.stream().filter(a -> a.form() == 1).findFirst().orElseThrow();
        assertEquals(10.0, redactor.distanceTo(game.player()), 0.01);
        // The redactor, 10 blocks away, is now nearer than the spindle and takes the pose; an unknown pose changes nothing.
        assertEquals(1, runCommand("/patch_art pose HOVER"));
        assertEquals(0, runCommand("/patch_art pose dance"));
        assertEquals(8, redactor.previewPose());
        assertEquals(7, spindle.previewPose());
        assertEquals(1, runCommand("/patch_art pose auto"));
        assertEquals(0, redactor.previewPose());
        assertEquals(1, runCommand("/patch_art clear"));
        assertTrue(all().stream().noneMatch(e -> e instanceof HunterEntity || e instanceof ApparitionEntity));
    }
}
