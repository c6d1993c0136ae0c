package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.presentation.SeamArmMotion;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * An arm that pushes out of a wall for a few seconds, reaches once toward the player and withdraws.
 *
 * Mechanically it is trivial: no AI, no physics, no goals — just a short timed
 * extend/grip/retract.
 *
 * On the client, debris from the wall block behind it scatters as it comes through and as it withdraws.
 */
public final class SeamHandEntity extends Entity {
    /** Ticks until the hand is removed; the grab lands at GRAB and the pull-back starts at RETRACT. */
    public static final int LIFE = 70;
    /**
     * Phases in ticks: REACH 20 < GRAB 22 < RETRACT 46 < LIFE 70, so the grab lands 24 ticks
     * before the pull-back and the hand is gone 24 ticks after it.
     */
    public static final int REACH = 20;
    public static final int GRAB = 22;
    public static final int RETRACT = 46;

    private UUID owner;
    /** A preview hand never expires on the server and never touches the player. */
    public boolean preview;

    public SeamHandEntity(EntityType<? extends SeamHandEntity> type, Level level) {
        super(type, level);
        f_19794_ = true;
        m_20242_(true);
    }

    /** Delegates to the shared arm motion curves. */
    public static float extension(float age) {
        return SeamArmMotion.extension(age);
    }

    public static float grip(float age) {
        return SeamArmMotion.grip(age);
    }

    /** Spawns a hand at the given wall block, reaching toward the player. */
    public static void reach(ServerPlayer player, BlockPos hole) {
        reach(player, hole, false);
    }

    /**
     * A preview hand is spawned the same way, with the same sounds, but its tick never damages,
     * expires or plays the retract sound.
     */
    public static void reach(ServerPlayer player, BlockPos hole, boolean preview) {
        Level level = player.m_9236_();
        Vec3 eye = player.m_146892_();
        Vec3 aim = Vec3.m_82512_(hole);
        Vec3 toward = eye.m_82546_(aim);
        // Come out of the side facing away from the player; if that side is open air, use a solid neighbour.
        Direction face = Direction.m_122372_((float) -toward.f_82479_, (float) -toward.f_82480_, (float) -toward.f_82481_);
        if (level.m_8055_(hole.m_121945_(face)).m_60795_()) {
            for (Direction d : Direction.values()) {
                if (d != face.m_122424_() && level.m_8055_(hole.m_121945_(d)).m_60795_() == false) {
                    face = d;
                    break;
                }
            }
        }
        // Centre of the chosen face. For example, the up face of a block whose centre is at y 64.5
        // gives y 65.0.
        Vec3 from = aim.m_82520_(face.m_122429_() * 0.5, face.m_122430_() * 0.5, face.m_122431_() * 0.5);
        SeamHandEntity hand = new SeamHandEntity(Content.SEAM_HAND.get(), level);
        hand.owner = player.m_20148_();
        hand.preview = preview;
        Vec3 look = eye.m_82546_(from).m_82541_();
        // Yaw and pitch face the player's eye. The y component is clamped to [-1, 1] so rounding
        // can never push asin to NaN.
        hand.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_,
                (float) Math.toDegrees(Math.atan2(-look.f_82479_, look.f_82481_)),
                (float) Math.toDegrees(-Math.asin(Math.max(-1, Math.min(1, look.f_82480_)))));
        level.m_7967_(hand);
        HorrorDirector.spatial(player, "wall_fracture", from, 0.35F, 1.25F);
        HorrorDirector.spatial(player, "wet_drag", from, 0.45F, 1.1F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            // Wall debris as the hand comes through and as it withdraws.
            if (f_19797_ == 8 || f_19797_ == RETRACT + 2) crumbs(f_19797_ == 8 ? 14 : 6);
            return;
        }
        // Returning before the LIFE check means this code never removes a preview hand.
        if (preview) return;
        if (f_19797_ >= LIFE) {
            m_146870_();
            return;
        }
        // An owner who is not found in this level, or a missing owner, removes the hand at once.
        Player player = owner == null ? null : m_9236_().m_46003_(owner);
        if (player == null) {
            m_146870_();
            return;
        }
        if (f_19797_ == GRAB && player instanceof ServerPlayer sp) {
            // It only hurts the player if they are still near the end of its reach.
            Vec3 reach = m_20182_().m_82549_(m_20154_().m_82490_(2.3));
            HorrorDirector.spatial(sp, "rift_body_pull", m_20182_(), 0.3F, 1.6F);
            if (player.m_146892_().m_82554_(reach) < 1.6 || player.m_20182_().m_82520_(0, 1, 0).m_82554_(reach) < 1.6) {
                player.m_6469_(m_269291_().m_269425_(), 2.0F);
                HorrorDirector.spatial(sp, "rift_flesh_hit", reach, 0.35F, 1.5F);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 2, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0, false, false));
            }
        }
        if (f_19797_ == RETRACT && player instanceof ServerPlayer sp) HorrorDirector.spatial(sp, "wet_drag", m_20182_(), 0.35F, 0.9F);
    }

    private void crumbs(int amount) {
        Vec3 pos = m_20182_();
        Vec3 look = m_20154_();
        // Samples 0.3 back against the facing, inside the wall it came from; an air block there
        // gives no debris.
        BlockPos wall = BlockPos.m_274446_(pos.m_82546_(look.m_82490_(0.3)));
        BlockState state = m_9236_().m_8055_(wall);
        if (state.m_60795_()) return;
        RandomSource r = f_19796_;
        for (int i = 0; i < amount; i++) {
            m_9236_().m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                    m_20185_() + (r.m_188500_() - 0.5) * 0.6,
                    m_20186_() + (r.m_188500_() - 0.5) * 0.6,
                    m_20189_() + (r.m_188500_() - 0.5) * 0.6,
                    look.f_82479_ * 0.15 + (r.m_188500_() - 0.5) * 0.1,
                    look.f_82480_ * 0.15 + r.m_188500_() * 0.08,
                    look.f_82481_ * 0.15 + (r.m_188500_() - 0.5) * 0.1);
        }
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Compared squared: visible within 64 blocks.
        return distance < 64.0 * 64.0;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    /**
     * Neither owner nor preview is written, so a hand loaded back has a null owner and is removed
     * on its first server tick.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    /** The hand is private to the one who summoned it; other players are not sent it. */
    @Override
    public boolean m_6459_(ServerPlayer viewer) {
        // A null owner makes the hand visible to every player.
        return owner == null || owner.equals(viewer.m_20148_());
    }
}
