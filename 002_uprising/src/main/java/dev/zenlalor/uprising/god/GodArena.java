/*
 * Builds and runs the three-realm boss arena: a fight phase picks one of three realm dimensions,
 * build lays out two circular arenas joined by a corridor, and migrate carries the boss and its
 * watching players into the next realm. Before a player is moved in, remember writes their
 * dimension, position and rotation into a per-player tag; returnPlayer reads it back, and only
 * while the godActive flag is set. The same tag-and-flag pattern drives the home-area helpers.
 * homeNote searches for an altar site and puts a written note with its coordinates into one chest,
 * and homeNeedle keeps a needle in another. migrate depends on force and build running before the
 * entity copy, so the destination is loaded and already has its floor.
 */
package dev.zenlalor.uprising.god;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.BossHomeData;
import dev.zenlalor.uprising.content.Content;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class GodArena {
    public static final ResourceKey<Level> KEY = ResourceKey.m_135785_(Registries.f_256858_, Uprising.id("god_void"));
    /**
     * The list order is the realm index used by palette and build, and realm(phase) picks by
     * position in this list.
     */
    public static final List<ResourceKey<Level>> REALMS = List.of(KEY,
            key("god_seam"), key("god_collapse"));
    public static final int FLOOR = 64;

    public static ResourceKey<Level> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256858_, Uprising.id(name));
    }

    public static int realmIndex(ResourceKey<Level> realm) {
        int i = REALMS.indexOf(realm);
        // A key that is not a realm falls back to index 0, so it gets the first realm's blocks.
        return i < 0 ? 0 : i;
    }

    public static ResourceKey<Level> realm(int phase) {
        // Phases 1 and below map to index 0, phase 2 to index 1, and phase 3 or higher to index 2.
        return REALMS.get(phase <= 1 ? 0 : phase == 2 ? 1 : 2);
    }

    public static boolean isArena(ResourceKey<Level> realm) {
        return REALMS.contains(realm);
    }

    public static CompoundTag state(ServerPlayer player) {
        // Callers write flags and coordinates straight into the returned tag; remember and
        // returnPlayer both depend on that.
        return UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).scenes;
    }

    // Keeps the chunks covering both arenas and the corridor between them loaded.
    public static void force(ServerLevel level, boolean on) {
        // Non-realm levels are ignored, so release and stray calls leave other dimensions' chunks
        // untouched.
        if (!isArena(level.m_46472_())) return;
        for (int x = -2; x <= 2; x++) {
            // This covers a 5 by 19 rectangle, 95 chunks in all, and the same loop with on false
            // undoes it.
            for (int z = -15; z <= 3; z++) level.m_8602_(x, z, on);
        }
    }

    public static void release(ServerLevel from) {
        for (ResourceKey<Level> realm : REALMS) {
            ServerLevel level = from.m_7654_().m_129880_(realm);
            // Skips a realm that is the same level object as the server's fallback level in
            // returnPlayer, so that level's chunks are not released here.
            if (level != null && level != from.m_7654_().m_129783_()) force(level, false);
        }
    }

    private static void put(ServerLevel level, int x, int y, int z, Block block) {
        level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 2);
    }

    private static void palette(ServerLevel level, BlockPos at, int realm, double r1, double r2, boolean corridor, int edge) {
        Block shell = realm == 0 ? Blocks.f_50723_ : realm == 1 ? Blocks.f_50730_ : Blocks.f_50450_;
        Block floor = realm == 0 ? Blocks.f_50735_ : realm == 1 ? Blocks.f_50734_ : Blocks.f_50730_;
        Block vein = realm == 0 ? Blocks.f_50452_ : realm == 1 ? Blocks.f_50723_ : Blocks.f_50141_;
        // The shell ring sits where either distance falls in (51, 54], the outer rim of an arena;
        // for example r1 = 52.5 gives shell.
        Block block = r1 > 51 && r1 <= 54 || r2 > 51 && r2 <= 54 ? shell : floor;
        // Vein rings at radius 32 around the first arena and radius 19 around the second replace
        // the shell or floor block.
        if (Math.abs(r1 - 32.0) < .7 || Math.abs(r2 - 19.0) < .8) block = vein;
        // Corridor cells ignore the rings; edge is |x|, so only columns x = ±10 get the shell
        // block, and the interior block depends on the realm.
        if (corridor) block = edge == 10 ? shell : realm == 2 ? Blocks.f_50450_ : Blocks.f_152559_;
        level.m_7731_(at, block.m_49966_(), 2);
    }

    public static void build(ServerLevel level) {
        // Only the three realms may be generated, because build writes blocks over a fixed region
        // around the origin.
        if (!isArena(level.m_46472_())) throw new IllegalArgumentException("Arena generation is reserved for the three trial worlds");
        int realm = realmIndex(level.m_46472_());
        // Two circular arenas (at z=0 and z=-188) joined by a straight corridor.
        for (int x = -57; x <= 57; x++) {
            // The z range runs from 58 past the second centre (-188 - 58 = -246) to 58 past the
            // first, enough for both 54-radius discs.
            for (int z = -246; z <= 58; z++) {
                double r1 = Math.hypot(x, z);
                double r2 = Math.hypot(x, z + 188);
                // Example: x = 0, z = -100 gives r1 = 100 and r2 = 88, so it is outside both
                // discs, but the corridor strip (|x| ≤ 10, -142 ≤ z ≤ -45) still makes it floor.
                boolean floor = r1 <= 54 || r2 <= 54 || Math.abs(x) <= 10 && z <= -45 && z >= -142;
                if (!floor) continue;
                // Y 65 to 79 gets one block type, skipping positions where the level check already
                // passes; y 63 gets a base layer and y 64 the patterned floor.
                for (int y = 65; y <= 79; y++) if (!level.m_46859_(new BlockPos(x, y, z))) put(level, x, y, z, Blocks.f_50016_);
                put(level, x, 63, z, Blocks.f_50752_);
                // The corridor flag runs over a narrower z range (-136 to -51) than the floor
                // strip, so the strip's ends, near the arena rims, keep the ring palette.
                palette(level, new BlockPos(x, 64, z), realm, r1, r2, Math.abs(x) <= 10 && z < -50 && z > -137, Math.abs(x));
            }
        }
        Block cap = realm == 2 ? Blocks.f_152490_ : Blocks.f_50330_;
        for (int arenaZ : new int[]{0, -188}) {
            // Twelve 3 by 3 pillars per arena, every 30 degrees at radius 44.
            for (int i = 0; i < 12; i++) {
                double angle = i * Math.PI / 6.0;
                int x = (int) (Math.cos(angle) * 44.0);
                int z = arenaZ + (int) (Math.sin(angle) * 44.0);
                // Heights cycle 9, 12, 15; i = 0 gives a pillar centred on (44, arenaZ) filling y
                // 65 to 73, with the cap at y 74.
                int h = 9 + i % 3 * 3;
                for (int y = 65; y < 65 + h; y++)
                    for (int dx = -1; dx <= 1; dx++)
                        for (int dz = -1; dz <= 1; dz++) put(level, x + dx, y, z + dz, Blocks.f_50734_);
                put(level, x, 65 + h, z, cap);
            }
        }
        // Four markers at radius 19 around the second arena's centre, landing on (19, -188), (0,
        // -169), (-19, -188) and (0, -207); Math.round stops tiny cosine values from truncating
        // off the axis.
        for (int i = 0; i < 4; i++) {
            double angle = i * Math.PI / 2.0;
            put(level, (int) Math.round(Math.cos(angle) * 19.0), 64, -188 + (int) Math.round(Math.sin(angle) * 19.0), Blocks.f_50723_);
        }
    }

    /**
     * Returns the same boss when it is already in the target realm, its level is not a
     * ServerLevel, the target level is missing or the copy fails; otherwise it returns the new
     * entity.
     */
    public static WorldGodEntity migrate(WorldGodEntity boss, int phase) {
        ResourceKey<Level> to = realm(phase);
        if (!(boss.m_9236_() instanceof ServerLevel from) || from.m_46472_().equals(to)) return boss;
        ServerLevel dest = from.m_7654_().m_129880_(to);
        if (dest == null) return boss;
        // The snapshot is taken before anything moves, so exactly the players watching in the
        // source realm are moved.
        ArrayList<ServerPlayer> cohort = new ArrayList<>(boss.audience());
        Vec3 at = boss.m_20182_();
        force(dest, true);
        build(dest);
        Entity moved = carry(boss, dest, at);
        if (moved instanceof WorldGodEntity next) {
            for (ServerPlayer player : cohort)
                player.m_8999_(dest, player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
            // The old boss is discarded only after the copy has been added to the destination, so
            // a failed copy leaves the fight where it was.
            boss.m_146870_();
            return next;
        }
        return boss;
    }

    private static Entity carry(Entity entity, ServerLevel dest, Vec3 at) {
        // A fresh entity of the same type is created in the destination and loads the serialized
        // state of the original.
        Entity copy = entity.m_6095_().m_20615_(dest);
        if (copy == null) return null;
        CompoundTag tag = entity.serializeNBT();
        // Writes the original UUID back into the tag so the copy keeps the boss's identity.
        tag.m_128362_("UUID", entity.m_20148_());
        copy.m_20258_(tag);
        copy.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, entity.m_146908_(), entity.m_146909_());
        dest.m_46865_(BlockPos.m_274446_(at));
        // Returns null when the destination refuses the entity; migrate treats that as no move.
        return dest.m_7967_(copy) ? copy : null;
    }

    /**
     * Role 0 gives four points at radius 27 on the diagonals of the first arena (slot 0 is about
     * (19.1, 65, 19.1)).
     */
    public static Vec3 node(int role, int slot) {
        if (role == 0) {
            double angle = slot * Math.PI / 2.0 + Math.PI / 4.0;
            return new Vec3(Math.cos(angle) * 27.0, 65.0, Math.sin(angle) * 27.0);
        }
        // Role 1 zigzags along the corridor every 28 blocks: slot 0 is (3, 65, -68), slot 1 (-3,
        // 65, -96), slot 2 (3, 65, -124).
        if (role == 1) return new Vec3(slot % 2 == 0 ? 3 : -3, 65.0, -68 - slot * 28);
        // Any other role gets one point 10 blocks beyond the second arena's centre.
        return new Vec3(0.0, 66.0, -198.0);
    }

    public static void remember(ServerPlayer player) {
        CompoundTag tag = state(player);
        tag.m_128379_("godActive", true);
        tag.m_128359_("godOrigin", player.m_9236_().m_46472_().m_135782_().toString());
        tag.m_128347_("godX", player.m_20185_());
        tag.m_128347_("godY", player.m_20186_());
        tag.m_128347_("godZ", player.m_20189_());
        tag.m_128350_("godYaw", player.m_146908_());
        tag.m_128350_("godPitch", player.m_146909_());
    }

    public static void returnPlayer(ServerPlayer player) {
        CompoundTag tag = state(player);
        // Does nothing unless remember set the flag, so repeated calls return the player only
        // once.
        if (!tag.m_128471_("godActive")) return;
        ServerLevel dest = player.f_8924_.m_129783_();
        // If the saved origin string does not parse, or names a level that is not loaded, the
        // player goes to the fallback level instead.
        try {
            ServerLevel saved = player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(tag.m_128461_("godOrigin"))));
            if (saved != null) dest = saved;
        } catch (RuntimeException ignored) {
        }
        double x = tag.m_128459_("godX");
        double y = tag.m_128459_("godY");
        double z = tag.m_128459_("godZ");
        // A saved height within 1 block of the lower bound or 2 of the upper is replaced by a
        // position the level supplies, centred on its block.
        if (y < dest.m_141937_() + 1 || y > dest.m_151558_() - 2) {
            BlockPos b = dest.m_220360_();
            x = b.m_123341_() + .5;
            y = b.m_123342_();
            z = b.m_123343_() + .5;
        }
        // Stops each of the four music tracks on the player's client so fight music does not
        // follow them home.
        for (String track : new String[]{"god_awakening", "god_seals", "god_pursuit", "god_battle"})
            player.f_8906_.m_9829_(new ClientboundStopSoundPacket(Uprising.id(track), SoundSource.MUSIC));
        player.m_8127_();
        player.m_8999_(dest, x, y, z, tag.m_128457_("godYaw"), tag.m_128457_("godPitch"));
        // Clears the player's velocity so they arrive without carried-over motion.
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0f;
        tag.m_128379_("godActive", false);
    }

    public static void homeNote(ServerLevel level) {
        GodTrialData data = GodTrialData.get(level.m_7654_());
        BossHomeData home = BossHomeData.get(level);
        // Runs only until the note is placed, and only while the boss home exists and at least one
        // player stands inside it.
        if (data.notePlaced || !home.generated() || level.m_6907_().stream().noneMatch(p -> home.inside(p.m_20182_()))) return;
        if (data.site == null) {
            // Every search uses a new attempt number, which is saved, so a failed site is not
            // retried and the next call tries a new angle and distance.
            data.site = findSite(level, home.position(), data.attempt++);
            data.m_77762_();
            if (data.site == null) return;
        }
        // The note goes into the first empty slot of the chest at offset (-5, 11, -4). If that
        // chest is full or missing, the site is kept and the next call retries the placement.
        if (level.m_7702_(home.position().m_7918_(-5, 11, -4)) instanceof ChestBlockEntity chest) {
            for (int i = 0; i < chest.m_6643_(); i++) {
                if (chest.m_8020_(i).m_41619_()) {
                    chest.m_6836_(i, note(data.site));
                    chest.m_6596_();
                    data.notePlaced = true;
                    data.m_77762_();
                    return;
                }
            }
        }
    }

    public static void homeNeedle(ServerLevel level) {
        BossHomeData home = BossHomeData.get(level);
        if (!home.generated() || level.m_6907_().stream().noneMatch(p -> home.inside(p.m_20182_()))) return;
        // The needle is only restocked when no player anywhere in this level holds one, not just
        // players in the home.
        if (level.m_6907_().stream().anyMatch(GodArena::carrying)) return;
        if (level.m_7702_(home.position().m_7918_(4, 6, -4)) instanceof ChestBlockEntity chest) {
            // An existing needle in the chest blocks a duplicate.
            for (int i = 0; i < chest.m_6643_(); i++) if (chest.m_8020_(i).m_150930_(Content.NEEDLE.get())) return;
            for (int i = 0; i < chest.m_6643_(); i++) {
                if (!chest.m_8020_(i).m_41619_()) continue;
                chest.m_6836_(i, new ItemStack(Content.NEEDLE.get()));
                chest.m_6596_();
                return;
            }
        }
    }

    private static boolean carrying(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++)
            if (player.m_150109_().m_8020_(i).m_150930_(Content.NEEDLE.get())) return true;
        // Checks every inventory slot and then one more separately held stack.
        return player.m_21206_().m_150930_(Content.NEEDLE.get());
    }

    public static ItemStack note(BlockPos site) {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", "A.");
        book.m_41714_(Component.m_237115_("god.note.title"));
        tag.m_128359_("author", "A.");
        // The book gets a fixed title and author, a resolved flag and three pages stored as
        // serialized JSON text; only the first page carries the site coordinates.
        tag.m_128379_("resolved", true);
        net.minecraft.nbt.ListTag pages = new net.minecraft.nbt.ListTag();
        for (Component page : new Component[]{
                Component.m_237110_("god.note.location", site.m_123341_(), site.m_123342_(), site.m_123343_()),
                Component.m_237115_("god.note.ritual"), Component.m_237115_("god.note.combat")}) {
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(page)));
        }
        tag.m_128365_("pages", pages);
        return book;
    }

    public static BlockPos findSite(ServerLevel level, BlockPos from, int attempt) {
        // Each attempt turns by the golden angle and every eight attempts move further out.
        double angle = level.m_7328_() % 1000 * 0.01 + attempt * 2.399963;
        // Attempts 0 to 7 search 640 blocks away, 8 to 15 go to 832, and so on; for example
        // attempt 9 uses 640 + 1 × 192 = 832.
        int dist = 640 + attempt / 8 * 192;
        int cx = from.m_123341_() + (int) (Math.cos(angle) * dist);
        int cz = from.m_123343_() + (int) (Math.sin(angle) * dist);
        // Gives up when either corner of the 72-block square fails the border check.
        if (!level.m_6857_().m_61937_(new BlockPos(cx - 36, 80, cz - 36))
                || !level.m_6857_().m_61937_(new BlockPos(cx + 36, 80, cz + 36))) return null;
        // High starts at the lower bound and low at the upper bound, so the first sample
        // overwrites both.
        int high = level.m_141937_();
        int low = level.m_151558_();
        // Samples an 18 by 18 grid every 4 blocks, 324 columns, and rejects terrain that varies by
        // more than 12 or comes within 16 of the top.
        for (int x = -34; x <= 34; x += 4)
            for (int z = -34; z <= 34; z += 4) {
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx + x, cz + z);
                high = Math.max(high, y);
                low = Math.min(low, y);
            }
        if (high - low > 12 || high > level.m_151558_() - 16) return null;
        // The centre sits one block above the highest sample, so the floor at y - 1 lies on or
        // above every sampled column.
        BlockPos center = new BlockPos(cx, high + 1, cz);
        for (int x = -34; x <= 34; x++)
            for (int z = -34; z <= 34; z++) {
                if (x * x + z * z > 34 * 34) continue;
                // Every block in a radius-34 cylinder from y - 1 to y + 13 must pass the check, or
                // the whole site is rejected before any block is written.
                for (int y = -1; y <= 13; y++) if (!level.m_46859_(center.m_7918_(x, y, z))) return null;
            }
        for (int x = -33; x <= 33; x++)
            for (int z = -33; z <= 33; z++) {
                double r = Math.hypot(x, z);
                if (r > 33) continue;
                // A radius-33 disc with rings at radius 31 (±1.3) and 21 (±0.8).
                Block block = Math.abs(r - 31) < 1.3 || Math.abs(r - 21) < .8 ? Blocks.f_50452_ : Blocks.f_50735_;
                level.m_7731_(center.m_7918_(x, -1, z), block.m_49966_(), 2);
            }
        // Eight pillars every 45 degrees at radius 27, with heights cycling 7, 8, 9 and a cap
        // block; i = 0 fills (27, 0 to 6, 0) and caps at y 7.
        for (int i = 0; i < 8; i++) {
            double t = i * Math.PI / 4.0;
            int x = (int) (Math.cos(t) * 27.0);
            int z = (int) (Math.sin(t) * 27.0);
            for (int y = 0; y < 7 + i % 3; y++) level.m_7731_(center.m_7918_(x, y, z), Blocks.f_50734_.m_49966_(), 2);
            level.m_7731_(center.m_7918_(x, 7 + i % 3, z), Blocks.f_50723_.m_49966_(), 2);
        }
        // The altar is placed with flag 3, unlike the flag 2 used for every other block here.
        level.m_7731_(center, GodContent.ALTAR.get().m_49966_(), 3);
        return center;
    }
}
