/*
 * Hostile mob bound to one owning player, which it keeps targeting until its life counter runs
 * out, the owner goes away or stops qualifying, or the owner leaves its level. A synced DREAM flag
 * switches its behaviour: when it reaches the owner in dream mode it sends them home through
 * DreamDirector instead of dealing damage. empower raises its speed and enables swimming toward
 * the owner and digging through blocks when it stops making progress. Digging is a small state
 * machine that picks a block, advances its crack stage each tick, and breaks it when the counter
 * reaches the block's cost.
 */
package dev.zenlalor.uprising.content;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkHooks;

/** Hostile visitor that chases its owner, optionally swimming and digging toward them. */
public final class BlackVisitorEntity extends PathfinderMob {
    /**
     * Kept in synced entity data rather than a plain field, so client copies of the entity see the
     * same dream state.
     */
    private static final EntityDataAccessor<Boolean> DREAM = SynchedEntityData.m_135353_(
            BlackVisitorEntity.class, EntityDataSerializers.f_135035_);
    /**
     * life counts down one per server tick from 1200 unless setup sets another value; digging is
     * the block currently being broken, or null when not digging.
     */
    private UUID owner; private int life = 1200; private boolean breaker;
    private boolean swimmer; private BlockPos digging; private int digTicks, digNeeded, stuck;

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DREAM, false);
    }

    public boolean dream() { return f_19804_.m_135370_(DREAM); }

    /**
     * Calls setup first, then sets the flag, so a dream visitor gets the same owner, position and
     * lifetime as a normal one.
     */
    public void setupDream(ServerPlayer player, Vec3 position, int lifetime) {
        setup(player, position, lifetime);
        f_19804_.m_135381_(DREAM, true);
    }
    private Vec3 lastPos;
    public BlackVisitorEntity(EntityType<? extends BlackVisitorEntity> type, Level level) {
        super(type, level); m_20340_(false); m_20331_(true);
    }
    /**
     * Base movement speed 0.34 matches the base that empower adds to.
     */
    public static AttributeSupplier.Builder attributes() { return PathfinderMob.m_21552_()
            .m_22268_(Attributes.f_22276_, 40D).m_22268_(Attributes.f_22279_, 0.34D)
            .m_22268_(Attributes.f_22281_, 7D); }
    @Override protected void m_8099_() { f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.15D, true)); }
    public void setup(ServerPlayer player, Vec3 pos, int ticks) { owner = player.m_20148_();
        life = ticks; m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0); m_6710_(player); }
    @Override public boolean m_6040_() { return true; }
    /**
     * Attacks only have an effect on the owner: in dream mode they send the owner home; otherwise
     * they deal 7 damage if the owner is eligible. Any other target returns false.
     */
    @Override public boolean m_7327_(Entity target) {
        if (target instanceof ServerPlayer player && player.m_20148_().equals(owner) && dream()
                && DreamDirector.visitorDream(player)) {
            DreamDirector.returnHome(player); return true; }
        return target instanceof ServerPlayer p && p.m_20148_().equals(owner) && VeilDirector.eligible(p)
                && p.m_6469_(m_269291_().m_269425_(), 7f);
    }
    public void empower(double speed, boolean dig, boolean swim) {
        AttributeInstance inst = m_21051_(Attributes.f_22279_);
        // Speed grows by at most 0.05, so speed 0.2 gives 0.39; zero or negative leaves the
        // attribute as it is, though the dig and swim flags are still set.
        if (inst != null && speed > 0) inst.m_22100_(0.34D + Math.min(0.05D, speed));
        breaker = dig; swimmer = swim;
    }
    /**
     * Checks run in order and stop at the first failure, so life is decremented only on ticks
     * where the owner is present, qualifies and shares this level.
     */
    @Override public void m_8119_() { super.m_8119_(); if (m_9236_().f_46443_) return;
        ServerPlayer player = owner == null ? null : (ServerPlayer) m_9236_().m_46003_(owner);
        if (player == null || (dream() ? !DreamDirector.visitorDream(player)
                : !VeilDirector.eligible(player))
                || player.m_9236_() != m_9236_() || --life <= 0) { m_146870_(); return; }
        // 1.44 is 1.2 blocks squared, the reach at which a dream visitor hands the owner back and
        // removes itself.
        if (dream() && m_20280_(player) < 1.44D) { DreamDirector.returnHome(player);
            m_146870_(); return; }
        if (m_5448_() != player) m_6710_(player); if (swimmer) swim(player);
        if (breaker) breakAhead(player); }

    private void swim(ServerPlayer player) {
        // The effect is reapplied for 40 ticks only while it is missing, and only while in water.
        if (!m_20069_()) return; if (!m_21023_(MobEffects.f_19593_))
            m_7292_(new MobEffectInstance(MobEffects.f_19593_, 40, 0, false, false, false));
        Vec3 dir = player.m_20182_().m_82546_(m_20182_()); if (dir.m_82556_() < 1.0D) return;
        // Keeps 90% of the current velocity and adds a 0.07 push toward the owner, stopping once
        // within one block.
        m_20256_(m_20184_().m_82490_(0.90D).m_82549_(dir.m_82541_().m_82490_(0.07D)));
    }

    private void breakAhead(ServerPlayer player) {
        // Every 10 ticks it counts the visitor as stuck if it moved less than 0.2 blocks while
        // still more than 2 blocks from the owner; any progress resets stuck.
        if (f_19797_ % 10 == 0) { Vec3 now = m_20182_();
            stuck = lastPos != null && now.m_82557_(lastPos) < 0.04D && m_20280_(player) > 4.0D ? stuck + 1 : 0;
            lastPos = now; }
        if (digging != null) { BlockState state = m_9236_().m_8055_(digging);
            // Drops the job and clears the crack overlay if the block became undiggable or is more
            // than 3 blocks away.
            if (!canDig(digging, state) || m_20238_(Vec3.m_82512_(digging)) > 9.0D) {
                m_9236_().m_6801_(m_19879_(), digging, -1); digging = null; return; }
            if (++digTicks % 8 == 0) { m_9236_().m_46796_(1019, digging, 0);
                m_6674_(InteractionHand.MAIN_HAND); }
            // Crack stage is the fraction done scaled to 0..9, for example 14 of 35 ticks gives
            // stage 4.
            m_9236_().m_6801_(m_19879_(), digging, Math.min(9, digTicks * 10 / Math.max(1, digNeeded)));
            // The block is broken only if the Forge destroy event allows it, but the overlay and
            // stuck count are reset either way.
            if (digTicks >= digNeeded) { if (ForgeEventFactory.onEntityDestroyBlock(this, digging, state))
                    m_9236_().m_46953_(digging, true, this); m_9236_().m_6801_(m_19879_(), digging, -1);
                digging = null; stuck = 0; }
            return; }
        // Needs two stuck checks in a row, about 20 ticks without progress, and the mob griefing
        // rule, before choosing a new block.
        if (stuck < 2) return;
        if (!ForgeEventFactory.getMobGriefingEvent(m_9236_(), this)) return;
        Vec3 dir = player.m_20182_().m_82546_(m_20182_());
        Vec3 horizontal = dir.m_82542_(1, 0, 1); if (horizontal.m_82556_() < 0.01D) return;
        horizontal = horizontal.m_82541_(); BlockPos base = m_20183_();
        // The target cell is 0.9 blocks ahead toward the owner horizontally and slightly above the
        // feet.
        BlockPos cell = BlockPos.m_274561_(m_20185_() + horizontal.f_82479_ * 0.9D,
                m_20186_() + 0.2D, m_20189_() + horizontal.f_82481_ * 0.9D);
        // When the owner is over 1.5 blocks higher it tries headroom and upper blocks first; when
        // lower it tries the cell, above and below; otherwise it clears a two-high gap, upper
        // block first. The first diggable candidate wins.
        BlockPos[] candidates = dir.f_82480_ > 1.5D ? new BlockPos[]{base.m_6630_(2), cell.m_7494_(),
                cell.m_6630_(2), cell} : dir.f_82480_ < -1.5D ? new BlockPos[]{cell, cell.m_7494_(),
                cell.m_7495_()} : new BlockPos[]{cell.m_7494_(), cell};
        for (BlockPos candidate : candidates) { BlockState state = m_9236_().m_8055_(candidate);
            if (canDig(candidate, state)) { digging = candidate.m_7949_(); digTicks = 0;
                // Cost grows with hardness: hardness 1.5 needs 14 + 21 = 35 ticks, the cap of 5
                // needs 84.
                digNeeded = (int) (14 + state.m_60800_(m_9236_(), candidate) * 14); return; } }
    }

    private boolean canDig(BlockPos pos, BlockState state) {
        // Rejects air, blocks holding fluid, blocks with a block entity, negative or above-5
        // hardness, and blocks with no collision shape.
        if (state.m_60795_() || !m_9236_().m_6425_(pos).m_76178_()
                || m_9236_().m_7702_(pos) != null) return false;
        float hardness = state.m_60800_(m_9236_(), pos);
        return hardness >= 0 && hardness <= 5f && !state.m_60812_(m_9236_(), pos).m_83281_()
                && ForgeHooks.canEntityDestroy(m_9236_(), pos, this);
    }

    @Override public void m_142687_(Entity.RemovalReason reason) {
        // Clears the crack overlay so it is not left on the block after the visitor is removed.
        if (digging != null && !m_9236_().f_46443_) m_9236_().m_6801_(m_19879_(), digging, -1);
        super.m_142687_(reason); }

    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); }

    /**
     * Owner, life and dig state are never written, so a visitor loaded from saved data discards
     * itself at once.
     */
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); m_146870_(); }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
