/*
 * Runs "backup" episodes, in which a sleeping overworld player, and up to three other sleepers
 * close by, is moved into a mirrored, thinned-out copy of the surroundings built in the backup
 * dimension. The server tick moves each Session through its phases. In COPY, a Job copies block
 * columns under a per-tick budget. INSIDE places candles, moves players in, and tracks snuffs,
 * rollbacks and timed threats; HOME opens the return point; DONE queues a clearing Job for the
 * area. finish() starts a per-seat countdown, and leave() then returns the player using the return
 * tag kept in their saved scenes data. The event handlers block building, limit interactions and
 * turn attacks, deaths and dimension changes into endings. The static maps are keyed by server
 * identity and removed when the server stops.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.encounter.EncounterDirector;
import dev.zenlalor.uprising.network.HellNetwork;
import dev.zenlalor.uprising.network.HellPacket;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCandleBlock;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.BeaconBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CommandBlock;
import net.minecraft.world.level.block.ConduitBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EndGatewayBlock;
import net.minecraft.world.level.block.EndPortalBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.JigsawBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.SpawnerBlock;
import net.minecraft.world.level.block.StructureBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.piston.MovingPistonBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Backup — a mirrored, emptier copy of a sleeper's surroundings, built in the backup
 * dimension. Inside, the candles have to be snuffed before the way home opens.
 */
@Mod.EventBusSubscriber(modid = "uprising")
public final class BackupDirector {

