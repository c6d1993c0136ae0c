/*
 * Helpers that tear down a player's personal encounter state and deliver horror visuals and
 * sounds. clear aborts ritual bosses bound to the player, then calls clearPersonal. clearPersonal
 * cancels the HabitMemory, StoryDirector and PresenceIndex state and discards the four kinds of
 * owned entities found nearby. The sound helpers cap volume. spatial and materialStep lower the
 * volume, and spatial also lowers the pitch, when occluded reports the path between player and
 * sound blocked.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.network.HorrorPacket;
import dev.zenlalor.uprising.network.ModNetwork;
import dev.zenlalor.uprising.network.SpatialSoundPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class HorrorDirector {
    /**
     * Returns true when any of the four conditions holds, one being peaceful difficulty.
     * InkWallEntity discards itself when this is true.
     */
    public static boolean protectedAt(ServerPlayer p) {
        return !p.m_6084_() || p.m_7500_() || p.m_5833_() || p.m_9236_().m_46791_() == Difficulty.PEACEFUL;
    }

    public static void clear(ServerPlayer p) {
        // Searches the player's box grown by 320 blocks. Bosses outside that box, or belonging to
        // another player, are left running.
        for (RitualBossEntity b : p.m_284548_().m_6443_(RitualBossEntity.class, p.m_20191_().m_82400_(320), bx -> bx.belongs(p.m_20148_())))
            b.abort();
        clearPersonal(p);
    }

    public static void clearPersonal(ServerPlayer p) {
        HabitMemory.cancel(p);
        StoryDirector.cancel(p);
        PresenceIndex.clear(p);
        // Only entities within the box grown by 220 whose belongs matches this player's UUID are
        // discarded. Entities further away survive the clear.
        for (HunterEntity e : p.m_284548_().m_6443_(HunterEntity.class, p.m_20191_().m_82400_(220), a -> a.belongs(p.m_20148_()))) e.m_146870_();
        for (ApparitionEntity e : p.m_284548_().m_6443_(ApparitionEntity.class, p.m_20191_().m_82400_(220), a -> a.belongs(p.m_20148_()))) e.m_146870_();
        for (BorrowedEntity e : p.m_284548_().m_6443_(BorrowedEntity.class, p.m_20191_().m_82400_(220), a -> a.belongs(p.m_20148_()))) e.m_146870_();
        for (ProcessionEntity e : p.m_284548_().m_6443_(ProcessionEntity.class, p.m_20191_().m_82400_(220), a -> a.belongs(p.m_20148_()))) e.m_146870_();
    }

    public static HunterEntity spawnStalker(ServerPlayer p) { return VeilDirector.presence(p, 2); }

    public static void visual(ServerPlayer p, int phase, int duration) {
        // Each packet's duration is capped at 80, whatever the caller asks for.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new HorrorPacket(phase, Math.min(80, duration), false));
    }

    public static void sound(ServerPlayer p, String name, float volume, float pitch) {
        // A name missing from Uprising.SOUNDS is ignored without error.
        RegistryObject<SoundEvent> sound = Uprising.SOUNDS.get(name);
        if (sound != null) {
            p.m_6330_(sound.get(), SoundSource.AMBIENT, Math.min(0.7F, volume), pitch);
        }
    }

    public static void at(ServerPlayer p, String name, BlockPos b, float volume, float pitch) {
        spatial(p, name, Vec3.m_82512_(b), volume, pitch);
    }

    public static void spatial(ServerPlayer p, String name, Vec3 b, float volume, float pitch) {
        // Volume is capped at 0.85 and pitch clamped to the range 0.5 to 1.6. When the sound is
        // blocked they are then scaled by 0.48 and 0.94. For example, volume 1.0 and pitch 2.0
        // become 0.408 and 1.504.
        boolean blocked = occluded(p, b);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new SpatialSoundPacket(
                name, b.f_82479_, b.f_82480_, b.f_82481_,
                Math.min(0.85F, volume) * (blocked ? 0.48F : 1.0F),
                Math.max(0.5F, Math.min(1.6F, pitch)) * (blocked ? 0.94F : 1.0F)));
    }

    /**
     * Checks run in order, and any one can answer true: the first world check on the source's
     * block, then the chunk scan for far sources, then a block ray.
     */
    public static boolean occluded(ServerPlayer p, Vec3 source) {
        if (!p.m_284548_().m_46805_(BlockPos.m_274446_(source))) return true;
        // For distant sources, treat any unloaded chunk between player and source as blocking
        if (p.m_146892_().m_82557_(source) > 64.0 * 64.0) {
            // Block coordinates are floored, then shifted right by 4 to get the 16-block chunk
            // coordinates spanning the rectangle between player and source.
            int minX = Mth.m_14107_(Math.min(p.m_20185_(), source.f_82479_)) >> 4, maxX = Mth.m_14107_(Math.max(p.m_20185_(), source.f_82479_)) >> 4;
            int minZ = Mth.m_14107_(Math.min(p.m_20189_(), source.f_82481_)) >> 4, maxZ = Mth.m_14107_(Math.max(p.m_20189_(), source.f_82481_)) >> 4;
            // A span of more than 32 chunks on either axis counts as blocked without scanning.
            // This bounds the loop to at most 33 × 33 chunk checks.
            if (maxX - minX > 32 || maxZ - minZ > 32) return true;
            for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) if (!p.m_284548_().m_7232_(x, z)) return true;
        }
        // The ray starts from the same point used for the distance test, checks collider shapes
        // and ignores fluids. Any block hit means occluded.
        return p.m_9236_().m_45547_(new ClipContext(
                p.m_146892_(), source, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p
        )).m_6662_() == HitResult.Type.BLOCK;
    }

    public static void materialStep(ServerPlayer p, String blockName, Vec3 at) {
        materialStep(p, blockName, at, 1.0F);
    }

    public static void materialStep(ServerPlayer p, String blockName, Vec3 at, float gain) {
        // Falls back to the borrowed_step sound when the name does not parse, the block is not
        // registered, or it equals the excluded Blocks constant.
        ResourceLocation id = ResourceLocation.m_135820_(blockName);
        Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
        if (block != null && block != Blocks.f_50016_) {
            // The sound comes from the sound type of the block's default state, asked at the
            // position one below at.
            SoundEvent step = block.m_49966_().getSoundType(
                    p.m_9236_(), BlockPos.m_274446_(at).m_7495_(), p).m_56776_();
            // Sent only on this player's connection, so no one else hears it. It plays 0.15 above
            // at, at 0.28 × gain, or 0.13 × gain when occluded, with the seed taken from the
            // player's random source.
            p.f_8906_.m_9829_(new ClientboundSoundPacket(
                    Holder.m_205709_(step), SoundSource.AMBIENT,
                    at.f_82479_, at.f_82480_ + 0.15, at.f_82481_,
                    occluded(p, at.m_82520_(0, 0.15, 0)) ? 0.13F * gain : 0.28F * gain, 0.9F,
                    p.m_217043_().m_188505_()));
        } else spatial(p, "borrowed_step", at, 0.25F * gain, 0.9F);
    }
}
