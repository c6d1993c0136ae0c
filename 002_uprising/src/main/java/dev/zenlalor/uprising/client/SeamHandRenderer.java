/*
 * Draws a SeamHandEntity as an arm, a palm and five fingers, each an OrganicTubeMesh tube whose
 * path and radius come from SeamArmMotion at a given age. The age is the entity's f_19797_ unless
 * the static forcedAge is set, which also keeps the hand drawn past the 70-tick cutoff. All tubes
 * share one rotated pose and one light level sampled in front of the entity.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.SeamHandEntity;
import dev.zenlalor.uprising.presentation.ColossusMotion;
import dev.zenlalor.uprising.presentation.SeamArmMotion;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public final class SeamHandRenderer extends EntityRenderer<SeamHandEntity> {
	private static final ResourceLocation SKIN = Uprising.id("textures/entity/seam_hand.png");
	/**
	 * At -1 each hand uses its own age; any non-negative value pins every hand to that pose.
	 */
	public static int forcedAge = -1;

	public SeamHandRenderer(final EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0;
	}

	@Override
	public ResourceLocation m_5478_(final SeamHandEntity entity) {
		return SKIN;
	}

	@Override
	public void m_7392_(final SeamHandEntity entity, final float yaw, final float partial, final PoseStack pose, final MultiBufferSource buffer, final int light) {
		// Without forcedAge, nothing is drawn from f_19797_ 70 on.
		if (forcedAge < 0 && entity.f_19797_ >= 70) return;
		final var world = entity.m_9236_();
		// Light is sampled 0.8 along entity.m_20154_() from the position, not at the entity's own
		// block.
		final var front = entity.m_20182_().m_82549_(entity.m_20154_().m_82490_(0.8));
		final var lit = LevelRenderer.m_109541_(world, BlockPos.m_274446_(front));
		final double age = forcedAge >= 0 ? (double)forcedAge : entity.f_19797_;
		pose.m_85836_();
		// Negated yaw is applied before pitch, so every tube shares the hand's facing.
		pose.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
		pose.m_252781_(Axis.f_252529_.m_252977_(entity.m_146909_()));
		OrganicTubeMesh.draw(entity, "arm", pose, buffer, SKIN, u -> SeamArmMotion.arm(age, u), SeamArmMotion::armRadius, 28, 9, 1.0F, lit, false, partial);
		OrganicTubeMesh.draw(entity, "palm", pose, buffer, SKIN, u -> SeamArmMotion.palm(age, u), SeamArmMotion::palmRadius, 6, 9, 1.0F, lit, false, partial);
		for (int finger = 0; finger < 5; finger++) {
			final var fingerId = finger;
			final ColossusMotion.P[] joints = SeamArmMotion.finger(age, finger);
			// joints is computed once per finger, and fingerId is captured for the radius lambda.
			// Finger 4 uses 8 segments and the others use 12.
			OrganicTubeMesh.draw(entity, "finger" + finger, pose, buffer, SKIN, u -> SeamArmMotion.along(joints, u), u -> SeamArmMotion.fingerRadius(fingerId, u), finger == 4 ? 8 : 12, 6, 1.0F, lit, false, partial);
		}
		pose.m_85849_();
		// The superclass render runs only after the pose entry is closed.
		super.m_7392_(entity, yaw, partial, pose, buffer, light);
	}

	@Override
	public boolean m_5523_(final SeamHandEntity entity, final Frustum frustum, final double x, final double y, final double z) {
		// Frustum culling never hides the hand.
		return true;
	}
}
