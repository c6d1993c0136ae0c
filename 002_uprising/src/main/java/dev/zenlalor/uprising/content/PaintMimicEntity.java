/*
 * A mob that sits disguised as a block, whose block state is synchronized, until its bound player
 * comes within 5 blocks or it is hurt. It then unfolds over 35 ticks and chases and stabs the
 * player. Tick logic runs only on the server, and only when m_21525_ is false. Two synchronized
 * counters, AGE for reveal progress and ATTACK for the stab countdown, drive both the behaviour
 * and the size. The mimic discards itself after 900 ticks or when its player is gone, unusable, or
 * too far away.
 */
package dev.zenlalor.uprising.content;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Block-disguised mob. The disguise is synchronized to clients so nearby players see the same camouflage; the entity reveals itself when its player comes close or when it is hurt.
 */
public final class PaintMimicEntity extends PathfinderMob {
    /**
     * Ticks spent standing still after reveal before the chase begins.
     */
    public static final int UNFOLD = 35;
    /**
     * Stab countdown start. Damage is applied when it reaches 7.
     */
    public static final int STAB = 14;
    /**
     * Disguise block, synchronized so clients render the same camouflage.
     */
    private static final EntityDataAccessor<BlockState> BLOCK = SynchedEntityData.m_135353_(PaintMimicEntity.class, EntityDataSerializers.f_135034_);
    /**
     * Reveal age: 0 means hidden, 1 or more counts ticks since reveal, capped at 10000.
     */
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(PaintMimicEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ATTACK = SynchedEntityData.m_135353_(PaintMimicEntity.class, EntityDataSerializers.f_135028_);
    private UUID owner;
    /**
     * Server-side ticks lived, saved as "Life"; reaching 901 discards the mob, even across
     * reloads.
     */
    private int life;

    public PaintMimicEntity(EntityType<? extends PathfinderMob> t, Level w) {
        super(t, w);
        m_21530_();
        m_274367_(1.0F);
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 15).m_22268_(Attributes.f_22279_, 0.32).m_22268_(Attributes.f_22281_, 3).m_22268_(Attributes.f_22277_, 24);
    }

    /**
     * Left empty: all movement and targeting come from m_8119_.
     */
    @Override
    protected void m_8099_() {
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // A fresh mimic starts hidden with no attack pending, disguised as Blocks.f_50440_ until
        // bind replaces it.
        f_19804_.m_135372_(BLOCK, Blocks.f_50440_.m_49966_());
        f_19804_.m_135372_(AGE, 0);
        f_19804_.m_135372_(ATTACK, 0);
    }

    public BlockState disguise() {
        return f_19804_.m_135370_(BLOCK);
    }

    public int revealAge() {
        return f_19804_.m_135370_(AGE);
    }

    public int attackAge() {
        return f_19804_.m_135370_(ATTACK);
    }

    public boolean revealed() {
        return revealAge() > 0;
    }

    public void preview(int age) {
        // Only applies while m_21525_ is true, which also makes m_8119_ return early, so the tick
        // never overwrites a preview value.
        if (m_21525_()) {
            f_19804_.m_135381_(AGE, age);
            m_6210_();
        }
    }

    public void previewAttack(int a) {
        if (m_21525_()) {
            f_19804_.m_135381_(ATTACK, a);
        }
    }

    public void bind(ServerPlayer p, BlockState st) {
        owner = p.m_20148_();
        f_19804_.m_135381_(BLOCK, st);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Hidden, it is a 1x1 cube; revealed, it grows to 1.5 wide and 1.9 tall.
        return revealed() ? EntityDimensions.m_20395_(1.5F, 1.9F) : EntityDimensions.m_20398_(1, 1);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Refreshes the size whenever AGE syncs, so clients resize along with the server.
        if (AGE.equals(key)) {
            m_6210_();
        }
    }

    private void reveal() {
        if (!revealed()) {
            f_19804_.m_135381_(AGE, 1);
            m_6210_();
            m_5496_(SoundEvents.f_12389_, 1, .5F);
        }
    }

