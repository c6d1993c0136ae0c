package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/** Breaks blocks on a player's behalf, recording each removed block as a scar in the player's data. */
public final class TerrainCorrection {
    private static final ThreadLocal<Boolean> AUTHORED = ThreadLocal.withInitial(() -> false);

    public static boolean authoredBreak() { return AUTHORED.get(); }

    /**
     * Posts a break event as the player so that protection handlers can veto the change. While it is posted,
     * {@link #authoredBreak()} reports true on this thread.
     */
    static boolean blockedByProtection(ServerPlayer player, BlockPos pos, BlockState state) {
        boolean before = AUTHORED.get();
        AUTHORED.set(true);
        try {
            // A cancelled break event returns true, which counts as blocked.
            return MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(
                    player.m_284548_(), pos, state, player));
        } finally {
            // Restoring the earlier value instead of false keeps the flag true for an outer call
            // when posts nest.
            AUTHORED.set(before);
        }
    }

    public static boolean allowed(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        if (HorrorDirector.protectedAt(player) || !level.m_46805_(pos)) return false;
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) return false;
        BlockState state = level.m_8055_(pos);
        // Air, blocks with a block entity, spots holding fluid, unbreakable blocks (negative
        // hardness) and blocks with no collision shape are never broken.
        return !state.m_60795_() && !state.m_155947_()
                && level.m_6425_(pos).m_76178_() && state.m_60800_(level, pos) >= 0.0F
                && !state.m_60812_(level, pos).m_83281_();
    }

    /**
     * Breaks the block with effects. The scar is keyed by dimension and position so two dimensions never share one entry.
     */
    public static boolean erase(ServerPlayer player, BlockPos pos) {
        return eraseBreach(player, pos, true);
    }

    public static boolean eraseBreach(ServerPlayer player, BlockPos pos, boolean effects) {
        if (!allowed(player, pos)) return false;
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (blockedByProtection(player, pos, state)) return false;
        UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        String key = level.m_46472_().m_135782_() + "|" + pos.m_121878_();
        // At 256 scars the block still breaks but is not recorded. A repeat break of a recorded
        // spot overwrites its record.
        if (data.scars.m_128440_() < 256) {
            CompoundTag record = new CompoundTag();
            record.m_128359_("dimension", level.m_46472_().m_135782_().toString());
            record.m_128356_("pos", pos.m_121878_());
            record.m_128365_("state", NbtUtils.m_129202_(state));
            data.scars.m_128365_(key, record);
        }
        // Breaks without drops.
        if (!level.m_46953_(pos, false, player)) return false;
        if (effects) {
            level.m_8767_(ParticleTypes.f_123783_, pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5,
                    5, .2, .3, .2, .01);
            HorrorDirector.at(player, "wall_fracture", pos, .25F, .80F);
        }
        return true;
    }
}
