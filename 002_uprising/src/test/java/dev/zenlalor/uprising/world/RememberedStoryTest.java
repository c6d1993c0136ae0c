/*
 * Checks the remembered scene in four ordered tests on one world built from seed 25. The first
 * test checks that it starts on its own only after 180 seconds of play. Each later test starts a
 * scene by command and steps it through its stages by distance, gaze and tick counts. Tests
 * discard their scene or move the player 200 blocks away so that scenes(), which returns every
 * scene within 100 blocks, finds only the current one. The last two place a grove beside the scene
 * and check whether logs are gathered, depending on the mob-griefing rule.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.player;
import static dev.zenlalor.uprising.Play.translated;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.RememberedStoryEntity;
import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import standin.Game;

/** After three minutes of play the remembered scene may start; it talks, hangs on wires, descends, chases and leaves. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RememberedStoryTest {
    static Game game;

    @BeforeAll
    static void start() {
        game = new Game(25L); // this world rolls the 1-in-12 chance on the first minute past 180 s
    }

    static List<RememberedStoryEntity> scenes() {
        // Lists every scene entity in a box inflated 100 blocks around the player; the tests take
        // element 0.
        return game.level().getEntitiesOfClass(RememberedStoryEntity.class, player().getBoundingBox().inflate(100));
    }

    static boolean saw(List<String> lines, String key) {
        // True if a line ends with a closing bracket, a space and the translated text of the key.
        return lines.stream().anyMatch(l -> l.endsWith("] " + translated(key)));
    }

    static void lookAt(Vec3 at) {
        Vec3 d = at.subtract(player().getEyePosition());
        // Yaw is atan2(-dx, dz) and pitch is -asin(dy/length); a target straight north (dx 0, dz
        // -1) gives a yaw of 180, and one straight above gives a pitch of -90.
        player().setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        player().setXRot((float) Math.toDegrees(-Math.asin(d.y / d.length())));
    }

    @Test
    @Order(1)
    void sceneStartsAfterThreeMinutes() {
        // At 20 ticks a second, 3520 ticks is 176 seconds, still under 180; the next 100 ticks
        // reach 181.
        game.tick(3520);
        assertTrue(UprisingSavedData.get(game.server()).get(player().getUUID()).seconds < 180);
        assertEquals(0, scenes().size(), "none before 180 seconds of play");
        game.tick(100);
        assertEquals(1, scenes().size());
        assertTrue(UprisingSavedData.get(game.server()).get(player().getUUID()).scenes.getBoolean("rememberedStoryStarted"));
        // Discarded so the next test's scenes() finds only the scene it starts.
        scenes().get(0).discard();
    }

    @Test
    @Order(2)
    void sceneTalksHangsDescendsAndChases() {
        game.tp(player().getX() + 200, 64, player().getZ(), null);
        game.act("/rememberedscene start");
        RememberedStoryEntity scene = scenes().get(0);
        assertTrue(scene.belongs(player().getUUID()));
        // Meeting its eye from afar hurts once.
        float health = player().getHealth();
        // Looking at its eye point from afar costs 2 health on the next tick, and no more over the
        // following five ticks.
        lookAt(scene.eyePoint());
        game.tick(1);
        assertEquals(health - 2, player().getHealth(), 0.01);
        game.tick(5);
        assertEquals(health - 2, player().getHealth(), 0.01, "the eye strikes only once");
        // Coming within ten blocks in sight starts the talk.
        game.take();
        // Six blocks away, and in sight, is within the ten-block range that starts the talk.
        game.tp(scene.getX() + 6, scene.getY(), scene.getZ(), null);
        game.tick(1);
        assertEquals(RememberedStoryEntity.TALK, scene.stage());
        game.tick(80);
        List<String> shown = game.take();
        assertTrue(saw(shown, "patch.remembered.dialogue_1") && saw(shown, "patch.remembered.dialogue_2"), shown::toString);
        game.tick(80);
        assertEquals(RememberedStoryEntity.WIRES, scene.stage());
        game.tick(130);
        assertEquals(RememberedStoryEntity.DESCEND, scene.stage());
        assertEquals("Remembered", scene.getCustomName().getString());
        while (scene.stage() == RememberedStoryEntity.DESCEND) game.tick(1);
        assertEquals(RememberedStoryEntity.WALK, scene.stage());
        assertTrue(game.take().contains("[sound] uprising:remembered_roar"));
        // 71 ticks of WALK turn it into RUN, which removes the scene after 900 more ticks.
        game.tick(71);
        assertEquals(RememberedStoryEntity.RUN, scene.stage());
        game.tick(900);
        assertTrue(scene.isRemoved(), "the run ends after 900 ticks");
    }

    @Test
    @Order(3)
    void alonePlayerWatchesItGatherLogsAndBuildAHut() {
        game.act("/rememberedscene start");
        RememberedStoryEntity scene = scenes().get(0);
        BlockPos home = scene.blockPosition();
        // The grove is placed six blocks along x on the side of the scene away from the player.
        BlockPos grove = home.offset(home.getX() < player().getBlockX() ? -6 : 6, 0, 0);
        for (int i = 0; i < 5; i++) {
            // Five logs at z offsets -4, -2, 0, 2 and 4 from the grove, each with leaves above it.
            game.place(grove.offset(0, 0, 2 * i - 4), "oak_log");
            game.place(grove.offset(0, 1, 2 * i - 4), "oak_leaves");
        }
        game.tick(700);
        assertEquals(RememberedStoryEntity.EXPLORE, scene.stage());
        for (int i = 0; i < 5; i++) assertTrue(game.level().getBlockState(grove.offset(0, 0, 2 * i - 4)).isAir(), "log " + i + " taken");
        // A 5x5 hut of planks: walls with a two-high door gap on the north side, and a roof.
        assertTrue(game.level().getBlockState(home.offset(2, 0, 0)).is(Blocks.OAK_PLANKS));
        // The door gap is two blocks high at z -2, with a plank above it at y 2 and the roof at y
        // 3.
        assertTrue(game.level().getBlockState(home.offset(0, 0, -2)).isAir());
        assertTrue(game.level().getBlockState(home.offset(0, 1, -2)).isAir());
        assertTrue(game.level().getBlockState(home.offset(0, 2, -2)).is(Blocks.OAK_PLANKS));
        assertTrue(game.level().getBlockState(home.offset(0, 3, 0)).is(Blocks.OAK_PLANKS));
        scene.discard();
    }

    @Test
    @Order(4)
    void withoutMobGriefingItOnlyWanders() {
        // With mob griefing off, the scene must leave the log standing after 200 ticks of EXPLORE.
        game.level().getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, game.server());
        game.tp(player().getX() + 200, 64, player().getZ(), null);
        game.act("/rememberedscene start");
        RememberedStoryEntity scene = scenes().get(0);
        // Same side rule as in the previous test: six blocks along x, away from the player.
        BlockPos grove = scene.blockPosition().offset(scene.getX() < player().getX() ? -6 : 6, 0, 0);
        game.place(grove, "oak_log");
        game.place(grove.above(), "oak_leaves");
        game.tick(2);
        assertEquals(RememberedStoryEntity.EXPLORE, scene.stage());
        game.tick(200);
        assertTrue(game.level().getBlockState(grove).is(Blocks.OAK_LOG));
    }
}
