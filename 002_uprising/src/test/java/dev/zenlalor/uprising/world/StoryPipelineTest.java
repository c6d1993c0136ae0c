/*
 * Drives one seeded game through four tests that run in @Order sequence and share its world,
 * player record and clock, so each test starts where the last one stopped. Progress is read from
 * the player's saved data: seconds counts game seconds, scenes holds keys such as pressure and the
 * story queue, and the behaviour profile counts what the player did. The two waits for events tick
 * one second (20 ticks) at a time up to a seconds cap, so a missing event fails an assert instead
 * of looping forever.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.writeRunFile;
import static dev.zenlalor.uprising.Play.chat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.BehaviorMemory;
import dev.zenlalor.uprising.content.HunterEntity;
import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Game;

/** Each second the story and veil directors read what the player did and stage scenes and presences. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StoryPipelineTest {
    static Game game;
    /**
     * Fetched once in start and read after each step; the asserts rely on the game writing into
     * this same record.
     */
    static UprisingSavedData.PlayerData data;

    @BeforeAll
    static void start() throws Exception {
        Path run = Files.createTempDirectory("story");
        // The paint encounters (another job) are switched off so the player lives through the long wait.
        writeRunFile(run, "serverconfig/patch-paint.toml", "enabled = false\n");
        // Seed 6 fixes the random picks the asserts expect, such as scene 9; the empty consumer
        // discards every line.
        game = new Game(6L, run, line -> {});
        data = UprisingSavedData.get(game.server()).get(game.player().getUUID());
    }

    @Test
    @Order(1)
    void whatThePlayerDoesIsRemembered() {
        // At 20 ticks a second, 40 ticks bring the counter to 2.
        game.tick(40);
        assertEquals(2, data.seconds);
        // Three placements, but the torch counts under lights rather than built, so built is 2;
        // the door and chest, each placed then used, give doors 1 and containers 1.
        game.act("place 3 64 0 oak_door");
        game.act("useon 3 64 0");
        game.act("place 4 64 0 chest");
        game.act("useon 4 64 0");
        game.act("place 5 64 0 torch");
        game.act("break 2 63 2");
        game.player().getFoodData().setFoodLevel(12);
        game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        game.use();
        game.tick(40);
        CompoundTag profile = BehaviorMemory.profile(game.player());
        assertEquals(2, profile.getInt("built"));
        assertEquals(1, profile.getInt("lights"));
        assertEquals(1, profile.getInt("doors"));
        assertEquals(1, profile.getInt("containers"));
        assertEquals(1, profile.getInt("mined"));
        assertEquals(1, profile.getInt("meals"));
        assertTrue(profile.getInt("samples") >= 3);
        assertEquals(new BlockPos(2, 63, 2), BlockPos.of(data.scenes.getLong("mine_pos")));
        assertEquals(3, data.pursuitBlocks.size());
        assertFalse(data.scenes.getList("trace", 10).isEmpty());

        // Asleep the player is out of reach: the clock stops. The bed becomes home; waking pulls the next event near.
        game.level().setDayTime(13000);
        long before = data.seconds;
        assertTrue(game.sleep(new BlockPos(6, 64, 6)));
        game.tick(40);
        assertEquals(before, data.seconds);
        assertTrue(data.homeKnown);
        assertEquals(new BlockPos(6, 64, 6), BlockPos.of(data.homePos));
        assertEquals(1, BehaviorMemory.profile(game.player()).getInt("sleep"));
        game.wake();
        assertEquals(before, data.scenes.getLong("wake_at"));
        // With before at, say, 4, the next event must be due by second 41, 37 seconds after
        // waking.
        assertTrue(data.nextEvent <= before + 37, "next event " + data.nextEvent);
        // Pressure stands at 1 after waking; each staged event below adds one.
        assertEquals(1, data.scenes.getInt("pressure"));
    }

    @Test
    @Order(2)
    void aPresenceThenASceneFollowTheQuietStart() {
        // Drains the output so far, so the next take holds only this wait's lines.
        game.take();
        while (!data.scenes.contains("last_kind") && data.seconds < 400) game.tick(20);
        // The quiet start holds every event back for the first 90 seconds; then this seed's veil sends a presence.
        assertTrue(data.seconds >= 90, "at " + data.seconds);
        assertEquals(0, data.scenes.getInt("last_kind"));
        List<String> shown = game.take();
        List<HunterEntity> figures = game.level().getEntitiesOfClass(HunterEntity.class, game.player().getBoundingBox().inflate(40));
        assertEquals(1, figures.size(), shown::toString);
        double distance = figures.get(0).distanceTo(game.player());
        assertTrue(distance >= 14 && distance <= 32, "distance " + distance);
        assertTrue(shown.stream().anyMatch(l -> l.contains("play uprising:breath_close")), shown::toString);
        assertEquals(2, data.scenes.getInt("pressure"));
        assertTrue(data.nextEvent > data.seconds);

        // Later a story scene is picked and queued; its due entries play on their seconds.
        while (!data.scenes.contains("story_last") && data.seconds < 600) game.tick(20);
        assertEquals(9, data.scenes.getInt("story_last"));
        // story_seen keeps one bit per scene id, so having seen only scene 9 gives 1 << 9, which
        // is 512.
        assertEquals(1 << 9, data.scenes.getInt("story_seen"));
        long until = data.scenes.getLong("story_until");
        // Picked at second s, the scene ends at s + 13; the loop below ticks until then.
        assertEquals(data.seconds + 13, until);
        while (data.seconds < until) game.tick(20);
        assertTrue(game.take().stream().anyMatch(l -> l.contains("play uprising:glass_stress")));
        assertFalse(data.scenes.contains("story_queue"));
        assertEquals(3, data.scenes.getInt("pressure"));
    }

    @Test
    @Order(3)
    void chatIsAnsweredOnlyUnderPressure() {
        game.act("/patch_probe pressure 1");
        for (int i = 0; i < 20; i++) game.say("hello?");
        assertFalse(data.scenes.contains("reply_due"));
        game.act("/patch_probe pressure 6");
        // At pressure 6 a line may still go unanswered, so up to 20 are tried until a reply is
        // scheduled.
        for (int i = 0; i < 20 && !data.scenes.contains("reply_due"); i++) game.say("is someone there");
        assertTrue(data.scenes.contains("reply_due"));
        long due = data.scenes.getLong("reply_due");
        // If a reply is scheduled at second 100, it falls due between 103 and 110.
        assertTrue(due >= data.seconds + 3 && due <= data.seconds + 10);
        game.take();
        while (data.seconds <= due) game.tick(20);
        List<String> shown = game.take();
        // The reply must be one of three chat lines, patch.reply.0 to 2, shown with the [chat]
        // prefix.
        assertTrue(shown.stream().anyMatch(l -> l.startsWith("[chat] ") && List.of(0, 1, 2).stream()
                .anyMatch(n -> l.equals(chat("patch.reply." + n)))), shown::toString);
        assertFalse(data.scenes.contains("reply_due"));
    }

    @Test
    @Order(4)
    void anotherDimensionStartsAFreshTrace() {
        game.tp(0, 80, 0, "uprising:backup");
        game.tick(40);
        assertEquals("uprising:backup", data.scenes.getString("trace_dimension"));
        assertEquals("uprising:backup", data.scenes.getString("habit_dimension"));
        // Every row of the new trace was taken there, where the player arrived.
        var trace = data.scenes.getList("trace", 10);
        for (int i = 0; i < trace.size(); i++) assertEquals(0.0, trace.getCompound(i).getDouble("x"));
    }
}
