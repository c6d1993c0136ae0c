package dev.zenlalor.uprising.world;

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
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.LocalNetwork;
import standin.Game;

/** W22: a second player nearby is a companion; cues are shared within a per-second budget; parting after 90 s sounds a step. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MultiplayerDreadTest {
    static Game game;
    static ServerPlayer friend;

    @BeforeAll
    static void start() {
        game = new Game(3L);
        game.tick(20);
    }

    static ServerPlayer p() { return game.player(); }

    /** A second player joins the server, as a LAN guest does. */
    static void join(double x, double z) { friend = game.join("Friend", new Vec3(x, 64, z)); }

    static void leave() { game.leave("Friend"); }

    static int run(String command) {
        int r = game.server().getCommands().performPrefixedCommand(p().createCommandSourceStack(), command);
        LocalNetwork.runAll();
        return r;
    }

    static CompoundTag scenes(ServerPlayer q) { return UprisingSavedData.get(game.server()).get(q.getUUID()).scenes; }

    @Test
    @Order(1)
    void companionsShareCuesWithinTheBudget() {
        join(p().getX() + 10, p().getZ());
        game.tick(20);
        game.take();
        run("patch_mp status");
        assertEquals(List.of("[chat] " + Component.translatable("patch.mp.status", 2, 0, 32, 1).getString()), game.take());
        assertEquals(2, run("patch_mp echo"), "the player and the companion both hear it");
        assertTrue(game.take().stream().anyMatch(l -> l.startsWith("[sound] play uprising:single_step")));
        // 128 deliveries a second: with two listeners the 64th call spends the last ones.
        for (int i = 0; i < 62; i++) run("patch_mp knock");
        assertEquals(2, run("patch_mp breath"));
        assertEquals(0, run("patch_mp breath"), "the budget is spent until the next second");
        game.tick(20);
        assertEquals(2, run("patch_mp echo"));
        // Past 48 blocks the friend is no companion.
        friend.moveTo(p().getX() + 60, 64, p().getZ(), 0f, 0f);
        game.tick(20);
        assertEquals(1, run("patch_mp echo"));
        // A sleeping friend is no companion either.
        friend.moveTo(p().getX() + 5, 64, p().getZ(), 0f, 0f);
        game.level().setDayTime(13000);
        game.level().setBlock(friend.blockPosition(), Blocks.RED_BED.defaultBlockState(), 3);
        friend.startSleeping(friend.blockPosition());
        game.tick(20);
        assertEquals(1, run("patch_mp echo"));
        friend.stopSleeping();
        game.level().setDayTime(1000);
        leave();
    }

    @Test
    @Order(2)
    void partingAndMeetingAgainAfterNinetySeconds() {
        assertTrue(seconds() < 80, "still early: " + seconds());
        join(p().getX() + 6, p().getZ());
        game.tick(200);
        assertTrue(scenes(p()).getBoolean("mp_was_group"));
        // Parting before 90 seconds of play is quiet.
        leave();
        game.tick(40);
        assertFalse(scenes(p()).getBoolean("mp_was_group"));
        assertEquals(0, BehaviorMemory.profile(p()).getInt("separations"));
        while (seconds() < 92) game.tick(20);
        // Meeting again: a whisper, then 90 quiet seconds.
        game.take();
        join(p().getX() + 6, p().getZ());
        game.tick(40);
        assertEquals(1, BehaviorMemory.profile(p()).getInt("reunions"));
        assertTrue(game.take().stream().anyMatch(l -> l.startsWith("[sound] play uprising:whisper")));
        long quiet = scenes(p()).getLong("mp_after");
        assertTrue(quiet >= seconds() + 87 && quiet <= seconds() + 90, "90 s after the reunion");
        leave();
        game.tick(40);
        assertEquals(0, BehaviorMemory.profile(p()).getInt("separations"), "parting in the quiet time is silent");
        // Parting once the quiet time is over sounds a step behind the player.
        join(p().getX() + 6, p().getZ());
        while (seconds() < quiet + 1) game.tick(20);
        game.take();
        leave();
        game.tick(40);
        assertEquals(1, BehaviorMemory.profile(p()).getInt("separations"));
        assertTrue(game.take().stream().anyMatch(l -> l.startsWith("[sound] play uprising:single_step")));
        long after = scenes(p()).getLong("mp_after") - seconds();
        assertTrue(after >= 88 && after <= 150, "next cue in 90 to 149 s: " + after);
    }

    static long seconds() { return UprisingSavedData.get(game.server()).get(p().getUUID()).seconds; }
}