    private boolean watchedBy(Player p) {
        Vec3 look = p.m_20252_(1);
        Vec3 to = m_20182_().m_82520_(0, .5, 0).m_82546_(p.m_146892_());
        // Counts as watched when the angle between the look vector and the direction to the
        // mimic's centre is under about 57 degrees (dot product above 0.55) and the player has
        // line of sight.
        return look.m_82526_(to.m_82541_()) > .55 && p.m_142582_(this);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || m_21525_()) {
            return;
        }
        life++;
        if (attackAge() > 0) {
            f_19804_.m_135381_(ATTACK, attackAge() - 1);
        }
        // Without a saved owner, the nearest player within 12 blocks is used instead.
        Player p = owner == null ? m_9236_().m_45930_(this, 12) : m_9236_().m_46003_(owner);
        // 2304 is 48 squared, so the mimic vanishes once its player is more than 48 blocks away.
        if (p == null || !p.m_6084_() || p.m_7500_() || p.m_5833_() || life > 900 || m_9236_().m_46791_() == Difficulty.PEACEFUL || m_20280_(p) > 2304) {
            m_146870_();
            return;
        }
        if (revealed()) {
            f_19804_.m_135381_(AGE, Math.min(10000, revealAge() + 1));
            // For the first 34 revealed ticks it only stops and faces the player.
            if (revealAge() < UNFOLD) {
                m_21573_().m_26573_();
                m_21563_().m_24960_(p, 30, 30);
                return;
            }
            m_21563_().m_24960_(p, 30, 30);
            double d2 = m_20280_(p);
            // Beyond 2 blocks it re-paths every 8 ticks; closer in, it stops.
            if (d2 > 4) {
                if (f_19797_ % 8 == 0) {
                    m_21573_().m_5624_(p, 1.15);
                }
            } else {
                m_21573_().m_26573_();
            }
            // A new stab starts only once the previous countdown reaches 0, within 2.2 blocks and
            // in sight, checked on every fourth tick.
            if (attackAge() == 0 && d2 < 2.2 * 2.2 && m_142582_(p) && f_19797_ % 4 == 0) {
                f_19804_.m_135381_(ATTACK, STAB);
            }
            // The stab lands halfway through the attack animation.
            if (attackAge() == 7 && d2 < 2.6 * 2.6) {
                // The countdown is decremented at the start of each tick, so a stab set to 14 hits
                // 7 ticks later, if the player is still within 2.6 blocks.
                p.m_6469_(m_269291_().m_269333_(this), 3);
            }
        } else {
            // Snaps yaw to a multiple of 90 so the disguise lines up like a block: 134 degrees
            // gives round(1.49) = 1, so 90.
            m_146922_(Math.round(m_146908_() / 90) * 90);
            f_20883_ = m_146908_();
            // Under 25 squared distance, meaning within 5 blocks, reveals at once.
            if (m_20280_(p) < 25) {
                reveal();
            } else if (f_19797_ % 20 == 0 && !watchedBy(p)) {
                Vec3 d = p.m_20182_().m_82546_(m_20182_());
                m_21573_().m_26519_(m_20185_() + d.m_82541_().f_82479_ * .8, m_20186_(), m_20189_() + d.m_82541_().f_82481_ * .8, .25);
            } else if (watchedBy(p)) {
                m_21573_().m_26573_();
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource s, float a) {
        boolean hit = super.m_6469_(s, a);
        // Only a hit that landed reveals it, and only on the server, where the synced AGE is
        // written.
        if (hit && !m_9236_().f_46443_) {
            reveal();
        }
        return hit;
    }

    @Override
    public boolean m_6094_() {
        // Hidden mimics cannot be pushed, so they hold their position like a block.
        return revealed();
    }

    @Override
    public void m_7380_(CompoundTag n) {
        super.m_7380_(n);
        if (owner != null) {
            n.m_128362_("Owner", owner);
        }
        n.m_128365_("Block", NbtUtils.m_129202_(disguise()));
        // The ATTACK countdown is not saved, so a reload restarts with no stab pending.
        n.m_128405_("Reveal", revealAge());
        n.m_128405_("Life", life);
    }

    @Override
    public void m_7378_(CompoundTag n) {
        super.m_7378_(n);
        if (n.m_128403_("Owner")) {
            owner = n.m_128342_("Owner");
        }
        f_19804_.m_135381_(BLOCK, NbtUtils.m_247651_(m_9236_().m_246945_(Registries.f_256747_), n.m_128469_("Block")));
        f_19804_.m_135381_(AGE, n.m_128451_("Reveal"));
        life = n.m_128451_("Life");
        // Recomputes the size from the loaded reveal age.
        m_6210_();
    }
}
