/*
 * Runs server-side glitch effects for one player at a time. stepTick compares the player's
 * horizontal position between calls and queues phantom footsteps, sent as a sound packet to that
 * player alone; its counters run in calls to stepTick. broken records wrong-block restores in the
 * player's scene tag in UprisingSavedData, and tick later places them through restore, then has
 * seam store the seam start day and send the seam percentage when it changes. patch and mirror are
 * one-shot actions that report whether they did anything. The STEPS and SENT maps are keyed by
 * player UUID and cleared by logout.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.network.GlitchPacket;
import dev.zenlalor.uprising.network.ModNetwork;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side glitch effects: phantom footsteps, broken blocks that come
 * back as the wrong block, the seam level sent to the client, patch
 * blocks and the mirror double.
 */
public final class SeamDirector {
    private SeamDirector() {}

    /**
     * The player's scene tag in UprisingSavedData, which holds the restore list and the seam start
     * day.
     */
    private static CompoundTag scenes(ServerPlayer player) {
        return UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).scenes;
    }

    private static long now(ServerPlayer player) {
        return UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).seconds;
    }

    // ------------------------------------------------------------------
    // 1. The block layer
    // ------------------------------------------------------------------

    /** A similar but wrong replacement for a block, or null if none; keeps the axis. */
    public static BlockState wrong(BlockState from) {
        // A null input gives null, so callers can pass any state and only need to check the
        // result.
        if (from == null) return null;
        Block block = from.m_60734_();
        Block to = null;
        // The first pair whose left block matches wins, and blocks not listed give null. Some
        // pairs chain into a four-step cycle and some swap both ways, so a wrong block that is
        // broken and restored again turns into yet another block.
        for (Block[] pair : new Block[][]{
                {Blocks.f_49999_, Blocks.f_50001_}, {Blocks.f_50001_, Blocks.f_50000_},
                {Blocks.f_50000_, Blocks.f_50004_}, {Blocks.f_50004_, Blocks.f_49999_},
                {Blocks.f_50002_, Blocks.f_50003_}, {Blocks.f_50003_, Blocks.f_50002_},
                {Blocks.f_220832_, Blocks.f_271170_}, {Blocks.f_271170_, Blocks.f_220832_},
                {Blocks.f_50069_, Blocks.f_50334_}, {Blocks.f_50334_, Blocks.f_50228_},
                {Blocks.f_50228_, Blocks.f_50122_}, {Blocks.f_50122_, Blocks.f_50069_},
                {Blocks.f_152550_, Blocks.f_152496_}, {Blocks.f_152496_, Blocks.f_152550_},
                {Blocks.f_50440_, Blocks.f_50599_}, {Blocks.f_50493_, Blocks.f_50546_},
                {Blocks.f_49992_, Blocks.f_50062_}, {Blocks.f_50062_, Blocks.f_49992_},
                {Blocks.f_50652_, Blocks.f_50079_}}) {
            if (pair[0] == block) { to = pair[1]; break; }
        }
        if (to == null) return null;
        BlockState out = to.m_49966_();
        // The axis is copied only when both blocks have that property, so a sideways block comes
        // back sideways.
        if (from.m_61138_(BlockStateProperties.f_61365_) && out.m_61138_(BlockStateProperties.f_61365_)) {
            out = out.m_61124_(BlockStateProperties.f_61365_, from.m_61143_(BlockStateProperties.f_61365_));
        }
        return out;
    }

    /** Seam strength in {@code 0..1}, growing with the days since the seam began. */
    public static float seamLevel(double days) {
        if (days < 0) return 0f;
        // Linear growth from 0.04, capped at 1: day 0 gives 0.04, day 4 gives 0.54, and from about
        // day 7.68 the result stays at 1.0.
        return (float) Math.min(1.0, 0.04 + days / 8.0);
    }

    // ------------------------------------------------------------------
    // 2. The physics layer
    // ------------------------------------------------------------------

    /** Reflects the horizontal part of a motion off the horizontal part of a normal; vertical motion is kept. */
    public static Vec3 reflect(Vec3 move, Vec3 normal) {
        // Only x and z are used. A normal with no horizontal part, such as (0,1,0), leaves the
        // motion unchanged.
        Vec3 n = new Vec3(normal.f_82479_, 0, normal.f_82481_);
        double l = n.m_82553_();
        if (l < 1.0e-6) return move;
        n = n.m_82490_(1.0 / l);
        // The usual mirror formula m - 2(m·n)n on x and z. For example, move (1,y,0) against
        // normal (-1,0,0) gives dot -1 and result (-1,y,0).
        double dot = move.f_82479_ * n.f_82479_ + move.f_82481_ * n.f_82481_;
        return new Vec3(move.f_82479_ - 2 * dot * n.f_82479_, move.f_82480_, move.f_82481_ - 2 * dot * n.f_82481_);
    }

    /** The yaw of the look direction after reflection off {@code normal}. */
    public static float reflectYaw(float yaw, Vec3 normal) {
        double rad = Math.toRadians(yaw);
        // Yaw 0 maps to walk (0,0,1) and yaw 90 to (-1,0,0), and atan2(-x, z) reverses that
        // mapping. For example, yaw 0 against normal (0,0,-1) reflects to (0,0,-1), which gives
        // 180 degrees.
        Vec3 walk = new Vec3(-Math.sin(rad), 0, Math.cos(rad));
        Vec3 r = reflect(walk, normal);
        return (float) Math.toDegrees(Math.atan2(-r.f_82479_, r.f_82481_));
    }

    /** Distance between footsteps. */
    public static double stride(boolean sprinting) { return sprinting ? 2.1 : 1.7; }

    // ------------------------------------------------------------------
    // 3. Sound
    // ------------------------------------------------------------------

    /** Per-player footstep tracking for phantom steps. */
    private static final Map<UUID, Steps> STEPS = new HashMap<>();

    /**
     * x and z hold the last seen position. dist is the walk since the last echo step, and moving
     * counts walking calls in a row. pending counts down to a queued step, with -1 meaning none,
     * and at is where that step sounds. echo holds the calls left in an echo. quietUntil is the
     * server tick before which no new echo or stop step starts.
     */
    private static final class Steps {
        double x, z;
        double dist;
        int moving;
        int pending = -1;
        int echo;
        Vec3 at;
        long quietUntil;
        boolean init;
    }

    public static void stepTick(ServerPlayer player) {
        if (!GlitchConfig.on(GlitchConfig.STEPS) || player.m_7500_() || player.m_5833_()) { return; }
        Steps st = STEPS.computeIfAbsent(player.m_20148_(), id -> new Steps());
        // The first call only records the position, so the first distance is not measured from
        // zero.
        if (!st.init) { st.x = player.m_20185_(); st.z = player.m_20189_(); st.init = true; st.moving = 0; return; }
        if (player.m_20159_()) { st.x = player.m_20185_(); st.z = player.m_20189_(); st.moving = 0; return; }

        double moved = Math.sqrt((player.m_20185_() - st.x) * (player.m_20185_() - st.x)
                + (player.m_20189_() - st.z) * (player.m_20189_() - st.z));
        st.x = player.m_20185_();
        st.z = player.m_20189_();
        long tick = player.f_8924_.m_129921_();

        // A queued step sounds when its countdown reaches zero. It plays at 0.55 loudness while an
        // echo is running and at 0.8 otherwise.
        if (st.pending > 0 && --st.pending == 0) {
            step(player, st.at, st.echo > 0 ? 0.55f : 0.8f);
            st.pending = -1;
        }

        // A move of 0.08 to 0.6 blocks per call counts as walking. Smaller drift and larger jumps,
        // such as teleports, are ignored.
        boolean walked = player.m_20096_() && !player.m_20069_() && !player.m_6144_()
                && moved > 0.08 && moved < 0.6;
        if (walked) {
            st.moving++;
            st.dist += moved;
            // During an echo, each stride (1.7 blocks, or 2.1 when the flag is set) queues a step
            // 1.4 blocks behind that sounds 4 calls later. If a step is already queued, that
            // stride is dropped, because dist still resets.
            if (st.echo > 0 && st.dist >= stride(player.m_20142_())) {
                st.dist = 0;
                if (st.pending < 0) {
                    st.pending = 4;
                    st.at = behind(player, 1.4);
                }
            }
            // Rarely, after a long walk, start an echo: extra steps behind the player for a while.
            if (st.echo == 0 && tick >= st.quietUntil && st.moving > 80
                    && player.m_217043_().m_188503_(2600) == 0 && ready(player, 2)) {
                // An echo lasts 160 to 279 calls, and no new one or stop step starts for 4800
                // ticks.
                st.echo = 160 + player.m_217043_().m_188503_(120);
                st.quietUntil = tick + 4800L;
            }
        } else if (moved < 0.01) {
            // On stopping after walking, sometimes one more step sounds behind the player.
            if (st.moving >= 30 && tick >= st.quietUntil && player.m_217043_().m_188503_(6) == 0 && ready(player, 1)) {
                // The stop step needs at least 30 walking calls and passes a 1 in 6 chance. It
                // sounds after 6 to 9 calls and sets a quiet period of 2000 to 3580 ticks.
                st.pending = 6 + player.m_217043_().m_188503_(4);
                st.at = behind(player, 1.2);
                st.quietUntil = tick + 20 * (100 + player.m_217043_().m_188503_(80));
            }
            // The streak resets only when the player nearly stops. Moves between 0.01 and 0.08, or
            // off the ground, leave it unchanged.
            st.moving = 0;
            st.dist = 0;
        }
        // The echo counts down on every call that gets this far, walking or not.
        if (st.echo > 0) st.echo--;
    }

    private static boolean ready(ServerPlayer player, int pressure) {
        // A higher pressure threshold makes the effect rarer. Echoes ask for 2 and single steps
        // for 1, and no story scene may be active or recording.
        return VeilDirector.eligible(player) && VeilDirector.pressure(player) >= pressure
                && !StoryDirector.active(player) && !StoryDirector.recording(player);
    }

    private static Vec3 behind(ServerPlayer player, double distance) {
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // When looking straight up or down the horizontal look is nearly zero, so +z is used
        // instead to avoid normalising a zero vector.
        if (flat.m_82556_() < 1.0e-4) flat = new Vec3(0, 0, 1);
        return player.m_20182_().m_82546_(flat.m_82541_().m_82490_(distance));
    }

    private static void step(ServerPlayer player, Vec3 at, float loudness) {
        if (at == null) return;
        ServerLevel level = player.m_284548_();
        // The block just below the point gives the sound, or the block under that if the first is
        // air. If both are air, nothing plays.
        BlockPos under = BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.2, at.f_82481_);
        BlockState state = level.m_8055_(under);
        if (state.m_60795_()) state = level.m_8055_(under.m_7495_());
        if (state.m_60795_()) return;
        // Volume is the block's step volume times 0.15 times loudness, and pitch is 0.97 times the
        // block's pitch.
        SoundType type = state.getSoundType(level, under, player);
        // Sent to this player only, not played in the level.
        player.f_8906_.m_9829_(new ClientboundSoundPacket(
                BuiltInRegistries.f_256894_.m_263177_(type.m_56776_()),
                SoundSource.PLAYERS, at.f_82479_, at.f_82480_, at.f_82481_,
                type.m_56773_() * 0.15f * loudness, type.m_56774_() * 0.97f, player.m_217043_().m_188505_()));
    }

    /**
     * Both maps are emptied for the player, so tracking and the last sent seam value start fresh
     * on the next login.
     */
    public static void logout(ServerPlayer player) { STEPS.remove(player.m_20148_()); SENT.remove(player.m_20148_()); }

    // ------------------------------------------------------------------
    // 4. Restoring broken blocks
    // ------------------------------------------------------------------

    /** Sometimes schedules a broken block to come back a day later as the wrong block. */
    public static void broken(ServerPlayer player, BlockPos at, BlockState was) {
        // The cheap checks come first. Blocks with no wrong mapping then return, and only 1 in 9
        // of the rest are scheduled.
        if (!GlitchConfig.on(GlitchConfig.RESTORE) || !ready(player, 1)) return;
        if (player.m_7500_()) return;
        BlockState put = wrong(was);
        if (put == null) return;
        if (player.m_217043_().m_188503_(9) != 0) return;

        CompoundTag scenes = scenes(player);
        // Each entry holds p (the packed position), d (the dimension id), b (the wrong state) and
        // at (the due game time). at is one day of 24000 ticks ahead, on the same clock restore
        // reads.
        ListTag list = scenes.m_128437_("s_restore", 10);
        if (list.size() >= 5) return;   // at most five pending restores
        CompoundTag entry = new CompoundTag();
        entry.m_128356_("p", at.m_121878_());
        entry.m_128359_("d", player.m_9236_().m_46472_().m_135782_().toString());
        entry.m_128365_("b", NbtUtils.m_129202_(put));
        entry.m_128356_("at", player.m_284548_().m_46467_() + 24000L);
        list.add(entry);
        scenes.m_128365_("s_restore", list);
    }

    private static void restore(ServerPlayer player) {
        CompoundTag scenes = scenes(player);
        if (!scenes.m_128441_("s_restore")) return;
        ListTag list = scenes.m_128437_("s_restore", 10);
        ServerLevel level = player.m_284548_();
        long time = level.m_46467_();
        boolean changed = false;
        // The loop runs backwards so that remove(i) does not shift entries not yet visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            CompoundTag entry = list.m_128728_(i);
            long due = entry.m_128454_("at");
            // Entries that are not yet due, or that belong to another dimension, are left alone,
            // so expiry is judged only in their own dimension.
            if (time < due || !entry.m_128461_("d").equals(level.m_46472_().m_135782_().toString())) continue;
            // An entry expires once it is more than 72000 ticks past due.
            if (time > due + 72000L) { list.remove(i); changed = true; continue; }   // expired
            BlockPos at = BlockPos.m_122022_(entry.m_128454_("p"));
            // Only while loaded and with the player at least 24 blocks away.
            if (!level.m_46805_(at) || player.m_20183_().m_123331_(at) < 24 * 24) continue;
            // The entry is removed before the later checks. A disabled feature, a game rule, an
            // occupied spot or a cancelled event therefore drops it for good instead of retrying.
            list.remove(i);
            changed = true;
            if (!GlitchConfig.on(GlitchConfig.RESTORE) || !level.m_46469_().m_46207_(GameRules.f_46132_)) continue;
            // Only into an empty, dry spot.
            if (!level.m_8055_(at).m_60795_() || !level.m_6425_(at).m_76178_()) continue;
            BlockState put = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), entry.m_128469_("b"));
            if (put.m_60795_()) continue;
            BlockSnapshot snap = BlockSnapshot.create(level.m_46472_(), level, at);
            // The Forge place event is posted with the player as the placer, and if it is
            // cancelled nothing is placed.
            if (MinecraftForge.EVENT_BUS.post(
                    new BlockEvent.EntityPlaceEvent(snap, level.m_8055_(at.m_7495_()), player))) {
                continue;
            }
            level.m_7731_(at, put, 3);
        }
        if (changed) {
            // An empty list removes the key, so later calls leave at the early has-key check.
            if (list.isEmpty()) scenes.m_128473_("s_restore"); else scenes.m_128365_("s_restore", list);
        }
    }

    // ------------------------------------------------------------------
    // 5. The seam over the horizon
    // ------------------------------------------------------------------

    /** Last seam value and level sent per player, to avoid resending. */
    private static final Map<UUID, Object[]> SENT = new HashMap<>();

    private static void seam(ServerPlayer player) {
        CompoundTag scenes = scenes(player);
        ServerLevel level = player.m_284548_();
        // The start day is stored only once, when the gates pass, as the level's day-time divided
        // by 24000. Once stored, the value keeps being computed even if the gates later fail.
        if (!scenes.m_128441_("s_seam_day")) {
            if (!GlitchConfig.on(GlitchConfig.SEAM) || !ready(player, 2)) return;
            if (AdaptiveDread.early(player)) return;
            if (!level.m_6042_().f_223549_()) return;
            scenes.m_128356_("s_seam_day", level.m_46468_() / 24000L);
        }
        // A percentage from 0 to 100. For example, 2.5 days after the start day gives seamLevel
        // 0.3525, which rounds to 35. With the feature off, 0 is sent.
        int value = GlitchConfig.on(GlitchConfig.SEAM)
                ? Math.round(seamLevel(level.m_46468_() / 24000.0 - scenes.m_128454_("s_seam_day")) * 100) : 0;
        Object[] sent = SENT.get(player.m_20148_());
        // A packet goes out only when the value or the level object changes, so a dimension change
        // resends it.
        if (sent != null && (int) sent[0] == value && sent[1] == level) return;
        SENT.put(player.m_20148_(), new Object[]{value, level});
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new GlitchPacket(4, value, ""));
    }

    public static void tick(ServerPlayer player) {
        // restore runs before seam on each call, and both work on the same scene tag.
        if (!GlitchConfig.on(GlitchConfig.ENABLED)) return;
        restore(player);
        seam(player);
    }

    // ------------------------------------------------------------------
    // 6. Patch blocks and the mirror
    // ------------------------------------------------------------------

    static boolean suitable(BlockState state, ServerLevel level, BlockPos at) {
        // Rejects air, block-entity holders, non-full or fluid-holding states, patch blocks (so
        // patches never nest), two specific blocks, falling blocks, and states whose m_60800_
        // value lies outside 0.4 to 6.0.
        if (state.m_60795_() || state.m_155947_()) return false;
        if (!state.m_60804_(level, at)) return false;
        if (!state.m_60838_(level, at) || !state.m_60819_().m_76178_()) return false;
        if (state.m_60713_(Content.PATCH_BLOCK.get())) return false;
        if (state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50375_)) return false;
        if (state.m_60800_(level, at) < 0.4f || state.m_60800_(level, at) > 6.0f) return false;
        if (state.m_60734_() instanceof FallingBlock) return false;
        return true;
    }

    /**
     * Replaces a suitable exposed block near the player, outside the
     * player's view, with a patch block disguised as the original.
     */
    public static boolean patch(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        if (!GlitchConfig.on(GlitchConfig.PATCH_BLOCKS) || !level.m_46469_().m_46207_(GameRules.f_46132_) || HorrorDirector.protectedAt(player)) return false;
        RandomSource random = player.m_217043_();
        Vec3 look = player.m_20154_();
        for (int attempt = 0; attempt < 60; attempt++) {
            // Offsets run from -8 to 8 horizontally and from -2 to 4 vertically around the
            // player's block.
            BlockPos at = player.m_20183_().m_7918_(
                    random.m_188503_(17) - 8, random.m_188503_(7) - 2, random.m_188503_(17) - 8);
            if (Math.sqrt(at.m_123331_(player.m_20183_())) < 3) continue;
            if (!level.m_46805_(at)) continue;
            BlockState state = level.m_8055_(at);
            if (!suitable(state, level, at)) continue;
            boolean exposed = false;
            for (Direction side : Direction.values()) {
                // A block counts as exposed if any of its six neighbours is air.
                if (level.m_8055_(at.m_121945_(side)).m_60795_()) exposed = true;
            }
            if (!exposed) continue;
            Vec3 toBlock = Vec3.m_82512_(at).m_82546_(player.m_146892_()).m_82541_();
            // Both vectors have unit length, so a dot product above 0.55 means the block lies
            // within about 57 degrees of the view centre, where the swap could be seen.
            if (toBlock.m_82526_(look) > 0.55) continue;
            if (TerrainCorrection.blockedByProtection(player, at, state)) continue;
            BlockSnapshot snap = BlockSnapshot.create(level.m_46472_(), level, at);
            if (MinecraftForge.EVENT_BUS.post(
                    new BlockEvent.EntityPlaceEvent(snap, level.m_8055_(at.m_7495_()), player))) continue;
            // If the block is not set, the loop goes on to the next attempt.
            if (!level.m_7731_(at, Content.PATCH_BLOCK.get().m_49966_(), 18)) continue;
            // The patch stores the original state and the player's UUID, then the level is
            // notified of the change from the original state.
            if (level.m_7702_(at) instanceof PatchBlockEntity patch) {
                patch.mimic(state, player.m_20148_());
                level.m_7260_(at, state, level.m_8055_(at), 3);
            }
            // Placement counts as success even when no PatchBlockEntity is found.
            return true;
        }
        return false;
    }

    /** Spawns a mirror double of the player off to one side, unless one is already within 128 blocks. */
    public static boolean mirror(ServerPlayer player) {
        if (!GlitchConfig.on(GlitchConfig.MIRROR)) return false;
        // The search area is the player's box grown by 128 on each side, so doubles near its
        // corners are found even beyond 128 blocks.
        if (!player.m_9236_().m_45976_(MirrorSelfEntity.class,
                player.m_20191_().m_82400_(128)).isEmpty()) return false;
        Vec3 look = player.m_20154_();
        double yaw = Math.atan2(look.f_82481_, look.f_82479_);
        // The double is placed 28 to 57 degrees to a random side of the look direction, 20 to 29
        // blocks away.
        double offset = (player.m_217043_().m_188499_() ? 1 : -1) * Math.toRadians(28 + player.m_217043_().m_188503_(30));
        double distance = 20 + player.m_217043_().m_188503_(10);
        BlockPos at = EncounterGeometry.findStanding(player, player.m_20183_(), distance, yaw + offset, 1.9f);
        if (at == null) return false;
        MirrorSelfEntity mirror = new MirrorSelfEntity(Content.MIRROR_SELF.get(), player.m_9236_());
        mirror.setup(player, Vec3.m_82539_(at));
        // The result is whether the level accepted the new entity.
        return player.m_9236_().m_7967_(mirror);
    }

    /**
     * Clamps to the range 0 to 1, so for example 1.3 becomes 1 and -0.2 becomes 0.
     */
    static float clamp01(float value) { return Mth.m_14036_(value, 0, 1); }
}
