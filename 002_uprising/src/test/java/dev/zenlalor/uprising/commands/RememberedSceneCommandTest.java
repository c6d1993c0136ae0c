package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.runCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.RememberedStoryEntity;
import standin.Game;

/** /rememberedscene start puts one remembered scene on open ground 20 to 28 blocks away. */
class RememberedSceneCommandTest {
    private static Game game;

    @Test
    void oneSceneNearThePlayer() {
        game = new Game(14L);
        game.tick(20);
        assertEquals(1, runCommand("rememberedscene start"));
        List<RememberedStoryEntity> scenes = scenes();
        assertEquals(1, scenes.size());
        RememberedStoryEntity scene = scenes.get(0);
        assertTrue(scene.belongs(game.player().getUUID()));
        double d = Math.hypot(scene.getX() - game.player().getX(), scene.getZ() - game.player().getZ());
        assertTrue(d >= 19 && d <= 29.5, "scene at " + d);
        // On the flat grass top, never buried or floating.
        assertEquals(64, scene.blockPosition().getY());
        // A scene of this player within 96 blocks blocks another.
        assertEquals(0, runCommand("rememberedscene start"));
        assertEquals(1, scenes().size());
    }

    private static List<RememberedStoryEntity> scenes() {
        return game.level().getEntitiesOfClass(RememberedStoryEntity.class, game.player().getBoundingBox().inflate(100));
    }
}
