/*
 * Tests companion cues in two ordered tests. A second player named Friend joins and leaves the
 * same Game beside the player. The first test checks who counts as a companion and the per-second
 * delivery budget; each patch_mp cue command returns how many listeners it reached. The second
 * test follows the per-player seconds counter and the scenes compound through parting, reunion and
 * the quiet period after it. BehaviorMemory counts separations and reunions. The second test needs
 * the first to finish before 80 seconds of play.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.player;
import static dev.zenlalor.uprising.Play.runCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.BehaviorMemory;
import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import standin.Game;

/** A second player nearby is a companion; cues are shared within a per-second budget; parting after 90 s sounds a step. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MultiplayerDreadTest {
    static Game game;
    /**
     * Set by join and left pointing at the last guest after leave.
     */
    static ServerPlayer friend;

    @BeforeAll
    static void start() {
        game = new Game(3L);
        game.tick(20);
    }

    /** A second player joins the server, as a LAN guest does. */
    static void join(double x, double z) { friend = game.join("Friend", new Vec3(x, 64, z)); }

    static void leave() { game.leave("Friend"); }

    /**
     * The per-player scenes compound where the group flag and the mp_after second are kept.
     */
    static CompoundTag scenes(ServerPlayer q) { return UprisingSavedData.get(game.server()).get(q.getUUID()).scenes; }

    @Test
    @Order(1)
    void companionsShareCuesWithinTheBudget() {
        join(player().getX() + 10, player().getZ());
        game.tick(20);
        game.take();
        runCommand("patch_mp status");
        // The status line must be exactly this one chat entry, built with arguments 2, 0, 32 and
        // 1.
        assertEquals(List.of(chat("patch.mp.status", 2, 0, 32, 1)), game.take());
        assertEquals(2, runCommand("patch_mp echo"), "the player and the companion both hear it");
        assertTrue(game.take().stream().anyMatch(l -> l.startsWith("[sound] play uprising:single_step")));
        // 128 deliveries a second: with two listeners the 64th call spends the last ones.
        for (int i = 0; i < 62; i++) runCommand("patch_mp knock");
        // Each call with two listeners spends 2 of the 128. The echo above, 62 knocks and this
        // breath make 64 calls, which uses all 128, so the next breath reaches no one.
        assertEquals(2, runCommand("patch_mp breath"));
        assertEquals(0, runCommand("patch_mp breath"), "the budget is spent until the next second");
        // 20 ticks start the next second, which refills the budget.
        game.tick(20);
        assertEquals(2, runCommand("patch_mp echo"));
        // Past 48 blocks the friend is no companion.
        friend.moveTo(player().getX() + 60, 64, player().getZ(), 0f, 0f);
        game.tick(20);
        assertEquals(1, runCommand("patch_mp echo"));
        // A sleeping friend is no companion either.
        friend.moveTo(player().getX() + 5, 64, player().getZ(), 0f, 0f);
        // The friend is put to sleep at night in a bed at its own position. Time, sleep and bed
        // are undone afterwards so that the second test is not affected.
        game.level().setDayTime(13000);
        game.level().setBlock(friend.blockPosition(), Blocks.RED_BED.defaultBlockState(), 3);
        friend.startSleeping(friend.blockPosition());
        game.tick(20);
        assertEquals(1, runCommand("patch_mp echo"));
        friend.stopSleeping();
        game.level().setDayTime(1000);
        leave();
    }

    @Test
    @Order(2)
    void partingAndMeetingAgainAfterNinetySeconds() {
        // The first reunion must come before 90 seconds of play, so the parting below is the quiet
        // one.
        assertTrue(seconds() < 80, "still early: " + seconds());
        join(player().getX() + 6, player().getZ());
        // 200 ticks, or 10 seconds together, are enough for the group flag to be set.
        game.tick(200);
        assertTrue(scenes(player()).getBoolean("mp_was_group"));
        // Parting before 90 seconds of play is quiet.
        leave();
        game.tick(40);
        assertFalse(scenes(player()).getBoolean("mp_was_group"));
        assertEquals(0, BehaviorMemory.profile(player()).getInt("separations"));
        while (seconds() < 92) game.tick(20);
        // Meeting again: a whisper, then 90 quiet seconds.
        game.take();
        join(player().getX() + 6, player().getZ());
        game.tick(40);
        assertEquals(1, BehaviorMemory.profile(player()).getInt("reunions"));
        assertTrue(game.take().stream().anyMatch(l -> l.startsWith("[sound] play uprising:whisper")));
        long quiet = scenes(player()).getLong("mp_after");
        // After 40 ticks, or 2 seconds, the quiet end must lie 87 to 90 seconds ahead, which means
        // it was set about 90 seconds after the reunion.
        assertTrue(quiet >= seconds() + 87 && quiet <= seconds() + 90, "90 s after the reunion");
        leave();
        game.tick(40);
        assertEquals(0, BehaviorMemory.profile(player()).getInt("separations"), "parting in the quiet time is silent");
        // Parting once the quiet time is over sounds a step behind the player.
        join(player().getX() + 6, player().getZ());
        while (seconds() < quiet + 1) game.tick(20);
        // Only lines from this parting are kept for the step check.
        game.take();
        leave();
        game.tick(40);
        assertEquals(1, BehaviorMemory.profile(player()).getInt("separations"));
        assertTrue(game.take().stream().anyMatch(l -> l.startsWith("[sound] play uprising:single_step")));
        // The next cue is measured from the current second; it must fall 88 to 150 seconds ahead.
        long after = scenes(player()).getLong("mp_after") - seconds();
        assertTrue(after >= 88 && after <= 150, "next cue in 90 to 149 s: " + after);
    }

    /**
     * Played seconds from the player's saved data, which drive every timing check in the second
     * test.
     */
    static long seconds() { return UprisingSavedData.get(game.server()).get(player().getUUID()).seconds; }
}