    /**
     * Key of the backup dimension: inCopy compares a level's key against it, and start() looks the
     * level up with it, returning false when the server has no such level.
     */
    public static final ResourceKey<Level> BACKUP = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("uprising", "backup"));

    /**
     * Packet type for the full-screen overlay: the second packet value selects one of the SCREEN_
     * constants and the third carries a tick count.
     */
    public static final int P_SCREEN = 20;
    /**
     * Packet type for the candle display: hud() sends candles left, the candle total and the file
     * name, while restore() and drop() send -1, 0 and an empty name.
     */
    public static final int P_HUD = 21;

    public static final int SCREEN_RESTORE = 0, SCREEN_SAVE = 1, SCREEN_CORRUPT = 2;
    /**
     * Same spans as the literal 8 below and 16 above the centre in Job.step and the fall check in
     * tickSession, which use their own numbers rather than these constants.
     */
    public static final int BELOW = 8;
    public static final int ABOVE = 16;
    /**
     * Number of note texts; note() reduces its argument with floorMod, so which = 5 picks text 1
     * and which = -1 picks text 3.
     */
    public static final int NOTES = 4;
    public static final int CANDLES = 3;
    /**
     * start() stops adding pulled sleepers once the list, which includes the starting player,
     * reaches this size.
     */
    public static final int MAX_PLAYERS = 4;
    /** Minimum ticks before the sleepers arrive in the copy. */
    public static final int LOADING = 90;
    /**
     * Ticks between finish() and leave() for every ending except QUIET, which waits 5; it is also
     * sent as the tick count of the ending screen.
     */
    public static final int LEAVING = 50;

    /**
     * Key of the return tag in the player's scenes data: dimension, position, yaw and pitch, plus
     * the packed copy centre "c" and radius "r" used to wipe the area after a rescue.
     */
    static final String RET = "hell_backup_ret";
    /**
     * Day number of the player's last backup start, used by maybeStart's cooldown and written for
     * every pulled sleeper too.
     */
    static final String DAY = "hell_backup_day";
    /**
     * Stores the day number plus one of the last nightly roll, whether the roll started a backup
     * or not.
     */
    static final String ROLLED = "hell_backup_roll";
    /**
     * Set on first arrival; arrive() reads it before setting it to choose between the first-time
     * and repeat whisper.
     */
    static final String SEEN = "hell_backup_seen";

    /** Blocks copied per tick. */
    private static final int COPY_BUDGET = 1800;
    /** Blocks cleared per tick after a session ends. */
    private static final int CLEAR_BUDGET = 3000;
    /** Copy flags: send to clients, skip neighbour shape updates. */
    private static final int FLAGS = 18;

    /**
     * Active sessions per server instance, created lazily by sessions() and removed in stopped().
     */
    private static final Map<MinecraftServer, List<Session>> SESSIONS = new IdentityHashMap<>();
    /**
     * Clearing jobs waiting per server; tick() steps only the job at the head, so wipes run one
     * after another in queue order.
     */
    private static final Map<MinecraftServer, ArrayDeque<Job>> CLEARING = new IdentityHashMap<>();
    /** Players to send back out of the copy on the next tick. */
    private static final Map<MinecraftServer, Set<UUID>> RESCUE = new IdentityHashMap<>();
    /**
     * UUIDs currently being teleported by move(); changed() ignores dimension changes for these so
     * the class's own moves are not taken as leaving the copy.
     */
    private static final Set<UUID> MOVING = new HashSet<>();

    private BackupDirector() {}

    // ====================================================================== copying

    /**
     * What the copy gets of a block: portals, gateways, spawners, beacons, conduits, respawn
     * anchors, command, structure and jigsaw blocks, TNT, fire, moving pistons, light blocks
     * and the tagged fluid become air; waterlogging is dropped; light sources become a solid
     * stand-in or air; everything else is mirrored.
     */
    public static BlockState copied(BlockState state) {
        // Null input and states that pass the first test both map to air before any block checks
        // run.
        BlockState air = Blocks.f_50016_.m_49966_();
        if (state == null || state.m_60795_()) return air;
        Block block = state.m_60734_();
        if (block instanceof NetherPortalBlock || block instanceof EndPortalBlock || block instanceof EndGatewayBlock
                || block instanceof SpawnerBlock || block instanceof BeaconBlock || block instanceof ConduitBlock
                || block instanceof RespawnAnchorBlock || block instanceof CommandBlock
                || block instanceof StructureBlock || block instanceof JigsawBlock || block instanceof TntBlock
                || block instanceof BaseFireBlock || block instanceof MovingPistonBlock
                || block instanceof LightBlock) {
            return air;
        }
        // Fluid states matching this tag become air, whatever block holds them.
        if (state.m_60819_().m_205070_(FluidTags.f_13132_)) return air;
        if (state.m_61138_(BlockStateProperties.f_61362_)) {
            state = state.m_61124_(BlockStateProperties.f_61362_, false);
        }
        if (state.m_60791_() > 0) {
            return state.m_60815_() ? Blocks.f_152498_.m_49966_() : air;
        }
        // Everything else is mirrored front to back.
        return state.m_60715_(Mirror.FRONT_BACK);
    }

    /** X mirror through the centre column: x -> 2*centerX - x. */
    public static int mirrorX(int centerX, int x) {
        // Example: centre 100, x 103 gives 97; applying it twice returns the original column.
        return 2 * centerX - x;
    }

    /** Mirror for exact coordinates; a block spans one unit, so the inverse is 2*centre+1-x. */
    public static double mirrorX(int centerX, double x) {
        // Example: centre 100, a player at 103.5 (inside block 103) maps to 97.5, the middle of
        // block 97, which agrees with the integer mirror.
        return 2 * (double) centerX + 1 - x;
    }

    /** Only a ragged circle around the centre goes into the copy. */
    public static boolean kept(int dx, int dz, int radius, long seed) {
        // The threshold shrinks by up to 5 blocks depending on the hash: with radius 22, a hash of
        // 0 keeps columns within 20.5 and a hash near 1 keeps them within about 15.5. The
        // arithmetic shift groups columns into 2x2 cells (dx -2 and -1 both give -1), so the edge
        // is ragged in steps of two blocks.
        double distance = Math.sqrt(dx * dx + dz * dz);
        return distance <= radius - 1.5 - 5 * hash01(seed, dx >> 1, dz >> 1);
    }

    static double hash01(long seed, int x, int z) {
        // Mixes the seed with both coordinates (the products bind before the xors) and scrambles
        // with multiply and xor-shift steps. The top 53 bits, scaled by 2^-53, give a double in
        // [0, 1), so the same seed and cell give the same value on every call.
        long h = seed ^ x * -7046029254386353131L ^ z * -4417276706812531889L;
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        h *= -4265267296055464877L;
        h ^= h >>> 33;
        return (h >>> 11) * 0x1.0p-53;
    }

    /** The sign is mirrored too: in the copied world the inscription reads in reverse. */
    public static SignText reversed(SignText text) {
        // Starts from a new text that takes one property from the source, then replaces each of
        // the four lines with its plain string reversed, so "ABC" becomes "CBA" and any styling
        // inside a line is lost.
        SignText out = new SignText().m_276901_(text.m_276773_());
        for (int i = 0; i < 4; i++) {
            out = out.m_276913_(i, Component.m_237113_(
                    new StringBuilder(text.m_277138_(i, false).getString()).reverse().toString()));
        }
        return out;
    }

    /** A note placed into the copied containers. */
    public static ItemStack note(int which) {
        // The lore line is stored as a JSON string inside the display tag's Lore list, and its
        // translation key ends with which reduced modulo NOTES.
        ItemStack stack = new ItemStack(Items.f_42516_);
        stack.m_41714_(Component.m_237115_("patch.hell.backup.note").m_130938_(s -> s.m_131155_(false)));
        ListTag lore = new ListTag();
        lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                Component.m_237115_("patch.hell.backup.note." + Math.floorMod(which, NOTES)).m_130940_(ChatFormatting.GRAY))));
        stack.m_41698_("display").m_128365_("Lore", lore);
        return stack;
    }

    /** The backup file name: <date>_<world>.zip. */
    public static String fileName(String world, Date when) {
        // Null or blank names become "world"; path and reserved characters become underscores
        // ("My:World" becomes "My_World"), and the result is cut to 36 characters before the
        // timestamp and ".zip" are added.
        String name = world == null || world.isBlank() ? "world" : world.replaceAll("[\\\\/:*?\"<>|]", "_");
        if (name.length() > 36) name = name.substring(0, 36);
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT).format(when)
                + "_" + name + ".zip";
    }

    // ====================================================================== state

    static final class Job {
        /**
         * src is null for clearing jobs; col is the next column to process in row-major order over
         * the side by side square, and containers collects the copied chest and barrel positions
         * that furnish() picks notes from.
         */
        final ServerLevel src, dst;
        final BlockPos centre;
        final int radius, side;
        final long seed;
        final boolean clear;
        final List<BlockPos> containers = new ArrayList<>();
        int col;
        boolean done;

        Job(ServerLevel src, ServerLevel dst, BlockPos centre, int radius, long seed, boolean clear) {
            this.src = src;
            this.dst = dst;
            this.centre = centre;
            this.radius = radius;
            this.seed = seed;
            this.clear = clear;
            // Example: radius 22 gives a 45-wide square, 2025 columns.
            this.side = radius * 2 + 1;
        }

        /**
         * The budget is spent per block but checked only between columns, so a started column is
         * always finished. With the usual 25 layers, COPY_BUDGET 1800 handles 72 columns a tick,
         * so radius 22 (2025 columns) takes 29 ticks. A clearing job at radius 23 (2209 columns)
         * handles 120 columns a tick and takes 19 ticks.
         */
        void step(int budget) {
            if (done) return;
            // The vertical range is clamped to the destination level's bounds and, for a copy job,
            // also to the source level's.
            int minY = Math.max(dst.m_141937_(), centre.m_123342_() - 8);
            int maxY = Math.min(dst.m_151558_() - 1, centre.m_123342_() + 16);
            if (src != null) {
                minY = Math.max(minY, src.m_141937_());
                maxY = Math.min(maxY, src.m_151558_() - 1);
            }
            BlockPos.MutableBlockPos from = new BlockPos.MutableBlockPos();
            BlockPos.MutableBlockPos to = new BlockPos.MutableBlockPos();
            BlockState air = Blocks.f_50016_.m_49966_();
            while (budget > 0 && col < side * side) {
                // Example: col 0 gives (-radius, -radius); col = side gives dx = -radius, dz =
                // -radius + 1.
                int dx = col % side - radius;
                int dz = col / side - radius;
                col++;
                // When keep is false (clearing, no source, or outside the ragged circle) the
                // target gets air, which also wipes leftovers from an earlier copy in the same
                // place.
                boolean keep = !clear && src != null && kept(dx, dz, radius, seed);
                for (int y = minY; y <= maxY; y++, budget--) {
                    // Only x is mirrored: source offset dx lands at -dx from the centre, while z
                    // and y stay the same.
                    to.m_122178_(mirrorX(centre.m_123341_(), centre.m_123341_() + dx), y,
                            centre.m_123343_() + dz);
                    BlockState want = air;
                    BlockEntity sign = null;
                    if (keep) {
                        from.m_122178_(centre.m_123341_() + dx, y, centre.m_123343_() + dz);
                        BlockState source = src.m_8055_(from);
                        want = copied(source);
                        if (source.m_60734_() instanceof SignBlock) sign = src.m_7702_(from);
                    }
                    // Writes only when the state differs; clearing jobs use flags 50 instead of
                    // FLAGS.
                    if (dst.m_8055_(to) != want) dst.m_7731_(to, want, clear ? 50 : FLAGS);
                    // Runs after the block is placed, so the new sign's entity exists; both texts
                    // of the source sign are reversed into it and it is marked changed.
                    if (sign instanceof SignBlockEntity se && dst.m_7702_(to) instanceof SignBlockEntity out) {
                        out.m_276956_(reversed(se.m_277142_()), true);
                        out.m_276956_(reversed(se.m_277159_()), false);
                        out.m_6596_();
                    }
                    // Only kept positions whose new block has an entity of chest or barrel type
                    // are recorded.
                    if (keep && want.m_155947_() && dst.m_7702_(to) instanceof ChestBlockEntity
                            || keep && want.m_155947_() && dst.m_7702_(to) instanceof BarrelBlockEntity) {
                        containers.add(to.m_7949_());
                    }
                }
            }
            // Because the check comes after the loop, a job finishes on the same call that
            // processes its last column.
            done = col >= side * side;
        }
    }

    /** One sleeper inside the copy, by player UUID. */
    static final class Seat {
        /**
         * dim, from, yaw and pitch repeat the return tag for this seat; arrive is the mirrored
         * start point and the target of the HOME check.
         */
        String dim;
        Vec3 from = Vec3.f_82478_;
        Vec3 arrive = Vec3.f_82478_;
        float yaw;
        float pitch;
        BlockPos bed;
        /**
         * -1 while the player is still playing; after finish() it counts down once per tick and
         * leave() runs when it reaches 0.
         */
        int leaving = -1;
        /**
         * Value of Session.inside at which a Sewn is spawned; 100000 marks that one was spawned,
         * and tickSession sets a new time once it is gone.
         */
        int sewnAt;
        int mirrorAt;
        boolean mirrored;
        boolean warned;
        boolean metSewn;
        End end;
        /**
         * Positions sampled every 5 ticks, at most 20 of them, so the oldest is about 100 ticks
         * back; rollback() returns the player to it.
         */
        final ArrayDeque<Vec3> trail = new ArrayDeque<>();
    }

    /** One backup: the sleeper and any nearby sleepers pulled along. */
    static final class Session {
        /**
         * age counts every tick from creation, while inside counts only ticks after loading; limit
         * is set on arrival and rollAt is -1 while no rollback is scheduled.
         */
        final ServerLevel from, dst;
        final BlockPos center;
        final int radius;
        final long seed;
        final String file;
        final boolean fromBed;
        final List<UUID> players = new ArrayList<>();
        final Map<UUID, Seat> seats = new HashMap<>();
        final List<BlockPos> candles = new ArrayList<>();
        /** LIFO: the most recently snuffed candle is the first relit by a rollback. */
        final ArrayDeque<BlockPos> snuffed = new ArrayDeque<>();
        Phase phase = Phase.COPY;
        int age;
        int inside;
        int limit;
        int rollAt = -1;
        /**
         * Set by the first rollback attempt, so a session gets at most one rollback.
         */
        boolean rolled;
        Job copy;

        Session(ServerLevel from, ServerLevel dst, BlockPos centre, int radius, long seed,
                String file, boolean fromBed) {
            this.from = from;
            this.dst = dst;
            this.center = centre;
            this.radius = radius;
            this.seed = seed;
            this.file = file;
            this.fromBed = fromBed;
        }

        /**
         * Example: 4 candles with 1 snuffed gives 3; home() runs when this reaches 0.
         */
        int left() {
            return candles.size() - snuffed.size();
        }

        AABB box() {
            // The centre block grown by radius + 2 on x and z, then extended 20 up and 16 down;
            // used to find this player's mirrors and dropped items.
            return new AABB(center).m_82377_(radius + 2, 0, radius + 2).m_82363_(0, 20, 0).m_82363_(0, -16, 0);
        }

        boolean overlaps(BlockPos centre, int otherRadius) {
            // A square test with a four-block margin: two radius-22 areas overlap when their
            // centres are within 48 blocks on both x and z.
            return Math.abs(centre.m_123341_() - center.m_123341_()) <= otherRadius + radius + 4
                    && Math.abs(centre.m_123343_() - center.m_123343_()) <= otherRadius + radius + 4;
        }
    }

    /**
     * Sessions only move forward: COPY to INSIDE on arrival, INSIDE to HOME when the last candle
     * goes out, and to DONE once no players remain.
     */
    enum Phase { COPY, INSIDE, HOME, DONE }

    public enum End { SAVED, CAUGHT, FELL, TIMEOUT, HURT, QUIET }

    // ====================================================================== helpers

    private static CompoundTag scenes(ServerPlayer p) {
        // Per-player tag in the server's saved data; changes made through it need dirty()
        // afterwards to be saved.
        return UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).scenes;
    }

    private static void dirty(ServerPlayer p) {
        UprisingSavedData.get(p.f_8924_).m_77762_();
    }

    private static List<Session> sessions(MinecraftServer s) {
        return SESSIONS.computeIfAbsent(s, k -> new ArrayList<>());
    }

    private static long day(MinecraftServer s) {
        // Days elapsed on the overworld clock, at 24000 ticks per day.
        return s.m_129783_().m_46468_() / 24000L;
    }

    /**
     * Linear search of this server's sessions; returns null when no session lists the player.
     */
    static Session session(ServerPlayer p) {
        List<Session> list = SESSIONS.get(p.f_8924_);
        if (list == null) return null;
        for (Session s : list) if (s.players.contains(p.m_20148_())) return s;
        return null;
    }

    public static boolean inside(ServerPlayer p) {
        return session(p) != null;
    }

    public static boolean inCopy(Level level) {
        return level != null && level.m_46472_() == BACKUP;
    }

    private static void whisper(ServerPlayer p, String key, Object... args) {
        Component line = Component.m_237110_(key, args);
        // With the twin option on, the line goes through TwinDeal; otherwise it is shown to the
        // player directly in gray italics.
        if (GlitchConfig.on(GlitchConfig.TWIN)) {
            TwinDeal.whisper(p, line);
        } else {
            p.m_5661_(line.m_6881_().m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
        }
    }

    private static void bar(ServerPlayer p, String key, ChatFormatting color, Object... args) {
        p.m_5661_(Component.m_237110_(key, args).m_130940_(color), true);
    }

    private static void hud(Session s) {
        for (UUID id : s.players) {
            ServerPlayer p = s.dst.m_7654_().m_6846_().m_11259_(id);
            // Players who cannot be found online are skipped.
            if (p != null) HellNetwork.send(p, new HellPacket(P_HUD, s.left(), s.candles.size(), s.file));
        }
    }

    private static void othersSee(ServerPlayer p, Session s, String key) {
        // Sends the standard joined or left wording to every other player outside the session.
        // With s null, as on return, it goes to everyone but p.
        if (!HellConfig.on(HellConfig.BACKUP_FAKE_LEAVE)) return;
        Component line = Component.m_237110_(key, p.m_5446_()).m_130940_(ChatFormatting.YELLOW);
        for (ServerPlayer q : p.f_8924_.m_6846_().m_11314_()) {
            if (q == p) continue;
            if (s != null && s.players.contains(q.m_20148_())) continue;
            q.m_213846_(line);
        }
    }

    private static void move(ServerPlayer p, ServerLevel to, Vec3 at, float yaw, float pitch) {
        // The finally block clears the marker even if the teleport throws, so changed() is not
        // left ignoring that player.
        MOVING.add(p.m_20148_());
        try {
            p.m_8999_(to, at.f_82479_, at.f_82480_, at.f_82481_, yaw, pitch);
            p.f_19789_ = 0;
        } finally {
            MOVING.remove(p.m_20148_());
        }
    }

    // ====================================================================== start

    public static boolean canStart(ServerPlayer p) {
        // Requires the feature to be on, a live player in neither creative nor spectator, the
        // overworld, a difficulty other than peaceful, no other running scene, and no current
        // backup.
        return HellConfig.on(HellConfig.BACKUP)
                && p.m_6084_() && !p.m_7500_() && !p.m_5833_()
                && p.m_9236_().m_46472_() == Level.f_46428_
                && p.m_284548_().m_46791_() != Difficulty.PEACEFUL
                // Scenes never count a sleeper as eligible, but the backup is rolled only for
                // sleepers, so a sleeper skips that check and still respects the cabin's safe area.
                && (p.m_5803_() ? !BossHomeData.get(p.m_284548_()).safe(p.m_20182_()) : VeilDirector.eligible(p))
                && !HorrorDirector.protectedAt(p)
                && !EncounterDirector.active(p) && !BlackVisitorDirector.hunted(p)
                && !SleepParalysis.active(p) && !FleshPit.active(p) && !SewnDirector.active(p)
                && !inside(p);
    }

    private static void maybeStart(ServerPlayer p) {
        // Dreams get first claim on a sleeper; a claimed dream or active paralysis ends the
        // attempt before any roll is used.
        DreamDirector.trySleep(p);
        if (DreamDirector.claimed(p) || SleepParalysis.active(p)) return;
        if (!canStart(p)) return;
        CompoundTag scenes = scenes(p);
        long day = day(p.f_8924_);
        if (scenes.m_128454_(ROLLED) == day + 1) return; // one roll per night, whether it hit or not
        // Needs either a tally of at least the configured minimum (default 4) or a mind stage of 3
        // or more.
        if (Tally.level(p) < HellConfig.get(HellConfig.BACKUP_MIN_TALLY, 4) && Mind.stage(p) < 3) return;
        // Cooldown: with the default of 3, a last backup on day 10 blocks the roll on days 10 to
        // 12 and allows it from day 13.
        if (scenes.m_128441_(DAY) && day - scenes.m_128454_(DAY) < HellConfig.get(HellConfig.BACKUP_DAYS, 3)) return;
        // The roll is recorded before the chance check, so a miss still uses up the night.
        scenes.m_128356_(ROLLED, day + 1);
        dirty(p);
        // Default chance is 25 in 100.
        if (p.m_217043_().m_188503_(100) < HellConfig.get(HellConfig.BACKUP_CHANCE, 25)) start(p, false);
    }

    /** Starts a backup for the player and nearby sleepers; forced skips the eligibility checks. */
    public static boolean start(ServerPlayer p, boolean forced) {
        ServerLevel dst = p.f_8924_.m_129880_(BACKUP);
        // Fails when the backup level is missing, or the player is already in the copy or a
        // session, is a spectator, or is dead.
        if (dst == null || inCopy(p.m_9236_()) || inside(p) || p.m_5833_() || !p.m_6084_()) return false;
        if (!forced && !canStart(p)) return false;
        int radius = HellConfig.get(HellConfig.BACKUP_RADIUS, 22);
        BlockPos centre = p.m_20183_();
        // A new session is refused when its square would overlap any running one, since both would
        // write the same copy area.
        for (Session other : sessions(p.f_8924_)) if (other.overlaps(centre, radius)) return false;

        boolean bed = p.m_5803_();
        // The seed comes from the player's random source and shapes both the copy's edge and the
        // note shuffle.
        Session s = new Session(p.m_284548_(), dst, centre, radius, p.m_217043_().m_188505_(),
                fileName(p.f_8924_.m_129910_().m_5462_(), new Date()), bed);
        List<ServerPlayer> all = new ArrayList<>();
        all.add(p);
        if (HellConfig.on(HellConfig.BACKUP_PULL)) {
            for (ServerPlayer q : p.m_284548_().m_6907_()) {
                if (all.size() >= MAX_PLAYERS) break;
                if (q == p || !q.m_5803_() || q.m_5833_() || q.m_7500_() || inside(q)) continue;
                // Pulled sleepers must be within radius - 8 of the centre on x and on z (14 blocks
                // at the default 22) and within 6 blocks vertically.
                if (Math.abs(q.m_20185_() - centre.m_123341_()) >= radius - 8
                        || Math.abs(q.m_20189_() - centre.m_123343_()) >= radius - 8
                        || Math.abs(q.m_20186_() - centre.m_123342_()) >= 6) continue;
                all.add(q);
            }
        }
        long day = day(p.f_8924_);
        for (ServerPlayer q : all) {
            Seat seat = new Seat();
            if (q.m_5803_()) {
                // The bed position is read before waking, since trace() later needs it.
                seat.bed = q.m_21257_().orElse(null);
                q.m_6145_(true, true); // wake the sleeper
            }
            seat.dim = q.m_9236_().m_46472_().m_135782_().toString();
            seat.from = q.m_20182_();
            seat.yaw = q.m_146908_();
            seat.pitch = q.m_146909_();
            // Example: centre x 100, a sleeper at 103.5 arrives at 97.5, on the mirrored side.
            seat.arrive = new Vec3(mirrorX(centre.m_123341_(), q.m_20185_()), q.m_20186_(), q.m_20189_());

            // The return point is written to saved data so that login() and the rescue in tick()
            // can still send the player home after a disconnect or restart.
            CompoundTag t = new CompoundTag();
            t.m_128359_("dim", seat.dim);
            t.m_128347_("x", seat.from.f_82479_);
            t.m_128347_("y", seat.from.f_82480_);
            t.m_128347_("z", seat.from.f_82481_);
            t.m_128350_("yaw", seat.yaw);
            t.m_128350_("pitch", seat.pitch);
            t.m_128356_("c", centre.m_121878_());
            t.m_128405_("r", radius);
            scenes(q).m_128365_(RET, t);
            // Every pulled sleeper gets the same day, so the cooldown in maybeStart applies to all
            // of them.
            scenes(q).m_128356_(DAY, day);
            dirty(q);

            s.players.add(q.m_20148_());
            s.seats.put(q.m_20148_(), seat);
            // A 210-tick effect at amplifier 4, with the ambient, visible and icon flags all
            // false.
            q.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 210, 4, false, false, false));
            Mind.stopLies(q);
            // Shows the restore screen with LOADING as its tick count while the copy is built.
            HellNetwork.send(q, new HellPacket(P_SCREEN, SCREEN_RESTORE, LOADING, s.file));
        }
        // Sent after all seats exist, so the session's other players are excluded from the fake
        // leave messages.
        for (ServerPlayer q : all) othersSee(q, s, "multiplayer.player.left");

        s.copy = new Job(p.m_284548_(), dst, centre, radius, s.seed, false);
        // Adds a chunk ticket at the centre chunk of the backup level before the job starts
        // writing there.
        dst.m_7726_().m_8387_(TicketType.f_9447_, new ChunkPos(centre), 3, centre);
        sessions(p.f_8924_).add(s);
        return true;
    }

    // ====================================================================== copy -> candles -> rolling

    private static BlockPos floor(ServerLevel w, int x, int y0, int z, int span) {
        // Scans from y0 + span down to y0 - span and returns the first position where the block
        // and the one above pass the first test and the block below passes the face check for its
        // upper side; null if none does.
        for (int y = y0 + span; y >= y0 - span; y--) {
            BlockPos b = new BlockPos(x, y, z);
            if (w.m_46859_(b) && w.m_46859_(b.m_7494_())
                    && w.m_8055_(b.m_7495_()).m_60783_(w, b.m_7495_(), Direction.UP)) {
                return b;
            }
        }
        return null;
    }

    private static void furnish(Session s) {
        ServerLevel w = s.dst;
        RandomSource r = w.m_213780_();
        BlockPos c = s.center;

        // Each arrival point needs ground within three blocks below; otherwise a 3x3
        // platform is laid right under the sleeper.
        for (Seat seat : s.seats.values()) {
            // Checks the three blocks below the arrival point for a non-empty collision shape;
            // with none found, nine blocks are placed in the layer just below it.
            BlockPos at = BlockPos.m_274446_(seat.arrive);
            boolean ground = false;
            for (int dy = 1; dy <= 3 && !ground; dy++) {
                BlockState under = w.m_8055_(at.m_6625_(dy));
                ground = !under.m_60812_(w, at.m_6625_(dy)).m_83281_();
            }
            if (!ground) {
                for (BlockPos b : BlockPos.m_121940_(at.m_7918_(-1, -1, -1), at.m_7918_(1, -1, 1))) {
                    w.m_7731_(b, Blocks.f_152551_.m_49966_(), 3);
                }
            }
        }

        // Candles: first spread well apart, then closer if needed; one more per extra player, up to five.
        int want = Math.min(3 + s.players.size() - 1, 5);
        for (int pass = 0; pass < 2 && s.candles.size() < want; pass++) {
            // The first pass demands more separation (49) and searches a smaller vertical span (5)
            // than the second (9 and 8); the second runs only if the first placed too few.
            int spacing = pass == 0 ? 49 : 9;
            for (int tries = 0; tries < 300 && s.candles.size() < want; tries++) {
                double a = r.m_188500_() * Math.PI * 2;
                // Distance from the centre is 6 to 6 + max(1, radius - 13): 6 to 15 blocks at
                // radius 22.
                double d = 6 + r.m_188500_() * Math.max(1, s.radius - 13);
                BlockPos b = floor(w, c.m_123341_() + (int) Math.round(Math.cos(a) * d), c.m_123342_(),
                        c.m_123343_() + (int) Math.round(Math.sin(a) * d), pass == 0 ? 5 : 8);
                if (b == null) continue;
                boolean ok = true;
                for (BlockPos o : s.candles) if (o.m_123331_(b) < spacing) ok = false;
                // Candles must also be at least 5 blocks from every arrival point.
                for (Seat seat : s.seats.values()) if (Vec3.m_82512_(b).m_82557_(seat.arrive) < 5 * 5) ok = false;
                if (ok) s.candles.add(b);
            }
        }
        for (BlockPos b : s.candles) {
            // Each candle is placed with its count property set to 4 and the flag that tickSession
            // checks set to true; a candle counts as snuffed once that flag is false or the block
            // is no longer a candle.
            w.m_7731_(b, Blocks.f_152482_.m_49966_().m_61124_(CandleBlock.f_152790_, 4)
                    .m_61124_(CandleBlock.f_152791_, true), 3);
        }

        // Notes go into up to two of the copied chests and barrels.
        List<BlockPos> boxes = new ArrayList<>(s.copy.containers);
        // Shuffled with the session seed, so the chosen containers depend on that seed, while the
        // slot and note text come from the level's random source.
        Collections.shuffle(boxes, new Random(s.seed));
        int notes = Math.min(2, boxes.size());
        for (int i = 0; i < notes; i++) {
            // The note replaces whatever was in the chosen slot; empty boxes and non-containers
            // are skipped without choosing another.
            if (w.m_7702_(boxes.get(i)) instanceof Container box && box.m_6643_() > 0) {
                box.m_6836_(r.m_188503_(box.m_6643_()), note(r.m_188503_(NOTES)));
                box.m_6596_();
            }
        }
    }

    private static void arrive(Session s) {
        // Called before anyone is moved, so the platforms and candles are in place when players
        // land.
        furnish(s);
        s.phase = Phase.INSIDE;
        // Default of 300 seconds gives 6000 ticks.
        s.limit = HellConfig.get(HellConfig.BACKUP_SECONDS, 300) * 20;
        MinecraftServer server = s.dst.m_7654_();
        for (UUID id : new ArrayList<>(s.players)) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            Seat seat = s.seats.get(id);
            // Players who went offline or lost their seat during loading are removed here.
            if (p == null || seat == null) {
                s.players.remove(id);
                continue;
            }
            p.m_21195_(MobEffects.f_19611_);
            // Yaw is negated to match the mirror: a player who slept facing yaw 30 arrives facing
            // -30.
            move(p, s.dst, seat.arrive, -seat.yaw, seat.pitch);
            // The Sewn is due 360 to 599 ticks after arrival and the mirror 200 to 399 ticks
            // after.
            seat.sewnAt = 360 + p.m_217043_().m_188503_(240);
            seat.mirrorAt = 200 + p.m_217043_().m_188503_(200);
            // SEEN is read before it is set, so the first arrival gets the first-time line.
            boolean again = scenes(p).m_128471_(SEEN);
            scenes(p).m_128379_(SEEN, true);
            dirty(p);
            Mind.shock(p, 10);
            HorrorDirector.sound(p, "whisper", 0.35F, 0.6F);
            whisper(p, again ? "patch.hell.backup.arrive.again" : "patch.hell.backup.arrive");
            bar(p, "patch.hell.backup.hint", ChatFormatting.DARK_GRAY);
        }
        hud(s);
    }

    // ====================================================================== rolling

    private static void spawnSewn(Session s, ServerPlayer p, Seat seat) {
        // No spawn when the feature is off or the player already owns a Sewn.
        if (!HellConfig.on(HellConfig.SEWN) || SewnEntity.owned(p) != null) return;
        RandomSource r = p.m_217043_();
        Vec3 where = null;
        for (int i = 0; i < 40 && where == null; i++) {
            double a = r.m_188500_() * Math.PI * 2;
            // Spawn points lie radius - 9 to radius - 5 from the centre (13 to 17 at radius 22)
            // and must be more than 14 blocks from the player.
            double d = s.radius - 5 - r.m_188500_() * 4;
            BlockPos b = floor(s.dst, s.center.m_123341_() + (int) Math.round(Math.cos(a) * d),
                    s.center.m_123342_(), s.center.m_123343_() + (int) Math.round(Math.sin(a) * d), 8);
            if (b == null || Vec3.m_82539_(b).m_82557_(p.m_20182_()) <= 14 * 14) continue;
            where = Vec3.m_82539_(b);
        }
        // With no spot found after 40 tries, the spawn is put off by 200 ticks.
        if (where == null) { seat.sewnAt = s.inside + 200; return; }
        SewnEntity sewn = HellContent.SEWN.get().m_20615_(s.dst);
        if (sewn == null) return;
        // The entity lasts at least 400 ticks, or the remaining time plus 200 if that is longer.
        sewn.setup(p, where, Math.max(400, s.limit - s.inside + 200), false);
        sewn.inBackup();
        if (s.phase == Phase.HOME) sewn.hurry();
        // If entity creation or adding fails, sewnAt is left as it was, so tickSession tries again
        // on the next tick.
        if (!s.dst.m_7967_(sewn)) return;
        PresenceIndex.add(sewn, p.m_20148_());
        HorrorDirector.spatial(p, "sewn_click", where.m_82520_(0, 1.8, 0), 1f, 0.8f);
        if (!seat.metSewn) bar(p, "patch.hell.backup.sewn", ChatFormatting.DARK_GRAY);
        seat.metSewn = true;
        // Marks this seat as having spawned; tickSession sets a new time once the owned Sewn is
        // gone.
        seat.sewnAt = 100000;
    }

    private static void spawnMirror(Session s, ServerPlayer p, Seat seat) {
        // Set before the config check, so the attempt happens once even when the option is off or
        // no spot is found.
        seat.mirrored = true;
        if (!GlitchConfig.on(GlitchConfig.MIRROR)) return;
        RandomSource r = p.m_217043_();
        for (int i = 0; i < 30; i++) {
            double a = r.m_188500_() * Math.PI * 2;
            double d = 11 + r.m_188500_() * 5;
            // Tries points 11 to 16 blocks from the player, searching 4 blocks above and below the
            // player's block height.
            BlockPos b = floor(s.dst, (int) Math.floor(p.m_20185_() + Math.cos(a) * d), p.m_146904_(),
                    (int) Math.floor(p.m_20189_() + Math.sin(a) * d), 4);
            if (b == null) continue;
            MirrorSelfEntity mirror = Content.MIRROR_SELF.get().m_20615_(s.dst);
            if (mirror == null) return;
            mirror.setup(p, Vec3.m_82539_(b));
            s.dst.m_7967_(mirror);
            return;
        }
    }

    private static void snuffed(Session s, BlockPos candle) {
        // Pushed onto the front, so rollback() pops the most recently snuffed candle.
        s.snuffed.push(candle);
        MinecraftServer server = s.dst.m_7654_();
        ServerPlayer near = null;
        double best = Double.MAX_VALUE;
        for (UUID id : s.players) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p == null) continue;
            double d = p.m_20238_(Vec3.m_82512_(candle));
            if (d < best) {
                best = d;
                near = p;
            }
        }
        // A snuffed candle draws the Sewn toward it.
        SewnDirector.lure(s.dst, Vec3.m_82512_(candle), 40);
        if (near != null) {
            SewnDirector.noise(near, Vec3.m_82512_(candle), 12);
            Mind.shock(near, 3);
        }
        // Progress messages stop once no candles remain, since home() sends its own line then.
        int done = s.snuffed.size();
        int total = s.candles.size();
        for (UUID id : s.players) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p == null || s.left() <= 0) continue;
            bar(p, "patch.hell.backup.candle", ChatFormatting.GRAY, done, total);
        }
        // After a snuff, with candles still lit, a rollback is scheduled with a 55 in 100 chance
        // for 160 to 399 ticks later, but only once per session and never over a pending one.
        if (!s.rolled && s.rollAt < 0 && s.left() > 0 && HellConfig.on(HellConfig.BACKUP_ROLLBACK)
                && s.dst.m_213780_().m_188503_(100) < 55) {
            s.rollAt = s.inside + 160 + s.dst.m_213780_().m_188503_(240);
        }
        // The last candle going out opens the way home and cancels any pending rollback.
        if (s.left() <= 0) home(s);
        hud(s);
    }

    private static void home(Session s) {
        s.phase = Phase.HOME;
        s.rollAt = -1;
        MinecraftServer server = s.dst.m_7654_();
        for (UUID id : s.players) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p == null) continue;
            bar(p, "patch.hell.backup.home", ChatFormatting.GRAY);
            whisper(p, "patch.hell.backup.home.twin");
            SewnEntity sewn = SewnEntity.owned(p);
            if (sewn != null) {
                // The way home is open — the Sewn now comes straight for the player.
                sewn.hurry();
                sewn.hear(p.m_20182_(), 999, true);
            }
            // The sound is placed two blocks behind the player's facing, 1.5 blocks up.
            HorrorDirector.spatial(p, "breath_close", p.m_20182_().m_82549_(p.m_20154_().m_82490_(-2)).m_82520_(0, 1.5, 0), 0.4f, 0.6f);
        }
    }

    /** Relights the last snuffed candle and moves everyone back to the oldest point of their trail. */
    private static boolean rollback(Session s) {
        // rolled is set even when nothing can be undone, so a failed attempt still uses the
        // session's one rollback.
        s.rolled = true;
        s.rollAt = -1;
        if (s.snuffed.isEmpty() || s.phase != Phase.INSIDE) return false;
        BlockPos candle = s.snuffed.pop();
        BlockState st = s.dst.m_8055_(candle);
        // If the position still holds a candle, its state is kept and its flag set back to true;
        // otherwise a new four-candle state is placed. The next five-tick scan then treats it as
        // lit again.
        s.dst.m_7731_(candle, (st.m_60734_() instanceof CandleBlock
                ? st : Blocks.f_152482_.m_49966_().m_61124_(CandleBlock.f_152790_, 4))
                .m_61124_(CandleBlock.f_152791_, true), 3);
        // Everyone who is not leaving is pulled back along their trail.
        MinecraftServer server = s.dst.m_7654_();
        for (UUID id : s.players) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            Seat seat = s.seats.get(id);
            // Players already counting down to leave are not moved.
            if (p == null || seat == null || seat.leaving >= 0) continue;
            // The oldest trail point is about 100 ticks back; the trail is cleared so the next
            // rollback, if any, starts from fresh samples.
            Vec3 back = seat.trail.peekFirst();
            if (back != null) move(p, s.dst, back, p.m_146908_(), p.m_146909_());
            seat.trail.clear();
            Mind.shock(p, 4);
        }
        hud(s);
        return true;
    }

    private static void tickSession(Session s) {
        MinecraftServer server = s.dst.m_7654_();
        s.age++;

        // ---------------------------------------------------------------- loading
        if (s.phase == Phase.COPY) {
            // Stepping continues while loading even after done, since step() returns at once then.
            s.copy.step(COPY_BUDGET);
            if (s.players.isEmpty()) { s.phase = Phase.DONE; return; } // nobody left to bring in
            // Arrival waits for both the finished copy and LOADING ticks: a copy done at tick 29
            // still waits until age 90.
            if (s.copy.done && s.age >= LOADING) arrive(s);
            return;
        }

        // ---------------------------------------------------------------- inside
        s.inside++;

        // Every five ticks: look for candles that have gone out.
        if (s.inside % 5 == 0 && s.phase == Phase.INSIDE) {
            for (BlockPos b : s.candles) {
                if (s.snuffed.contains(b)) continue;
                BlockState st = s.dst.m_8055_(b);
                if (!(st.m_60734_() instanceof CandleBlock) || !st.m_61143_(CandleBlock.f_152791_)) snuffed(s, b);
            }
        }
        if (s.rollAt >= 0 && s.inside >= s.rollAt) rollback(s);

        // Iterates over a copy because leave(), finish() and drop() remove players from the list.
        for (UUID id : new ArrayList<>(s.players)) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            Seat seat = s.seats.get(id);
            // A player in the list without a seat is removed here.
            if (seat == null) { s.players.remove(id); continue; }
            if (p == null) continue; // offline for now

            if (seat.leaving >= 0) {
                // When the countdown reaches zero, leave() removes the seat and sends the player
                // home.
                if (--seat.leaving <= 0) leave(s, p, seat);
                continue;
            }
            if (!inCopy(p.m_9236_())) { drop(s, p, seat); continue; } // pulled out of there in some other way

            if (s.inside % 5 == 0) {
                seat.trail.addLast(p.m_20182_());
                while (seat.trail.size() > 20) seat.trail.removeFirst();
            }
            if (!seat.mirrored && s.inside >= seat.mirrorAt) spawnMirror(s, p, seat);
            // While no Sewn is owned, a due time spawns one; once the spawned marker is set and
            // the Sewn is gone, the next one is due 300 to 499 ticks later.
            if (s.inside >= seat.sewnAt && SewnEntity.owned(p) == null) {
                spawnSewn(s, p, seat);
            } else if (seat.sewnAt >= 100000 && SewnEntity.owned(p) == null) {
                seat.sewnAt = s.inside + 300 + p.m_217043_().m_188503_(200);
            }

            // Falling below the copy ends the visit.
            if (p.m_20186_() < s.center.m_123342_() - 8 - 6) { finish(p, End.FELL); continue; }
            if (s.phase == Phase.HOME) {
                Vec3 d = p.m_20182_().m_82546_(seat.arrive);
                // Needs a squared horizontal distance under 6.8 (about 2.6 blocks) and less than
                // 2.5 blocks vertically from the arrival point.
                if (d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_ < 6.8 && Math.abs(d.f_82480_) < 2.5) {
                    finish(p, End.SAVED);
                    continue;
                }
            }
            // 1200 ticks is one minute before the limit.
            if (!seat.warned && s.inside >= s.limit - 1200) {
                seat.warned = true;
                bar(p, "patch.hell.backup.minute", ChatFormatting.DARK_RED);
            }
            if (s.inside >= s.limit) finish(p, End.TIMEOUT);
        }
        // An empty session becomes DONE; tick() then removes it and wipes its area.
        if (s.players.isEmpty()) s.phase = Phase.DONE;
    }

    // ====================================================================== ending one backup

    public static boolean finish(ServerPlayer p, End end) {
        Session s = session(p);
        Seat seat = s == null ? null : s.seats.get(p.m_20148_());
        // A player with no seat or already leaving gets false, so repeated endings are ignored.
        if (seat == null || seat.leaving >= 0) return false;
        // During loading no screen or countdown is used; the seat is dropped and the player
        // restored at once.
        if (s.phase == Phase.COPY) {
            // Still loading: send the player straight back.
            s.players.remove(p.m_20148_());
            s.seats.remove(p.m_20148_());
            restore(p, true);
            return true;
        }
        seat.end = end;
        // QUIET waits only 5 ticks.
        seat.leaving = end == End.QUIET ? 5 : LEAVING;
        SewnDirector.stop(p);
        // Removes this player's mirror entities inside the session box.
        for (MirrorSelfEntity m : s.dst.m_6443_(MirrorSelfEntity.class, s.box(), mirror -> mirror.belongs(p.m_20148_()))) {
            m.m_146870_();
        }
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 110, 4, false, false, false));
        switch (end) {
            case CAUGHT -> {
                bar(p, "patch.hell.backup.caught", ChatFormatting.DARK_RED);
                HorrorDirector.spatial(p, "breath_close", p.m_146892_().m_82549_(p.m_20154_().m_82490_(0.6)), 1f, 0.5f);
            }
            case FELL -> bar(p, "patch.hell.backup.fell", ChatFormatting.DARK_RED);
            case TIMEOUT -> bar(p, "patch.hell.backup.timeout", ChatFormatting.DARK_RED);
            case HURT -> bar(p, "patch.hell.backup.hurt", ChatFormatting.DARK_RED);
            default -> {}
        }
        // The extra value is 2^32, so OR-ing it leaves LEAVING in the low 32 bits and sets bit 32:
        // 50 becomes 4294967346.
        long extra = HellConfig.on(HellConfig.BACKUP_REAL_FILE) && GlitchConfig.on(GlitchConfig.FAULTS)
                ? 4294967296L : 0;
        if (end != End.QUIET) {
            HellNetwork.send(p, new HellPacket(P_SCREEN, end == End.SAVED ? SCREEN_SAVE : SCREEN_CORRUPT,
                    LEAVING | extra, s.file));
        }
        return true;
    }

    private static void leave(Session s, ServerPlayer p, Seat seat) {
        // The seat is removed first, so session(p) and inside(p) no longer find the player during
        // restore.
        s.players.remove(p.m_20148_());
        s.seats.remove(p.m_20148_());
        // The player's dropped items are removed; those not kept as keepsakes go back to the inventory.
        List<ItemStack> back = new ArrayList<>();
        // Dropped items in the box that Keepsakes assigns to this player are removed; copies of
        // those it does not keep are collected.
        for (ItemEntity item : s.dst.m_6443_(ItemEntity.class, s.box(),
                e -> p.m_20148_().equals(Keepsakes.owner(e)))) {
            if (!Keepsakes.keep(p, item.m_32055_())) back.add(item.m_32055_().m_41777_());
            item.m_146870_();
        }
        // The collected items are added after the move, so they go into the inventory of the
        // restored player.
        restore(p, false);
        for (ItemStack st : back) p.m_150109_().m_150079_(st);

        // A seat without a recorded end is treated as QUIET and gets no rewards, penalties or
        // messages.
        End end = seat.end == null ? End.QUIET : seat.end;
        if (end == End.QUIET) return;
        if (end == End.SAVED) {
            Mind.set(p, Mind.value(p) - 25);
            bar(p, "patch.hell.backup.saved", ChatFormatting.GRAY);
            whisper(p, "patch.hell.backup.saved.twin");
            // Example: at time 36500 the time of day is 12500, at least 12000, so the clock is set
            // to 36500 + 24000 - 12500 = 48000, the start of the next day.
            if (HellConfig.on(HellConfig.BACKUP_MORNING) && s.fromBed && p.f_8924_.m_7416_() == 1
                    && p.m_9236_().m_46472_() == Level.f_46428_) {
                ServerLevel w = p.m_284548_();
                long t = w.m_46468_();
                if (t % 24000L >= 12000L) w.m_8615_(t + 24000L - t % 24000L);
            }
            // A non-null peek means at least one candle was snuffed in this session.
            BlockPos candle = s.snuffed.peek();
            if (candle != null && seat.bed != null) trace(p, seat.bed);
            // Sometimes a keepsake comes back.
            if (Keepsakes.kept(p) > 0 && p.m_217043_().m_188503_(100) < 35) Keepsakes.giveBack(p, false);
        } else { // CAUGHT / FELL / TIMEOUT / HURT
            // Every other ending adds to the tally, shocks the mind and schedules an absence.
            Tally.add(p, 1);
            Mind.shock(p, 12);
            AbsenceDirector.schedule(p);
            whisper(p, "patch.hell.backup.lost.twin");
        }
    }

    /** Leaves a candle beside the real bed. */
    private static void trace(ServerPlayer p, BlockPos bed) {
        ServerLevel w = p.m_284548_();
        if (!HellConfig.on(HellConfig.BACKUP_TRACE)) return;
        // Gives up when the game rule is off or the bed position fails the level check.
        if (!w.m_46469_().m_46207_(GameRules.f_46132_) || !w.m_46805_(bed)) return;
        // Places a default candle on the first horizontal neighbour that is not part of a bed and
        // passes both checks, and no more than one.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos b = bed.m_121945_(d);
            if (w.m_8055_(b).m_60734_() instanceof BedBlock) continue;
            if (w.m_46859_(b) && w.m_8055_(b.m_7495_()).m_60783_(w, b.m_7495_(), Direction.UP)) {
                w.m_7731_(b, Blocks.f_152482_.m_49966_(), 3);
                return;
            }
        }
    }

    /** Sends the player back to the saved position, or to the overworld spawn if there is none. */
    private static void restore(ServerPlayer p, boolean early) {
        // An empty return tag leaves to null, which falls through to the overworld spawn below.
        CompoundTag t = scenes(p).m_128469_(RET);
        MinecraftServer server = p.f_8924_;
        ServerLevel to = null;
        Vec3 at = null;
        float yaw = p.m_146908_(), pitch = p.m_146909_();
        if (!t.m_128456_()) {
            ResourceLocation dim = ResourceLocation.m_135820_(t.m_128461_("dim"));
            to = dim == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dim));
            at = new Vec3(t.m_128459_("x"), t.m_128459_("y"), t.m_128459_("z"));
            yaw = t.m_128457_("yaw");
            pitch = t.m_128457_("pitch");
        }
        // The copy itself is refused as a destination and replaced by the overworld spawn.
        if (to == null || inCopy(to)) {
            to = server.m_129783_();
            at = Vec3.m_82539_(to.m_220360_());
        }
        // The return tag is removed before moving, so a later login does not act on it again.
        scenes(p).m_128473_(RET);
        dirty(p);
        HellNetwork.send(p, new HellPacket(P_HUD, -1, 0, ""));
        // Only players still in the copy are teleported; the others keep their position but still
        // get the cleared display and the fake join message.
        if (inCopy(p.m_9236_())) move(p, to, at, yaw, pitch);
        othersSee(p, null, "multiplayer.player.joined");
    }

    /**
     * Used when the player left the copy some other way, so no teleport or ending screen happens.
     */
    private static void drop(Session s, ServerPlayer p, Seat seat) {
        s.players.remove(p.m_20148_());
        s.seats.remove(p.m_20148_());
        SewnDirector.stop(p);
        scenes(p).m_128473_(RET); // nobody is dragged out later
        dirty(p);
        HellNetwork.send(p, new HellPacket(P_HUD, -1, 0, ""));
        othersSee(p, null, "multiplayer.player.joined");
    }

    /** Removes items and queues the clearing of a copy, unless another session still uses the area. */
    private static void wipe(MinecraftServer server, BlockPos centre, int radius) {
        ServerLevel dst = server.m_129880_(BACKUP);
        if (dst == null) return;
        for (Session other : sessions(server)) {
            // finish sessions are taken off the list before wipe() runs, so a session does not
            // block its own wipe; only another live, overlapping session does.
            if (other.phase != Phase.DONE && other.overlaps(centre, radius)) return;
        }
        for (ItemEntity item : dst.m_45976_(ItemEntity.class,
                new AABB(centre).m_82377_(radius + 4, 32, radius + 4))) {
            item.m_146870_();
        }
        // A clearing job with no source and radius + 1 writes air over the whole square, one block
        // beyond the copied ring.
        CLEARING.computeIfAbsent(server, k -> new ArrayDeque<>())
                .add(new Job(null, dst, centre, radius + 1, 0, true));
    }

    // ====================================================================== console

    /** DEBUG: blow out all the lit candles. */
    public static boolean snuffAll(ServerPlayer p) {
        Session s = session(p);
        if (s == null || s.phase != Phase.INSIDE) return false;
        // Sets each lit candle's flag to false; the five-tick scan then reports them through
        // snuffed(), so the way home opens through the normal path.
        for (BlockPos b : s.candles) {
            BlockState st = s.dst.m_8055_(b);
            if (st.m_60734_() instanceof CandleBlock && st.m_61143_(CandleBlock.f_152791_)) {
                s.dst.m_7731_(b, st.m_61124_(CandleBlock.f_152791_, false), 3);
            }
        }
        return true;
    }

    /** DEBUG: force a rollback. */
    public static boolean rollbackNow(ServerPlayer p) {
        Session s = session(p);
        // Works only while INSIDE with at least one snuffed candle, and uses up the session's
        // single rollback either way.
        return s != null && rollback(s);
    }

    /** DEBUG: out immediately, without the screens. */
    public static void abort(ServerPlayer p) {
        // QUIET leaves after 5 ticks with no screens, messages or penalties.
        finish(p, End.QUIET);
    }

    public static String describe(ServerPlayer p) {
        Session s = session(p);
        if (s == null) return "-";
        // Example: "inside 2/4 183s"; during COPY the limit is still 0, so the time shows 0s.
        return s.phase.name().toLowerCase(Locale.ROOT) + " " + s.left() + "/" + s.candles.size()
                + " " + Math.max(0, (s.limit - s.inside) / 20) + "s";
    }

    // ====================================================================== wiring

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, at its end.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        int tick = server.m_129921_();

        // Players who logged in inside the copy without a session are sent back.
        Set<UUID> rescue = RESCUE.get(server);
        if (rescue != null && !rescue.isEmpty()) {
            // Each id is removed before the checks, so a player who is offline or no longer in the
            // copy is dropped from the rescue set.
            for (UUID id : new ArrayList<>(rescue)) {
                rescue.remove(id);
                ServerPlayer p = server.m_6846_().m_11259_(id);
                if (p == null || inside(p) || !inCopy(p.m_9236_())) continue;
                CompoundTag t = scenes(p).m_128469_(RET);
                // Wipes the area recorded in the return tag and then sends the player back.
                if (t.m_128441_("c")) wipe(server, BlockPos.m_122022_(t.m_128454_("c")), t.m_128451_("r"));
                restore(p, false);
            }
        }

        List<Session> list = SESSIONS.get(server);
        if (list != null) {
            // Each session ticks first; a DONE session is removed before its wipe so it does not
            // count as overlapping.
            for (Iterator<Session> it = list.iterator(); it.hasNext(); ) {
                Session s = it.next();
                tickSession(s);
                if (s.phase == Phase.DONE) {
                    it.remove();
                    wipe(server, s.center, s.radius);
                }
            }
        }
        ArrayDeque<Job> jobs = CLEARING.get(server);
        if (jobs != null && !jobs.isEmpty()) {
            // Only the oldest clearing job runs each tick, and it leaves the queue once finished.
            Job j = jobs.peek();
            j.step(CLEAR_BUDGET);
            if (j.done) jobs.poll();
        }

        // Runs once per second (tick 11 of each 20) and tries players whose counter is between 30
        // and 99.
        if (tick % 20 == 11 && HellConfig.on(HellConfig.BACKUP)) {
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                if (p.m_5803_() && p.m_36318_() >= 30 && p.m_36318_() < 100) maybeStart(p);
            }
        }
    }

    /** The copy cannot be broken by players outside creative mode. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void broken(BlockEvent.BreakEvent event) {
        // Only non-creative server players inside the copy are affected; the break is cancelled,
        // and noise is made at the block for the Sewn.
        if (!(event.getPlayer() instanceof ServerPlayer p) || p.m_7500_() || !inCopy(p.m_9236_())) return;
        event.setCanceled(true);
        SewnDirector.noise(p, Vec3.m_82512_(event.getPos()), 14);
        bar(p, "patch.hell.backup.frozen", ChatFormatting.DARK_GRAY);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        // Non-creative players cannot place blocks in the copy.
        if (event.getEntity() instanceof ServerPlayer p && !p.m_7500_() && inCopy(p.m_9236_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void bucket(FillBucketEvent event) {
        // Bucket filling is cancelled for non-creative players in the copy.
        if (event.getEntity().m_7500_() || !inCopy(event.getLevel())) return;
        event.setCanceled(true);
    }

    /** Buckets, flint and steel, fire charges and one more item cannot be used in the copy. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void item(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity().m_7500_() || !inCopy(event.getLevel())) return;
        Item held = event.getItemStack().m_41720_();
        if (held instanceof BucketItem || held instanceof FlintAndSteelItem || held instanceof FireChargeItem
                || event.getItemStack().m_150930_(Items.f_42545_)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    /** Only beds, candles, doors, trapdoors, gates, buttons, levers and blocks with menus can be used. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void use(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        Level level = event.getLevel();
        if (player.m_7500_() || !inCopy(level)) return;
        BlockPos pos = event.getPos();
        BlockState st = level.m_8055_(pos);
        Block b = st.m_60734_();
        // A block with a menu provider counts as usable even if it is not one of the listed types.
        boolean usable = b instanceof BedBlock || b instanceof AbstractCandleBlock
                || b instanceof DoorBlock || b instanceof TrapDoorBlock
                || b instanceof FenceGateBlock || b instanceof ButtonBlock || b instanceof LeverBlock
                || st.m_60750_(level, pos) != null;
        if (!usable) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }
        // Even on usable blocks the held item is denied, so items cannot be used through a block
        // click.
        event.setUseItem(Event.Result.DENY); // the held item is never used
        // On the client side, or for non-server players, only the cancellation and item denial
        // above apply.
        if (level.f_46443_ || !(player instanceof ServerPlayer p)) return;
        // During HOME, using a bed ends the backup as SAVED; otherwise it shows a line and makes
        // noise for the Sewn.
        if (b instanceof BedBlock) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            Session s = session(p);
            if (s != null && s.phase == Phase.HOME) finish(p, End.SAVED);
            else {
                bar(p, "patch.hell.backup.bed", ChatFormatting.GRAY);
                SewnDirector.noise(p, Vec3.m_82512_(pos), 14);
            }
        } else if (b instanceof AbstractCandleBlock && st.m_61138_(AbstractCandleBlock.f_151895_)
                && st.m_61143_(AbstractCandleBlock.f_151895_)) {
            // Blow out a lit candle.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            // The candle is put out through the block's own routine; the five-tick scan in
            // tickSession then counts it.
            AbstractCandleBlock.m_151899_(p, st, level, pos);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || !inCopy(p.m_9236_())) return;
        Session s = session(p);
        if (s == null) return;
        Seat seat = s.seats.get(p.m_20148_());
        if (seat == null) return;
        // While counting down to leave, every attack is cancelled.
        if (seat.leaving >= 0) {
            event.setCanceled(true);
        } else if (event.getSource().m_7639_() instanceof SewnEntity) {
            event.setCanceled(true);
            finish(p, End.CAUGHT);
        } else if (event.getSource().m_276093_(DamageTypes.f_268724_)) {
            event.setCanceled(true);
            finish(p, End.FELL);
        } else if (event.getAmount() >= p.m_21223_()) {
            event.setCanceled(true);
            finish(p, End.HURT);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void died(LivingDeathEvent event) {
        // Only players inside a session in the copy are affected: the death is cancelled, health
        // is set to 1 and the backup ends as HURT.
        if (!(event.getEntity() instanceof ServerPlayer p) || !inCopy(p.m_9236_()) || !inside(p)) return;
        event.setCanceled(true);
        p.m_21153_(1);
        finish(p, End.HURT);
    }

    @SubscribeEvent
    public static void changed(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Moves made by move() are skipped through MOVING; only departures from the backup
        // dimension are handled.
        if (!(event.getEntity() instanceof ServerPlayer p) || MOVING.contains(p.m_20148_())
                || event.getFrom() != BACKUP) return;
        Session s = session(p);
        Seat seat = s == null ? null : s.seats.get(p.m_20148_());
        if (seat != null) drop(s, p, seat);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The seat is removed, but the return tag stays in saved data so login() can send the
        // player home later.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        Session s = session(p);
        if (s == null) return;
        s.players.remove(p.m_20148_());
        s.seats.remove(p.m_20148_());
        SewnDirector.stop(p);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Nothing happens for players who are already in a session, or who are outside the copy
        // without a return tag.
        if (!inCopy(p.m_9236_()) && !scenes(p).m_128441_(RET) || inside(p)) return;
        // A player who logs in inside the copy is queued for the next tick's rescue rather than
        // moved during login; one outside the copy with a leftover return tag just has it removed.
        if (inCopy(p.m_9236_())) RESCUE.computeIfAbsent(p.f_8924_, k -> new HashSet<>()).add(p.m_20148_());
        else {
            scenes(p).m_128473_(RET);
            dirty(p);
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Clears this server's entries so stopped servers are not kept in the maps.
        SESSIONS.remove(event.getServer());
        CLEARING.remove(event.getServer());
        RESCUE.remove(event.getServer());
    }
}
