/*
 * Runs the omen stage before the trial. begin looks for open ground ahead of a player, spawns the
 * boss in omen mode and records its UUID and the caller's UUID in GodTrialData. climax turns that
 * omen into a trial for the recorded owner. abandon and the periodic tick clear the record when
 * the boss leaves or no longer qualifies. Each change to the omen and omenOwner fields is followed
 * by m_77762_ on the data. Only one omen or active trial exists at a time.
 */
package dev.zenlalor.uprising.god;

import dev.zenlalor.uprising.network.HorrorPacket;
import dev.zenlalor.uprising.network.ModNetwork;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Появление Бога Мира: поиск открытого места рядом с игроком, знамение,
 * его снятие и переход к испытанию.
 */
@Mod.EventBusSubscriber(modid = "uprising")
public final class GodEmergence {
    private GodEmergence() {
    }

    public static boolean wet(ServerPlayer p) {
        // Any of three player checks, or riding a Boat, counts as wet without looking at any
        // blocks.
        if (p.m_20069_() || p.m_5842_() || p.m_6069_()
                || p.m_20201_() instanceof Boat)
            return true;
        var w = p.m_284548_();
        for (int dy = -1; dy <= 1; dy++) {
            var at = p.m_20183_().m_123342_() + dy > 0
                    ? p.m_20183_().m_6630_(dy) : p.m_20183_().m_6625_(-dy);
            // Checks the player's block and the blocks one above and one below for the fluid tag
            // or one specific block.
            if (w.m_6425_(at).m_205070_(FluidTags.f_13131_)
                    || w.m_8055_(at).m_60713_(Blocks.f_50628_)) return true;
        }
        return false;
    }

