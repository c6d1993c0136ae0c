/*
 * Draws the Punisher on the client. It first decides whether this client shows the entity and
 * which player it watches, then expresses that player's position in the entity's body frame.
 * PunisherModel turns this into a pose, which is drawn with a mesh tier chosen from the quality
 * setting and distance. The single model instance keeps per-entity animation state between frames.
 * The culling test enlarges the entity's box before checking it against the view frustum.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.RiftClientConfig;
import dev.zenlalor.uprising.encounter.PunisherEntity;
import dev.zenlalor.uprising.presentation.PunisherRig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public final class PunisherRenderer extends EntityRenderer<PunisherEntity> {
    private static final ResourceLocation TEXTURE =
        Uprising.id("textures/entity/punisher_atlas.png");

    private final PunisherModel model = new PunisherModel();

    public PunisherRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(PunisherEntity entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc.f_91074_;
        if (local == null) return;
        // only hunting punishers or ones belonging to the local player are drawn
        if (!entity.hunting() && !entity.belongs(local.m_20148_())) return;

        // look at the owning player when present, otherwise at the local player
        Player focus = local;
        // If the owner is not among the loaded players, the local player stays the focus.
        if (mc.f_91073_ != null && entity.ownerId() != null) {
            for (AbstractClientPlayer candidate : mc.f_91073_.m_6907_()) {
                if (candidate.m_20148_().equals(entity.ownerId())) {
                    focus = candidate;
                    break;
                }
            }
        }

        double dx = focus.m_20185_() - entity.m_20185_();
        double dz = focus.m_20189_() - entity.m_20189_();
        double bodyYaw = Mth.m_14189_(partial, entity.f_19859_, entity.m_146908_());
        // Angle from body yaw to the focus in degrees, wrapped to -180..180; atan2(-dx, dz)
        // follows the game's convention that yaw 0 faces +Z.
        double yawGap = Mth.m_14177_((float) Math.toDegrees(Math.atan2(-dx, dz)) - (float) bodyYaw);
        double facing = Math.toRadians(bodyYaw);
        // Rotates the world offset into the body frame: side runs across and forward along the
        // facing, while the vertical part is the focus's eye height above the entity's feet.
        double side = Math.cos(facing) * dx + Math.sin(facing) * dz;
        double forward = -Math.sin(facing) * dx + Math.cos(facing) * dz;

        PunisherRig.V camera = new PunisherRig.V(side, focus.m_20188_() - entity.m_20186_(), forward);
        PunisherRig.Pose animation = model.animate(entity, partial, -Math.toRadians(yawGap), camera);
        // Poses that have faded out entirely are not drawn.
        if (animation.alpha <= 0.002F) return;

        double distance = entity.m_20280_(local);
        // distance is squared: tier 0 for performance quality or beyond 40 blocks, tier 2 only on
        // high quality within 24 blocks, tier 1 otherwise. At 30 blocks on high quality, 900 lies
        // between 576 and 1600, so tier 1.
        int tier = RiftClientConfig.quality() == RiftClientConfig.Quality.PERFORMANCE
                || distance > 1600 ? 0
            : RiftClientConfig.quality() == RiftClientConfig.Quality.HIGH && distance < 576 ? 2 : 1;

        pose.m_85836_();
        // Negated body yaw is applied before scaling, matching the body frame used for the camera
        // offset above.
        pose.m_252781_(Axis.f_252436_.m_252977_(-(float) bodyYaw));
        pose.m_85841_(animation.size, animation.size, animation.size);
        model.draw(entity, animation, tier, pose, buffers, TEXTURE, InkSprite.minimumLight(light, 4, 2));
        pose.m_85849_();
    }

    @Override
    public boolean m_5523_(PunisherEntity entity, Frustum frustum, double x, double y, double z) {
        // Besides the distance check, the frustum test uses the bounding box inflated by 4 blocks
        // on X and Z and 1 on Y, so the entity is still drawn when only limbs outside its box are
        // in view.
        return entity.m_6000_(x, y, z) && frustum.m_113029_(entity.m_20191_().m_82377_(4, 1, 4));
    }

    @Override
    public ResourceLocation m_5478_(PunisherEntity entity) {
        return TEXTURE;
    }
}
