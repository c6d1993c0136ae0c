/*
 * Draws the ritual boss and its tentacles as custom meshes rather than a stock model. The boss
 * renderer turns the boss's stage and clock into fade, glow and a finale transform. It then draws
 * the ground piece through RiftGroundRig and, in a nested pose on top of that transform, the body
 * through RiftSolidModel. The tentacle renderer picks a tube resolution from camera distance and
 * the client quality setting. It then draws the skin tube, an optional vein overlay and up to two
 * hanging fiber strands through OrganicTubeMesh, all offset from the entity's position to its
 * root.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.RiftClientConfig;
import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.content.RitualTentacleEntity;
import dev.zenlalor.uprising.presentation.ColossusMotion;
import dev.zenlalor.uprising.presentation.RiftPerformance;
import dev.zenlalor.uprising.presentation.RitualFinaleMath;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class RitualRenderers {
	static final ResourceLocation BODY = Uprising.id("textures/entity/rift_torso.png");
	static final ResourceLocation GLOW = Uprising.id("textures/entity/rift_torso_glow.png");
	static final ResourceLocation SKIN = Uprising.id("textures/entity/colossus_skin.png");
	static final ResourceLocation VEINS = Uprising.id("textures/entity/colossus_veins.png");

	private static float timeAsFloat(final double time) {
		return (float)(time % 1_000_000.0);
	}

	public static final class Boss extends EntityRenderer<RitualBossEntity> {
		public Boss(final EntityRendererProvider.Context context) {
			super(context);
			this.f_114477_ = 0;
		}

		@Override
		public ResourceLocation m_5478_(final RitualBossEntity entity) {
			return BODY;
		}

		@Override
		public boolean m_5523_(final RitualBossEntity entity, final Frustum frustum, final double x, final double y, final double z) {
			// Both must hold: entity.m_6000_ at the camera coordinates, and a frustum hit on the
			// bounding box grown by 32 on every side, so the tested box is far larger than the
			// hitbox.
			return entity.m_6000_(x, y, z) && frustum.m_113029_(entity.m_20191_().m_82400_(32.0));
		}

		@Override
		public void m_7392_(final RitualBossEntity entity, final float yaw, final float partial, final PoseStack pose, final MultiBufferSource buffer, final int light) {
			// In stage 3, or while the clock is still negative, nothing is drawn at all.
			if (entity.stage() == 3 || entity.clock() < 0) return;
			final var age = entity.clock() + partial;
			// In stage 2, alpha falls linearly from 1 at age 1660 to 0 at age 1760; for example,
			// age 1710 gives 0.5. Every other drawn stage stays fully opaque.
			float alpha = entity.stage() == 2 ? Math.max(0.0F, Math.min(1.0F, 1.0F - (age - 1_660.0F) / 100.0F)) : 1.0F;
			// Stage 2 glow starts at 1 and drains to 0 by age 500, while other stages hold a
			// steady 0.75.
			float glow = entity.stage() == 2 ? Math.max(0.0F, 1.0F - (age / 500.0F)) : 0.75F;
			// From age 500 to 540 a single half-sine flash replaces the drained glow, peaking at 1
			// at age 520.
			if (entity.stage() == 2 && age >= 500.0F && age < 540.0F) glow = (float)Math.sin((age - 500.0F) / 40.0F * Math.PI);
			// Finale progress is measured against age 1660 and is zero outside stage 2, so the
			// lift, scale and turn below do nothing then.
			final var captivity = entity.stage() == 2 ? RitualFinaleMath.progress(age, 1_660) : 0.0;
			pose.m_85836_();
			pose.m_85837_(0.0, RitualFinaleMath.lift(captivity), 0.0);
			final var scale = (float)RitualFinaleMath.scale(captivity);
			pose.m_85841_(scale, scale, scale);
			// The turn angle is captivity times 32, so a captivity of 0.5 gives 16.
			pose.m_252781_(Axis.f_252436_.m_252977_((float)(captivity * 32.0)));
			// Glow is never below a captivity bump that peaks at 0.7 when captivity is 0.5.
			glow = Math.max(glow, (float)(Math.sin(captivity * Math.PI) * 0.7));
			final var rise = RiftPerformance.rise(entity.stage(), age);
			// Both draws share this adjusted light value instead of the raw one.
			final var readable = InkSprite.minimumLight(light, 8, 7);
			RiftGroundRig.draw(entity, partial, pose, buffer, readable, alpha, glow);
			// The body adds its own rise, plus a yaw blended by partial between entity.f_20886_
			// and entity.m_6080_(), on top of the finale transform, so the ground rig gets
			// neither.
			pose.m_85836_();
			pose.m_85837_(0.0, rise, 0.0);
			pose.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(partial, entity.f_20886_, entity.m_6080_())));
			// The body's glow is the shared glow times 0.65, floored at 0.025 in stage 2 so it
			// never goes fully dark there.
			RiftSolidModel.draw(entity, partial, pose, buffer, readable, alpha, Math.max(entity.stage() == 2 ? 0.025F : 0.0F, glow * 0.65F));
			// The two nested pose entries close in reverse order.
			pose.m_85849_();
			pose.m_85849_();
		}
	}

	public static final class Tentacle extends EntityRenderer<RitualTentacleEntity> {
		public Tentacle(final EntityRendererProvider.Context context) {
			super(context);
			this.f_114477_ = 0;
		}

		@Override
		public ResourceLocation m_5478_(final RitualTentacleEntity entity) {
			return SKIN;
		}

		@Override
		public boolean m_5523_(final RitualTentacleEntity entity, final Frustum frustum, final double x, final double y, final double z) {
			// Culls against entity.visualBounds() rather than the hitbox.
			return entity.m_6000_(x, y, z) && frustum.m_113029_(entity.visualBounds());
		}

		@Override
		public void m_7392_(final RitualTentacleEntity entity, final float yaw, final float partial, final PoseStack pose, final MultiBufferSource buffer, final int light) {
			// Once f_20919_ passes 120, the tentacle fades linearly to nothing over 40 ticks; for
			// example, 140 gives 0.5.
			final var fade = entity.f_20919_ > 120 ? Math.max(0.0F, 1.0F - (entity.f_20919_ + partial - 120.0F) / 40.0F) : 1.0F;
			final var base = entity.rootPosition();
			final var distance = base.m_82557_(this.f_114476_.f_114358_.m_90583_());
			final var quality = RiftClientConfig.quality();
			// Mesh detail drops with squared camera distance and the configured quality
			var segments = distance > 140.0 * 140.0 ? 20 : distance > 72.0 * 72.0 ? 28 : 40;
			var sides = distance > 140.0 * 140.0 ? 6 : distance > 72.0 * 72.0 ? 8 : 10;
			// HIGH and PERFORMANCE replace the default tiers outright. At 100 blocks, the default
			// gives 28 segments by 8 sides, HIGH gives 56 by 12, and PERFORMANCE gives 16 by 6.
			if (quality == RiftClientConfig.Quality.HIGH) {
				segments = distance > 160.0 * 160.0 ? 28 : 56;
				sides = distance > 160.0 * 160.0 ? 8 : 12;
			} else if (quality == RiftClientConfig.Quality.PERFORMANCE) {
				segments = distance > 90.0 * 90.0 ? 16 : 28;
				sides = 6;
			}
			// The mesh is placed relative to rootPosition, not the entity's own position.
			final Vec3 mass = entity.rootPosition().m_82546_(entity.m_20182_());
			pose.m_85836_();
			pose.m_85837_(mass.f_82479_, mass.f_82480_, mass.f_82481_);
			// The skin pass and the vein pass share one curve, so the veins lie on the same path
			// as the skin.
			final OrganicTubeMesh.Curve curve = u -> entity.point(u, 1.0F);
			OrganicTubeMesh.draw(entity, "main", pose, buffer, SKIN, curve, segments, sides, 1.0, fade, light, false, partial);
			// veinPulse swings between 0.20 and 0.44 over game time. It is phase-shifted by slot
			// so that different slots pulse out of step.
			var veinPulse = (float)(0.32 + 0.12 * Math.sin((entity.m_9236_().m_46467_() + partial) * 0.05 + entity.slot()));
			// During motion 1, while elapsed is under wind, up to 0.30 more is added, following
			// ColossusMotion.smooth of the wind-up fraction.
			if (entity.motion() == 1 && entity.elapsed(partial) < entity.wind()) {
				veinPulse = (float)(veinPulse + 0.30 * (float)ColossusMotion.smooth(entity.elapsed(partial) / entity.wind()));
			}
			// Veins are drawn only within 72 blocks and never on PERFORMANCE. Their alpha is fade
			// times veinPulse, and they use a fixed light value and the true flag.
			if (distance < 72.0 * 72.0 && quality != RiftClientConfig.Quality.PERFORMANCE) {
				OrganicTubeMesh.draw(entity, "main", pose, buffer, VEINS, curve, segments, sides, 1.0, fade * veinPulse, 15_728_880, true, partial);
			}
			// Two fibers are drawn within 96 blocks; none are drawn beyond that or on PERFORMANCE.
			final var fibers = distance > 96.0 * 96.0 || quality == RiftClientConfig.Quality.PERFORMANCE ? 0 : 2;
			for (int fiber = 0; fiber < fibers; fiber++) {
				final var slot = fiber;
				// Fibers attach at 0.18 and 0.31 along the main curve.
				final var attach = entity.point(0.18 + fiber * 0.13, 1.0F);
				final OrganicTubeMesh.Curve strand = progress -> {
					// Fiber headings are 1.8 radians apart and offset by the tentacle's slot.
					final var direction = slot * 1.8 + entity.slot();
					// The strand end sits 8 out and 5 down, sagging up to 3 more at mid-progress.
					final var base2 = attach.add(new ColossusMotion.P(Math.cos(direction) * 8.0, -5.0 - Math.sin(progress * Math.PI) * 3.0, Math.sin(direction) * 8.0));
					final var bend = attach.add(new ColossusMotion.P(Math.cos(direction) * 4.0, 4.0, Math.sin(direction) * 4.0));
					// The tip circles the end point at radius 0.4 as progress changes.
					final var tip = base2.add(new ColossusMotion.P(Math.sin(progress * 4.0) * 0.4, 0.0, Math.cos(progress * 4.0) * 0.4));
					return ColossusMotion.bezier(attach, bend, base2, tip, progress);
				};
				// Each fiber is a fixed 10 by 6 tube at scale 0.11, under its own id.
				OrganicTubeMesh.draw(entity, "fiber" + fiber, pose, buffer, SKIN, strand, 10, 6, 0.11, fade, light, false, partial);
			}
			pose.m_85849_();
		}
	}
}