    /**
     * Returns the surface height at (x, z) when the site is open enough for the boss, or -1
     * otherwise.
     */
    private static int open(ServerLevel w, int x, int z) {
        // Headroom is the entity type's dimension rounded up to whole blocks.
        int headroom = (int) Math.ceil(GodContent.GOD.get().m_20680_().f_20378_);
        int s = w.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
        // Rejects surfaces within one block of the level's lower limit, or too close to the upper
        // limit to fit the headroom plus 4.
        if (s <= w.m_141937_() + 1 || s >= w.m_151558_() - headroom - 4) return -1;
        // Checks a 7×7 footprint. Each column must be inside the border and within 2 blocks of the
        // centre height. No block from two below to one above the surface may hold the tagged
        // fluid or the listed block.
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            if (!w.m_6857_().m_61937_(new BlockPos(x + dx, s, z + dz))) return -1;
            if (Math.abs(w.m_6924_(Heightmap.Types.MOTION_BLOCKING, x + dx, z + dz) - s) > 2) return -1;
            for (int dy = -2; dy <= 1; dy++) {
                var at = new BlockPos(x + dx, s + dy, z + dz);
                if (w.m_6425_(at).m_205070_(FluidTags.f_13131_)
                        || w.m_8055_(at).m_60713_(net.minecraft.world.level.block.Blocks.f_152499_))
                    return -1;
            }
        }
        // An 11×11 box, 16 blocks tall from the surface, must contain no non-air block that passes
        // the m_60804_ check.
        for (int y = s; y < s + 16; y++) for (int dx = -5; dx <= 5; dx++)
            for (int dz = -5; dz <= 5; dz++) {
                var st = w.m_8055_(new BlockPos(x + dx, y, z + dz));
                if (!st.m_60795_() && st.m_60804_(w, new BlockPos(x + dx, y, z + dz))) return -1;
            }
        return s;
    }

    /** Ищет открытое место перед игроком и вызывает там знамение; false, если не вышло. */
    public static boolean begin(ServerPlayer p) {
        ServerLevel w = p.m_284548_();
        // Omens are only started in this one dimension.
        if (!w.m_46472_().equals(Level.f_46428_)) return false;
        var data = GodTrialData.get(w.m_7654_());
        // A pending omen or a running trial blocks a new one server-wide.
        if (data.omen != null || data.active != null) return false;
        double facing = Math.toRadians(p.m_146908_());
        // Turns yaw into a unit direction on x and z. Yaw 0 gives (0, 1).
        double ax = -Math.sin(facing), az = Math.cos(facing);
        // Tries distances 34, 42, 26 and 50 in that order. At each distance it tries 11 angles in
        // steps of π/11: straight ahead first, then alternating sides, then two more steps on one
        // side only. That makes 44 candidates, and the first open one wins.
        for (int dist : new int[]{34, 42, 26, 50})
            for (int turn : new int[]{0, 1, -1, 2, -2, 3, -3, 4, -4, 5, 6}) {
                double a = Math.atan2(az, ax) + turn * Math.PI / 11;
                int x = (int) Math.round(p.m_20185_() + Math.cos(a) * dist);
                int z = (int) Math.round(p.m_20189_() + Math.sin(a) * dist);
                int s = open(w, x, z);
                if (s < 0) continue;
                WorldGodEntity boss = GodContent.GOD.get().m_20615_(w);
                // If creating the entity fails, the whole search is abandoned rather than moving
                // to the next spot.
                if (boss == null) return false;
                // Candidates are players in this level that pass both checks and have m_20280_
                // below 4096, which is 64 squared. That distance is measured from the caller.
                var cohort = w.m_6907_().stream().filter(q -> q.m_6084_() && !q.m_5833_()
                        && q.m_20280_(p) < 4096).toList();
                // Without any audience, no omen is started.
                if (cohort.isEmpty()) return false;
                // The boss is marked, placed and bound to its cohort before it is added to the
                // level.
                boss.omen = true;
                boss.m_20331_(true);
                boss.m_6034_(x + 0.5, s, z + 0.5);
                boss.bind(cohort);
                // If the level refuses the entity, GodTrialData is left untouched.
                if (!w.m_7967_(boss)) return false;
                // The record is written only after a successful add, so it never names an entity
                // that was not spawned.
                data.omen = boss.m_20148_();
                data.omenOwner = p.m_20148_();
                data.m_77762_();
                GodSound.shout(boss, "rift_emerge_crack", 1.0f, 0.72f, 0);
                GodSound.shout(boss, "buried_bell", 0.9f, 0.66f, 6);
                for (var q : cohort) {
                    // Each cohort member gets the translated omen line and a HorrorPacket.
                    q.m_213846_(Component.m_237115_("god.omen"));
                    ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> q),
                            new HorrorPacket(4, 80, true));
                }
                return true;
            }
        return false;
    }

    /** Два разряда молнии и кольцо красной пыли вокруг босса, затем гром. */
    public static void strike(WorldGodEntity boss) {
        // Does nothing unless the boss is in a ServerLevel.
        if (!(boss.m_9236_() instanceof ServerLevel w)) return;
        var r = w.m_213780_();
        double x = boss.m_20185_(), y = boss.m_20186_(), z = boss.m_20189_();
        for (int bolt = 0; bolt < 2; bolt++) {
            // Each bolt lands at a random point up to 15 blocks from the boss on x and z.
            double bx = x + (r.m_188500_() - 0.5) * 30, bz = z + (r.m_188500_() - 0.5) * 30;
            // Столб искр сверху вниз в случайной точке вокруг босса.
            for (int i = 0; i < 24; i++) {
                double jitter = (r.m_188500_() - 0.5) * 1.6;
                // There are 24 sparks, from 46 blocks above down to the boss's height in steps of
                // 2. The jitter is added on x and subtracted on z.
                w.m_8767_(ParticleTypes.f_175830_, bx + jitter, y + 46 - i * 2, bz - jitter, 1, 0, 0, 0, 0);
            }
            w.m_8767_(ParticleTypes.f_123810_, bx, y + 0.4, bz, 6, 1.4, 0.2, 1.4, 0.04);
        }
        for (int i = 0; i < 26; i++) {
            // The 26 angles, π/13 apart, close a full circle, and each dust mote gets a random
            // radius from 6 to 16.
            double a = i * Math.PI / 13, rad = 6 + r.m_188500_() * 10;
            w.m_8767_(new DustParticleOptions(new Vector3f(0.62f, 0.05f, 0.06f), 1.6f),
                    x + Math.cos(a) * rad, y + 0.12, z + Math.sin(a) * rad, 1, 0, 0, 0, 0);
        }
        GodSound.thunder(boss);
    }

    public static void abandon(WorldGodEntity boss) {
        if (boss.m_9236_() instanceof ServerLevel w) {
            var data = GodTrialData.get(w.m_7654_());
            // The record is cleared only if it names this boss. The boss is removed in either
            // case.
            if (boss.m_20148_().equals(data.omen)) {
                data.omen = null;
                data.omenOwner = null;
                data.m_77762_();
            }
        }
        boss.m_146870_();
    }

    /** Завершает знамение и запускает испытание для игрока, который его вызвал. */
    public static void climax(WorldGodEntity boss) {
        if (!(boss.m_9236_() instanceof ServerLevel w)) return;
        var data = GodTrialData.get(w.m_7654_());
        // The owner is read before the lines below erase omenOwner.
        UUID owner = data.omenOwner;
        // Particles and a HorrorPacket go to each player in the boss's audience.
        for (ServerPlayer p : boss.audience()) {
            w.m_8767_(ParticleTypes.f_123745_, p.m_20185_(), p.m_20186_() + 0.4, p.m_20189_(),
                    24, 0.7, 0.5, 0.7, 0.06);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                    new HorrorPacket(4, 60, true));
        }
        GodSound.climaxRoar(boss);
        data.omen = null;
        data.omenOwner = null;
        data.m_77762_();
        boss.m_146870_();
        // The owner is found by UUID among online players. If the owner is offline or not alive,
        // no trial starts and no message is sent.
        ServerPlayer p = owner == null ? null : w.m_7654_().m_6846_().m_11259_(owner);
        // If GodEvents.start refuses, the owner gets the busy message instead.
        if (p != null && p.m_6084_()
                && !GodEvents.start(p, false, true))
            p.m_213846_(Component.m_237115_("patch.needle.busy"));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        // Runs in the END phase, once every 20 server ticks.
        if (e.phase != TickEvent.Phase.END || e.getServer().m_129921_() % 20 != 0) return;
        var s = e.getServer();
        var data = GodTrialData.get(s);
        if (data.omen == null) return;
        // The recorded UUID is looked up in a single level taken from the server.
        var entity = s.m_129783_().m_8791_(data.omen);
        // The record is dropped when the entity is missing, is not a WorldGodEntity, has left omen
        // mode or is not alive.
        if (!(entity instanceof WorldGodEntity boss) || !boss.omen || !boss.m_6084_()) {
            data.omen = null;
            data.omenOwner = null;
            data.m_77762_();
            // A leftover entity with that UUID is removed as well.
            if (entity != null) entity.m_146870_();
        }
    }
}
