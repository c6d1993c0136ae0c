/*
 * Checks the client's skies and fogs on one game started with seed 1, by counting the vertices
 * each frame uploads through BufferUploader and reading the last fog's color and distance. The
 * tests run in order; each returns the player to the overworld, which the seam and ritual tests
 * need because both paint the overworld sky.
 */
package dev.zenlalor.uprising.client;

import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.mojang.blaze3d.vertex.BufferUploader;

import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import standin.Game;

/** U15: each dimension of the mod shows its own sky and fog; the seam and the ritual paint the overworld sky. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SkiesTest {
    static Game game;

    @BeforeAll
    static void start() {
        game = startPastTheWarning(1L);
    }

    /** Runs a frame; returns the sky vertices it handed to the GPU. */
    static long frame() {
        // The difference of the counter around one frame: 0 means no sky of the mod was uploaded,
        // as the plain overworld check expects.
        long before = BufferUploader.vertices();
        game.frame();
        return BufferUploader.vertices() - before;
    }

    static void visit(String dimension) {
        game.tp(0.5, 80, 0.5, dimension);
        // Two ticks let the client's level follow the teleport before a frame is drawn.
        game.tick(2);
    }

    static void fog(float r, float g, float b) {
        var c = game.lastFogColor();
        // Each channel must match within 1e-4.
        assertEquals(r, c.getRed(), 1e-4f);
        assertEquals(g, c.getGreen(), 1e-4f);
        assertEquals(b, c.getBlue(), 1e-4f);
    }

    @Test
    @Order(1)
    void eachDimensionHasItsSky() {
        // No vertices at all: the overworld's plain sky is drawn by the game alone.
        assertEquals(0, frame(), "the plain overworld sky is the game's");
        // The three god realms: a dome of shards over each, in its own fog.
        visit("uprising:god_void");
        assertTrue(frame() > 0);
        fog(0.025f, 0.012f, 0.023f);
        visit("uprising:god_seam");
        assertTrue(frame() > 0);
        fog(0.058f, 0.011f, 0.016f);
        visit("uprising:god_collapse");
        assertTrue(frame() > 0);
        fog(0.092f, 0.015f, 0.017f);
        visit("uprising:flesh_pit");
        // Only the fog is checked here, so the vertex count is dropped.
        frame();
        fog(0.075f, 0.008f, 0.012f);
        // 96 blocks in the pit, and the backup's fog must be nearer still.
        assertEquals(96f, game.lastFog().getFarPlaneDistance(), 0.01f, "the pit is foggy everywhere");
        visit("uprising:backup");
        frame();
        fog(0.012f, 0.012f, 0.016f);
        assertTrue(game.lastFog().getFarPlaneDistance() < 96f, "the backup pulls the fog in further");
        game.tp(0.5, 64, 0.5, "minecraft:overworld");
        game.act("/patch_paint archive");
        game.tick(2);
        frame();
        fog(0.004f, 0.004f, 0.007f);
        // The archive's fog is dark but its distance stays at the full 192 blocks.
        assertEquals(192f, game.lastFog().getFarPlaneDistance(), 0.01f, "never foggy");
        game.act("/patch_paint return");
        game.tick(2);
        // Returning from the archive has to land the client in the overworld for the next tests.
        assertEquals("minecraft:overworld", game.client().f_91073_.dimension().location().toString());
    }

    @Test
    @Order(2)
    void theSeamWidensOverTheDays() {
        // The seam opened four days ago: 0.04 + 4 / 8 of it shows.
        UprisingSavedData.get(game.server()).get(game.player().getUUID()).scenes.putLong("s_seam_day", -4);
        // After 40 ticks the seam is still easing toward its full width, strictly between 0.1 and
        // 0.5.
        game.tick(40);
        assertTrue(SeamSky.shown() > 0.1f && SeamSky.shown() < 0.5f, "it eases in: " + SeamSky.shown());
        assertTrue(frame() > 0);
        game.tick(400);
        // 440 ticks in, it has settled at 0.04 + 4 / 8 = 0.54.
        assertEquals(0.54f, SeamSky.shown(), 1e-4f);
        visit("uprising:flesh_pit");
        // Entering another dimension drops the seam to 0 at once.
        assertEquals(0f, SeamSky.shown(), "a new level starts without it");
        game.tp(0.5, 64, 0.5, "minecraft:overworld");
    }

    @Test
    @Order(3)
    void theRitualReddensTheSkyAndLiftsTheDark() {
        var effects = DimensionSpecialEffects.forId(new ResourceLocation("minecraft", "overworld"));
        assertInstanceOf(RitualLighting.class, effects);
        Vector3f dark = new Vector3f();
        // The light map is adjusted into a zero vector, so any lift shows as a change from zero.
        effects.adjustLightmapColors(game.client().f_91073_, 1f, 0f, 0f, 0f, 0, 0, dark);
        assertEquals(new Vector3f(), dark, "no ritual, no lift");

        game.act("/patch_probe ritual");
        RitualBossEntity boss = game.level().getEntitiesOfClass(RitualBossEntity.class, game.player().getBoundingBox().inflate(64)).get(0);
        // Waits at most 400 ticks for the ritual clock to reach 200.
        for (int i = 0; i < 400 && boss.clock() < 200; i++) game.tick();
        assertTrue(RitualRedSky.strength() > 0, "strength " + RitualRedSky.strength());
        effects.adjustLightmapColors(game.client().f_91073_, 1f, 0f, 0f, 0f, 0, 0, dark);
        // Blue above red and red above 0: the dark is lifted toward blue.
        assertTrue(dark.z > dark.x && dark.x > 0, "a bluish floor: " + dark);
    }
}
