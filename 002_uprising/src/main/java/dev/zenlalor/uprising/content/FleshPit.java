package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** A flesh corridor in its own dimension. Each player gets a slot in a grid; entering builds
 *  the corridor there, and the exit at the far end returns them to where they came from.
 *  A sleeper can pull the other awake players of the same dimension in with them. */
@Mod.EventBusSubscriber(modid = "uprising")
public final class FleshPit {
    /**
     * Registry key of the pit dimension; inside() and every "already here" check compare the
     * player's current level key with it.
     */
    public static final ResourceKey<Level> KEY = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("uprising", "flesh_pit"));
    /**
     * Pit origins sit 256 blocks apart on both axes, so each corridor and its clamp box stay in
     * their own slot.
     */
    public static final int SLOT = 256;              // blocks per slot side
    public static final int PASSAGE = 60;
    public static final int MIN_EXIT = 300;          // ticks before the exit lets the player through
    public static final int BASE_Y = 64;
    public static final int HALF = 3;
    public static final int TOP = 6;

    private FleshPit() {}

    private static CompoundTag state(ServerPlayer p) {
        return UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).scenes;
    }

    /**
     * Slots fill rows of 512 along x, then step z. Slot 513 gives x = 1 × 256 = 256 and z = 1 ×
     * 256 = 256.
     */
    public static int baseX(int slot) { return Math.floorMod(slot, 512) * SLOT; }
    public static int baseZ(int slot) { return Math.floorDiv(slot, 512) * SLOT; }

    /**
     * The slot is handed out on first call. The origin's y is always 64.
     */
    public static BlockPos origin(ServerPlayer p) {
        int s = FleshPitData.get(p.f_8924_).slot(p.m_20148_());
        return new BlockPos(baseX(s), 64, baseZ(s));
    }

    public static boolean active(ServerPlayer p) { return state(p).m_128471_("fleshActive"); }

    public static boolean inside(ServerPlayer p) {
        return p.m_9236_().m_46472_().equals(KEY);
    }

    /** Refused while dead, in SleepParalysis, or already here. */
    public static boolean enter(ServerPlayer p, int limitTicks) { return enter(p, limitTicks, null); }

    /** @param pulledBy the sleeper pulling this player in, or null */
    public static boolean enter(ServerPlayer p, int limitTicks, UUID pulledBy) {
        // A dead player, or one already in the pit dimension, is refused before any state is
        // written.
        if (!p.m_6084_() || p.m_9236_().m_46472_().equals(KEY)) return false;
        if (active(p) || SleepParalysis.active(p)) return false;
        ServerLevel flesh = p.f_8924_.m_129880_(KEY);
        // If the pit level is not loaded, nothing is stored and the player stays put.
        if (flesh == null) return false;
        BlockPos origin = origin(p);
        // Build runs on every entry but returns early once the marker block exists.
        build(flesh, origin);
        CompoundTag s = state(p);
        // the return point is stored as primitive values
        s.m_128379_("fleshActive", true);
        s.m_128359_("fleshOrigin", p.m_9236_().m_46472_().m_135782_().toString());
        s.m_128347_("fleshX", p.m_20185_());
        s.m_128347_("fleshY", p.m_20186_());
        s.m_128347_("fleshZ", p.m_20189_());
        s.m_128350_("fleshYaw", p.m_146908_());
        s.m_128350_("fleshPitch", p.m_146909_());
        s.m_128405_("fleshClock", 0);
        // The time limit is never shorter than 400 ticks, whatever the caller passes.
        s.m_128405_("fleshLimit", Math.max(400, limitTicks));
        // Removing an old puller keeps releaseBy from a previous sleeper matching this session.
        if (pulledBy != null) s.m_128362_("fleshBy", pulledBy); else s.m_128473_("fleshBy");
        // Marks the saved data dirty so the return point survives a save.
        UprisingSavedData.get(p.f_8924_).m_77762_();
        HorrorDirector.clearPersonal(p);
        p.m_8127_();
        // Arrival at origin + (0.5, 1, 2.5) puts the player on the floor layer, two blocks in from
        // the back wall at z = 0.
        p.m_8999_(flesh, origin.m_123341_() + 0.5, origin.m_123342_() + 1.0, origin.m_123343_() + 2.5, 0f, 0f);
        // Motion and fall distance are zeroed so no momentum or fall damage carries across.
        p.m_20256_(Vec3.f_82478_);
        p.f_19789_ = 0f;
        // 90-tick effect, amplifier 0, not ambient and not visible.
        p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 90, 0, false, false));
        HorrorDirector.sound(p, "wet_drag", 0.55f, 0.7f);
        p.m_5661_(Component.m_237115_("patch.flesh.enter"), true);
        return true;
    }

    /** A sleeper entering the pit drags every other awake player in this dimension after
     *  them. Spectators and creative players are left out. */
    public static void pull(ServerPlayer sleeper) {
        for (ServerPlayer q : everyone(sleeper)) {
            if (q == sleeper || !q.m_6084_() || q.m_7500_() || q.m_5833_()) continue;
            if (q.m_9236_().m_46472_().equals(KEY)) continue;
            // The check uses the sleeper's dimension at the moment pull is called.
            if (!q.m_9236_().m_46472_().equals(sleeper.m_9236_().m_46472_())) continue;
            if (active(q) || SleepParalysis.active(q)) continue;
            // Pulled players get 1200 ticks and are tagged with the sleeper's UUID for releaseBy.
            enter(q, 1200, sleeper.m_20148_());
        }
    }

    /** The sleeper woke — pull the players they dragged in back out. */
    public static void releaseBy(ServerPlayer sleeper) {
        if (sleeper == null) return;
        for (ServerPlayer q : everyone(sleeper)) {
            CompoundTag s = state(q);
            // The UUID is only read after checking that one is stored.
            if (active(q) && s.m_128403_("fleshBy") && sleeper.m_20148_().equals(s.m_128342_("fleshBy"))) {
                release(q, "patch.flesh.back");
            }
        }
    }

    private static List<ServerPlayer> everyone(ServerPlayer p) {
        List<ServerPlayer> all = new ArrayList<>();
        // Collects players from every loaded level. Callers filter by dimension themselves.
        for (ServerLevel lvl : p.f_8924_.m_129785_()) all.addAll(lvl.m_6907_());
        return all;
    }

    public static void tick(ServerPlayer p) {
        if (!active(p)) return;
        // Active but outside the pit: release clears the session without teleporting.
        if (!inside(p)) { release(p, null); return; }
        CompoundTag s = state(p);
        int clock = s.m_128451_("fleshClock") + 1;
        s.m_128405_("fleshClock", clock);
        // The clock is marked for saving only every 100 ticks, so a crash can lose up to 99 ticks
        // of it.
        if (clock % 100 == 0) UprisingSavedData.get(p.f_8924_).m_77762_();
        ServerLevel flesh = p.m_284548_();
        BlockPos origin = origin(p);
        // the player cannot leave the structure early (walls stop them, this clamps the edges)
        if (p.m_20186_() < origin.m_123342_() - 1 || p.m_20186_() > origin.m_123342_() + 24
                || Math.abs(p.m_20185_() - origin.m_123341_()) > 15
                || p.m_20189_() < origin.m_123343_() - PASSAGE / 5 || p.m_20189_() > origin.m_123343_() + PASSAGE + PASSAGE / 5) {
            // Outside x ±15, y 63..88 or z −12..72 around the origin, the player is put back at
            // the start. Sounds, hands and exit checks are skipped that tick.
            p.m_8999_(flesh, origin.m_123341_() + 0.5, origin.m_123342_() + 1.0, origin.m_123343_() + 2.5, 0f, 0f);
            p.m_20256_(Vec3.f_82478_);
            return;
        }
        // pit sounds
        if (clock % 55 == 0) HorrorDirector.sound(p, "heart_irregular", 0.30f, 0.72f);
        if (clock % 85 == 0) HorrorDirector.sound(p, "underfloor", 0.32f, 0.60f);
        // hands reaching out of the side walls
        if (clock % 40 == 20) hand(flesh, origin, p.m_217043_().m_188503_(2) == 0);
        sweep(flesh, origin);
        // exit logic
        if (clock >= s.m_128451_("fleshLimit")) {
            release(p, "patch.flesh.out");
        } else if (clock >= MIN_EXIT && p.m_20182_().m_82557_(Vec3.m_82512_(origin.m_7918_(0, 1, PASSAGE))) < 36.0) {
            release(p, "patch.flesh.through");
        }
    }

    /** Leave the pit, to the saved coordinates. */
    public static void release(ServerPlayer p, String bannerKey) {
        CompoundTag s = state(p);
        // A second call after clearing does nothing, so callers may release more than once.
        if (!s.m_128471_("fleshActive")) return;
        if (p.m_9236_().m_46472_().equals(KEY)) {
            p.m_21195_(MobEffects.f_216964_);
            ServerLevel dest = p.f_8924_.m_129783_();
            // A malformed stored key throws and is ignored. A dimension that is not loaded stays
            // null. Either way, dest keeps the level from m_129783_.
            try {
                ServerLevel saved = p.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                        new ResourceLocation(s.m_128461_("fleshOrigin"))));
                if (saved != null) dest = saved;
            } catch (RuntimeException ignored) {}
            // unusable coordinates fall back to the world spawn; a blocked spot moves to the surface
            double x = s.m_128459_("fleshX"), y = s.m_128459_("fleshY"), z = s.m_128459_("fleshZ");
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
                BlockPos sp = dest.m_220360_();
                x = sp.m_123341_() + 0.5; y = sp.m_123342_(); z = sp.m_123343_() + 0.5;
            }
            dest.m_46745_(BlockPos.m_274561_(x, y, z));       // load the chunk before checking it
            // Safe means inside the build height with margins and a free 0.6 × 1.8 box at the
            // feet.
            boolean safe = y > dest.m_141937_() + 1 && y < dest.m_151558_() - 2
                    && dest.m_45756_(p, new AABB(x - 0.3, y, z - 0.3,
                            x + 0.3, y + 1.8, z + 0.3));
            if (!safe) {
                int topY = dest.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (int) Math.floor(x), (int) Math.floor(z));
                // Otherwise y moves to the surface height, clamped into the same margins.
                y = Math.max(dest.m_141937_() + 1, Math.min(dest.m_151558_() - 2, topY));
            }
            p.m_8127_();
            p.m_8999_(dest, x, y, z, s.m_128457_("fleshYaw"), s.m_128457_("fleshPitch"));
            p.m_20256_(Vec3.f_82478_);
            p.f_19789_ = 0f;
        }
        // Position and rotation keys are left in place; the next entry overwrites them.
        s.m_128473_("fleshActive"); s.m_128473_("fleshOrigin"); s.m_128473_("fleshClock"); s.m_128473_("fleshLimit"); s.m_128473_("fleshBy");
        UprisingSavedData.get(p.f_8924_).m_77762_();
        // The banner is skipped for a dead player.
        if (bannerKey != null && p.m_6084_()) p.m_5661_(Component.m_237115_(bannerKey), true);
    }

    /** A player logging out outside the pit drops a leftover active flag. */
    public static void logout(ServerPlayer p) {
        CompoundTag s = state(p);
        // Only the flag is cleared here; the other session keys stay until the next entry or
        // release.
        if (s.m_128471_("fleshActive") && !p.m_9236_().m_46472_().equals(KEY)) {
            s.m_128473_("fleshActive");
        }
    }

    /** Reconcile the pit state on login. */
    public static void login(ServerPlayer p) {
        CompoundTag s = state(p);
        if (s.m_128471_("fleshActive") && !p.m_9236_().m_46472_().equals(KEY)
                && p.m_9236_().m_46467_() > 0L) {
            s.m_128473_("fleshActive");                              // outside the pit: clear the stale session
            return;
        }
        // a pulled player who logs back in inside the pit is released once the sleeper is gone or awake
        if (s.m_128471_("fleshActive") && p.m_9236_().m_46472_().equals(KEY) && s.m_128403_("fleshBy")) {
            // A null result means the sleeper is not online.
            ServerPlayer sleeper = p.f_8924_.m_6846_().m_11259_(s.m_128342_("fleshBy"));
            if (sleeper == null || !SleepParalysis.active(sleeper)) release(p, "patch.flesh.back");
        }
    }

    /** Spawns a preview SeamHandEntity at one of the side walls, facing into the corridor. */
    private static void hand(ServerLevel lvl, BlockPos origin, boolean left) {
        int side = left ? -1 : 1;
        // The hand's z lies between origin + 8 and + 49.
        int z = origin.m_123343_() + 8 + lvl.f_46441_.m_188503_(42);
        SeamHandEntity hand = new SeamHandEntity(Content.SEAM_HAND.get(), lvl);
        hand.preview = true;
        // x = 0.5 ± 2.8 lands inside the wall block at x = ±3. Yaw turns the hand to face the
        // corridor.
        hand.m_7678_(origin.m_123341_() + 0.5 + side * 2.8, origin.m_123342_() + 2.0 + lvl.f_46441_.m_188503_(2), z + 0.5,
                side > 0 ? 90f : -90f, -18f);
        lvl.m_7967_(hand);
    }

    /** Removes preview hands in the pit once they are older than 95 ticks. */
    private static void sweep(ServerLevel lvl, BlockPos origin) {
        // The box encloses the whole corridor with a margin. Slots are 256 apart, so it only
        // catches this pit's hands.
        AABB box = new AABB(
                origin.m_123341_() - 8, origin.m_123342_() - 2, origin.m_123343_() - 4,
                origin.m_123341_() + 8, origin.m_123342_() + 12, origin.m_123343_() + PASSAGE + 4);
        for (SeamHandEntity h : lvl.m_45976_(SeamHandEntity.class, box)) {
            if (h.preview && h.f_19797_ > 95) h.m_146870_();
        }
    }

    /** Place the corridor. */
    public static void build(ServerLevel lvl, BlockPos origin) {
        // Returns if the block under the start is already the marker, so a built corridor is never
        // overwritten.
        if (lvl.m_8055_(origin.m_7918_(0, -1, 0)).m_60713_(Blocks.f_50752_)) return;   // marker: already built
        BlockState flesh = Content.FLESH.get().m_49966_();
        BlockState bone = Blocks.f_50453_.m_49966_();
        BlockState exit = Content.EXIT.get().m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        // The shell spans x −3..3, y 0..6, z 0..PASSAGE: 7 × 7 × 61 blocks.
        int hw = 3; // half-width → a 7-wide corridor
        for (int z = 0; z <= PASSAGE; z++) {
            for (int x = -hw; x <= hw; x++) {
                for (int y = 0; y <= 6; y++) {
                    boolean wall = Math.abs(x) == hw || z == 0 || z == PASSAGE;
                    boolean floor = y == 0, ceil = y == 6;
                    BlockState s = (floor || ceil || wall) ? flesh : air;
                    // Side-wall ribs fall at z = 3, 10, 17 and so on.
                    if (wall && !floor && !ceil && (z % 7 == 3 || (x == 0 && y == 5 && z % 9 == 5))) {
                        s = bone;   // ribs in the walls
                    }
                    // Ceiling blocks along the centre line at z = 6, 17, 28, 39, 50.
                    if (ceil && x == 0 && z % 11 == 6) s = Blocks.f_50701_.m_49966_();
                    // The two exit blocks sit in the far end wall at y = 1 and 2.
                    if (z == PASSAGE && x == 0 && (y == 1 || y == 2)) s = exit;
                    // Flag 2 sends the change to clients without neighbour updates.
                    lvl.m_7731_(origin.m_7918_(x, y, z), s, 2);
                }
            }
        }
        // the block under the start marks the structure as built
        lvl.m_7731_(origin.m_7918_(0, -1, 0), Blocks.f_50752_.m_49966_(), 2);
        // Three ceiling blocks above the exit end.
        lvl.m_7731_(origin.m_7918_(0, 6, PASSAGE), Blocks.f_50701_.m_49966_(), 2);
        lvl.m_7731_(origin.m_7918_(-1, 6, PASSAGE), Blocks.f_50701_.m_49966_(), 2);
        lvl.m_7731_(origin.m_7918_(1, 6, PASSAGE), Blocks.f_50701_.m_49966_(), 2);
    }

    // players take no damage inside the pit or while in sleep paralysis
    @SubscribeEvent
    public static void attack(LivingAttackEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && p.m_9236_().m_46472_().equals(KEY)) e.setCanceled(true);
        if (e.getEntity() instanceof ServerPlayer s && SleepParalysis.active(s)) {
            e.setCanceled(true);
        }
    }
}
