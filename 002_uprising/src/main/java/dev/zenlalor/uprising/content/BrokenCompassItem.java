/*
 * Implements a single-stack item that points its holder toward a position kept by BossHomeData.
 * m_7203_ asks BossHomeData.ensure for a target, writes HomeTarget and a GuideUntil deadline into
 * the stack tag, sets a cooldown and calls guide once. After that, m_6883_ keeps calling guide
 * with BossHomeData's position until the level's m_46467_ value reaches GuideUntil. guide sends a
 * rounded distance message and draws a particle trail. eligibleTrophy is a separate check on tag
 * data written elsewhere.
 */
package dev.zenlalor.uprising.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class BrokenCompassItem extends Item {
    public BrokenCompassItem(Properties props) { super(props); }

    /**
     * True only when the stack is the BROKEN_COMPASS item, has a tag with a PatchRitual key, and
     * that tag's PatchVictors compound holds a true flag under the string form of
     * player.m_20148_(). The null check comes before both key lookups, so a stack with no tag
     * returns false.
     */
    public static boolean eligibleTrophy(ItemStack stack, ServerPlayer player) {
        CompoundTag tag = stack.m_41783_();
        return stack.m_150930_(Content.BROKEN_COMPASS.get())
                && tag != null
                && tag.m_128403_("PatchRitual")
                && tag.m_128469_("PatchVictors").m_128471_(player.m_20148_().toString());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Returns before any tag, cooldown or message work when level.f_46443_ is set, so all of
        // that happens only on the other side.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.m_19098_(stack);
        if (level.m_46472_() != Level.f_46428_) {
            serverPlayer.m_5661_(Component.m_237115_("patch.compass.dimension"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        BlockPos target = BossHomeData.get(serverPlayer.m_284548_()).ensure(serverPlayer);
        // A null result means ensure has no position to give yet. The player gets the wait
        // message, and m_41524_ is applied with 100, longer than the 40 used on success.
        if (target == null) {
            serverPlayer.m_5661_(Component.m_237115_("patch.compass.wait"), true);
            serverPlayer.m_36335_().m_41524_(this, 100);
            return InteractionResultHolder.m_19100_(stack);
        }
        CompoundTag tag = stack.m_41784_();
        tag.m_128356_("HomeTarget", target.m_121878_());
        // GuideUntil is 1200 past the current m_46467_ value. m_6883_ compares against the same
        // value, so guidance stops once it reaches the deadline.
        tag.m_128356_("GuideUntil", level.m_46467_() + 1200L);
        serverPlayer.m_36335_().m_41524_(this, 40);
        guide(serverPlayer, target, true);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!(entity instanceof ServerPlayer player)) return;
        // Work happens only for a ServerPlayer holder in the Level.f_46428_ level, when m_46467_
        // is a multiple of 10, and when the stack has a tag. Of those pulses, only multiples of 40
        // also send the message: at 80 both happen, at 90 only the trail.
        if (level.m_46472_() != Level.f_46428_ || level.m_46467_() % 10L != 0L || !stack.m_41782_()) return;
        CompoundTag tag = stack.m_41783_();
        if (tag.m_128454_("GuideUntil") <= level.m_46467_()) return;
        BossHomeData data = BossHomeData.get(player.m_284548_());
        if (data.generated()) guide(player, data.position(), level.m_46467_() % 40L == 0L);
    }

    private static void guide(ServerPlayer player, BlockPos target, boolean message) {
        Vec3 to = Vec3.m_82512_(target).m_82546_(player.m_20182_());
        if (message) player.m_5661_(Component.m_237110_("patch.compass.distance", (int) Math.round(to.m_165924_())), true);
        // Returning below 3.0 keeps the flattened offset from being normalised when its horizontal
        // length is near zero.
        if (to.m_165924_() < 3.0) return;
        // Short particle trail from the player in the horizontal direction of the target.
        Vec3 out = to.m_82542_(1.0, 0.0, 1.0).m_82541_();
        // Eight points spaced 0.8 apart, from 0.8 to 6.4 out along the flattened direction, each
        // lifted by 0.6.
        for (int i = 1; i <= 8; i++) {
            Vec3 at = player.m_20182_().m_82549_(out.m_82490_(i * 0.8)).m_82520_(0, 0.6, 0);
            player.m_284548_().m_8624_(player, ParticleTypes.f_123810_,
                    false, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.m_237115_("patch.compass.tooltip"));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
