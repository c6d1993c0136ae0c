/*
 * Renders every SewnEntity with a player-model Model baked from the player model layer, a 0.35
 * shadow radius, one fixed skin, no name tag and a 1.15 scale. Before each draw, m_7392_ switches
 * all model parts on, then turns off the seven parts it names and hands over to the parent
 * renderer. Model keeps the parent player animation, then overrides the head and arms with a tilt
 * cycle, a slow drift and forward-held arms.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.SewnEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders the Sewn with a player model and its own skin, with the outer
 * layers hidden.
 */
public final class SewnRenderer extends LivingEntityRenderer<SewnEntity, SewnRenderer.Model> {
    private static final ResourceLocation SKIN = Uprising.id("textures/entity/sewn.png");

    public SewnRenderer(EntityRendererProvider.Context context) {
        super(context, new Model(context.m_174023_(ModelLayers.f_171162_)), 0.35f);
    }

    @Override
    protected boolean m_6512_(SewnEntity entity) {
        // Never shows a name tag.
        return false;
    }

    @Override
    public ResourceLocation m_5478_(SewnEntity entity) {
        return SKIN;
    }

    @Override
    protected void m_7546_(SewnEntity entity, PoseStack pose, float partial) {
        // Slightly larger than a player.
        pose.m_85841_(1.15f, 1.15f, 1.15f);
    }

    @Override
    public void m_7392_(SewnEntity entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffer, int light) {
        // One Model instance serves every Sewn this renderer draws, so all parts are made visible
        // again on each call and the chosen ones are hidden afresh.
        this.f_115290_.m_8009_(true);
        var head = this.f_115290_.f_102809_;
        // Hide the outer layers: hat, jacket, sleeves and trouser legs.
        this.f_115290_.f_103378_.f_104207_ = false;
        head.f_104207_ = false;
        var jacket = this.f_115290_.f_103374_;
        this.f_115290_.f_103375_.f_104207_ = false;
        jacket.f_104207_ = false;
        var trousers = this.f_115290_.f_103376_;
        this.f_115290_.f_103377_.f_104207_ = false;
        trousers.f_104207_ = false;
        super.m_7392_(entity, yaw, partial, pose, buffer, light);
    }

    /**
     * Player model with a periodic head tilt, a slow head drift and arms held
     * forward with a slight sway.
     */
    public static final class Model extends PlayerModel<SewnEntity> {
        public Model(ModelPart part) {
            super(part, false);
        }

        @Override
        public void m_6973_(SewnEntity entity, float limb, float strength, float age,
                              float yaw, float pitch) {
            super.m_6973_(entity, limb, strength, age, yaw, pitch);
            // The id-based offset staggers the cycle so Sewn do not tilt in step; id 2 gives seed
            // 62, so at age 10 the phase is 72 % 70 = 2.
            int seed = entity.m_19879_() * 31;
            // A 70-tick cycle: ticks 0–4 swing from -0.55 to 0.45, ticks 4–40 hold, ticks 40–43
            // swing back, and ticks 43–70 rest at -0.55.
            float phase = (age + seed) % 70f;
            float slowGaze;
            if (phase < 4f) { // tip to one side
                // Phase 2 gives a blend of 0.5, so the tilt is -0.05, midway through the swing.
                slowGaze = Mth.m_14179_(phase / 4f, -0.55f, 0.45f);
            } else if (phase < 40f) { // hold
                slowGaze = 0.45f;
            } else if (phase < 43f) { // tip back
                slowGaze = Mth.m_14179_((phase - 40f) / 3f, 0.45f, -0.55f);
            } else {
                slowGaze = -0.55f;
            }
            // Assigned outright, replacing what the parent set, with a small fast wobble of ±0.025
            // on top of the cycle.
            this.f_102808_.f_104205_ = slowGaze + Mth.m_14031_(age * 0.9f) * 0.025f;
            this.f_102808_.f_104203_ = 0.25f + Mth.m_14031_(age * 0.07f) * 0.08f;
            // Uses += so the drift of up to ±0.35 adds to the value the parent derived from yaw
            // instead of replacing it.
            this.f_102808_.f_104204_ += Mth.m_14031_(age * 0.05f + seed) * 0.35f;

            // Arms held forward with a slight sway.
            this.f_102811_.f_104203_ = -1.35f + Mth.m_14089_(age * 0.11f) * 0.12f + Mth.m_14089_(limb * 0.6662f) * 0.25f * strength;
            // The limb term has opposite signs on the two arms, so they swing against each other
            // while walking; with strength 0 only the slow age sway is left.
            this.f_102812_.f_104203_ = -1.25f + Mth.m_14031_(age * 0.13f) * 0.12f - Mth.m_14089_(limb * 0.6662f) * 0.25f * strength;
            this.f_102811_.f_104205_ = 0.08f;
            this.f_102812_.f_104205_ = -0.08f;
            this.f_102811_.f_104204_ = -0.12f;
            this.f_102812_.f_104204_ = 0.12f;
            // Runs after every head change so f_102809_ takes the final f_102808_ pose.
            this.f_102809_.m_104315_(this.f_102808_);
        }
    }
}
