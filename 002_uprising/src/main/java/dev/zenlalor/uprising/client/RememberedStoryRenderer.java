/*
 * Renders the remembered-story entity on a player-style model, choosing its texture and extra
 * drawings from the entity's stage() and stageAge(). Stage 4 adds a pivoted pose change and
 * animated spiral and ring tubes built through InkGeo.tube. From stage 5 on it uses the dark
 * texture and a fixed pose transform, and from stage 6 on, over water, it adds a textured square.
 * Each frame also draws an eye quad whose texture frame follows eyeAge(). The nested Model writes
 * per-stage limb values after its superclass call, so those values take precedence.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.RememberedStoryEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public final class RememberedStoryRenderer
        extends LivingEntityRenderer<RememberedStoryEntity, RememberedStoryRenderer.Model> {
    private static final ResourceLocation LIGHT =
            Uprising.id("textures/entity/light_of_thinking.png");

    private static final ResourceLocation DARK =
            Uprising.id("textures/entity/remembered.png");

    /**
     * Plain texture bound for every spiral and ring tube drawn in wires.
     */
    private static final ResourceLocation WHITE =
            Uprising.id("textures/entity/paint_white.png");

    public RememberedStoryRenderer(EntityRendererProvider.Context context) {
        super(context, new Model(context), 0.4F);
    }

    /**
     * Stage 5 and every later stage get DARK; stages below 5 get LIGHT.
     */
    @Override
    public ResourceLocation m_5478_(RememberedStoryEntity entity) {
        return entity.stage() >= 5 ? DARK : LIGHT;
    }

    /**
     * True only for stages below 4, so it turns false at the same stage that starts the wire
     * effect.
     */
    @Override
    protected boolean m_6512_(RememberedStoryEntity entity) {
        return entity.stage() < 4;
    }

    /**
     * Ignores the passed coordinates and tests the frustum against m_20191_() after
     * m_82400_(12.0); the extra drawings reach up to 10 units above the entity's origin.
     */
    @Override
    public boolean m_5523_(RememberedStoryEntity entity, Frustum frustum, double x, double y, double z) {
        return frustum.m_113029_(entity.m_20191_().m_82400_(12.0D));
    }

    /**
     * Passes the factors 1.6, 1.8, 1.6 from stage 5 on; earlier stages leave the pose untouched.
     */
    @Override
    protected void m_7546_(RememberedStoryEntity entity, PoseStack pose, float tick) {
        if (entity.stage() >= 5) pose.m_85841_(1.6F, 1.8F, 1.6F);
    }

    @Override
    protected void m_7523_(RememberedStoryEntity entity, PoseStack pose,
                           float bob, float yaw, float partialTick) {
        super.m_7523_(entity, pose, bob, yaw, partialTick);

        // The stage-4 change ramps in over 20 units of stageAge: t = min(1, (stageAge +
        // partialTick) / 20). At stageAge 10 with partialTick 0 the angle is 0.5 × 85 = 42.5, and
        // it holds at 85 from stageAge 20 on.
        if (entity.stage() == 4) {
            float t = Math.min(1.0F, (entity.stageAge() + partialTick) / 20.0F);
            // Moving up 0.9, rotating, then moving back by the same amount makes the rotation
            // pivot at height 0.9 instead of at the origin; dropping either translation shifts the
            // whole figure.
            pose.m_85837_(0.0D, 0.9D, 0.0D);
            pose.m_252781_(Axis.f_252529_.m_252977_(t * 85.0F));
            pose.m_85837_(0.0D, -0.9D, 0.0D);
        }
    }

    @Override
    public void m_7392_(RememberedStoryEntity entity, float entityYaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffers, int light) {
        // These seven model fields are rewritten on every call and before super runs, so the
        // superclass call always sees them in this state whatever earlier code left.
        this.f_115290_.m_8009_(true);

        this.f_115290_.f_102809_.f_104207_ = false;
        this.f_115290_.f_103378_.f_104207_ = false;
        this.f_115290_.f_103374_.f_104207_ = false;
        this.f_115290_.f_103375_.f_104207_ = false;
        this.f_115290_.f_103376_.f_104207_ = false;
        this.f_115290_.f_103377_.f_104207_ = false;

        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, light);

        if (entity.stage() == 4) wires(entity, pose, buffers, light, partialTick);
        // The stone square needs both stage 6 or later and overWater(); the eye below is drawn at
        // every stage.
        if (entity.stage() >= 6 && entity.overWater()) platform(pose, buffers, light);

        eye(entity, pose, buffers);
    }

    private void eye(RememberedStoryEntity entity, PoseStack pose, MultiBufferSource buffers) {
        // eyeAge 0 maps to frame 0; otherwise each frame spans four values (1–4 → 0, 5–8 → 1), and
        // anything from 17 upward is held at 4. Texture names therefore stay between
        // remembered_eye_0 and remembered_eye_4.
        int frame = entity.eyeAge() == 0 ? 0 : Math.min(4, (entity.eyeAge() - 1) / 4);

        ResourceLocation texture =
                Uprising.id("textures/entity/remembered_eye_" + frame + ".png");

        // Paired with m_85849_ at the end, so the 10-unit offset and the turn stay local to the
        // eye.
        pose.m_85836_();
        pose.m_252880_(0.0F, 10.0F, 0.0F);
        // The turn is 180 minus a value read from f_114476_.f_114358_ on every frame, so the
        // quad's orientation follows that value.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - this.f_114476_.f_114358_.m_90590_()));

        VertexConsumer consumer = buffers.m_6299_(
                RenderType.m_234338_(texture));

        // A 6 × 4 quad centred on the pivot, with v at 1 on the lower edge and 0 on the upper. All
        // four corners use the fixed light 15728880 rather than the light argument that m_7392_
        // receives.
        vert(consumer, pose, -3.0F, -2.0F, 0.0F, 0.0F, 1.0F, 15728880);
        vert(consumer, pose, 3.0F, -2.0F, 0.0F, 1.0F, 1.0F, 15728880);
        vert(consumer, pose, 3.0F, 2.0F, 0.0F, 1.0F, 0.0F, 15728880);
        vert(consumer, pose, -3.0F, 2.0F, 0.0F, 0.0F, 0.0F, 15728880);

        pose.m_85849_();
    }

    private void platform(PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();

        VertexConsumer out = buffers.m_6299_(
                RenderType.m_110458_(new ResourceLocation("minecraft", "textures/block/stone.png")));

        float raise = 0.02F;

        // Corners span −0.65 to 0.65 on x and z, a 1.3-wide square, taken in one rotational order
        // with UVs covering the stone texture once.
        floor(out, pose, -0.65F, raise, -0.65F, 0F, 0F, light);
        floor(out, pose, -0.65F, raise, 0.65F, 0F, 1F, light);
        floor(out, pose, 0.65F, raise, 0.65F, 1F, 1F, light);
        floor(out, pose, 0.65F, raise, -0.65F, 1F, 0F, light);

        pose.m_85849_();
    }

    private void wires(RememberedStoryEntity entity, PoseStack pose,
                       MultiBufferSource buffers, int light, float pt) {

        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(WHITE));

        // Adding the partial tick to stageAge makes every angle below advance smoothly between
        // ticks, at 0.02 per unit.
        float age = entity.stageAge() + pt;

        // One grid array is built per call and handed to all twelve tube calls.
        int[] grid = {3, 3, 5};

        // Nine spirals spaced 2π/9 apart, each with 17 points (16 segments). As t runs from 0 to
        // 1, height climbs from 1 to 10 and radius from 0.2 to 2.2, while the angle turns an extra
        // 3.1. For ring 0, i = 8 gives t = 0.5, y = 5.5, radius 1.2 and angle 1.55 + age × 0.02.
        for (int ring = 0; ring < 9; ring++) {
            Vector3f[] points = new Vector3f[17];
            float base = (float) (ring * Math.PI * 2.0D / 9.0D);

            for (int i = 0; i < points.length; i++) {
                float t = i / 16.0F;
                float y = 1.0F + t * 9.0F;
                float radius = 0.2F + t * 2.0F;
                float angle = base + t * 3.1F + age * 0.02F;

                points[i] = new Vector3f(
                        (float) Math.cos(angle) * radius,
                        y,
                        (float) Math.sin(angle) * radius);
            }

            InkGeo.tube(pose, out, points, 0.055F, 0.035F, light, grid, 4);
        }

        // Three flat ellipses (0.48 on x, 0.33 on z) at heights 0.4, 0.72 and 1.04. 25 points over
        // 24 steps of 2π/24 put point 24 on point 0's angle, closing each loop.
        for (int ring = 0; ring < 3; ring++) {
            Vector3f[] points = new Vector3f[25];

            for (int i = 0; i < points.length; i++) {
                float angle = (float) (i * Math.PI * 2.0D / 24.0D + age * 0.02D);

                points[i] = new Vector3f(
                        (float) Math.cos(angle) * 0.48F,
                        0.4F + ring * 0.32F,
                        (float) Math.sin(angle) * 0.33F);
            }

            InkGeo.tube(pose, out, points, 0.035F, 0.035F, light, grid, 4);
        }
    }

    /**
     * vert and floor differ only in the three floats passed to m_252939_: (0, 0, 1) here and (0,
     * 1, 0) in floor. Both write 255 to all four m_6122_ channels and the OverlayTexture.f_118083_
     * value.
     */
    private static void vert(VertexConsumer consumer, PoseStack pose,
                             float x, float y, float z, float u, float v, int light) {
        consumer.m_252986_(pose.m_85850_().m_252922_(), x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(pose.m_85850_().m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    private static void floor(VertexConsumer consumer, PoseStack pose,
                              float x, float y, float z, float u, float v, int light) {
        consumer.m_252986_(pose.m_85850_().m_252922_(), x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(pose.m_85850_().m_252943_(), 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /**
     * Built from ModelLayers.f_171162_ with false passed to the PlayerModel constructor. The stage
     * blocks in m_6973_ run after super, so any field they set replaces the value super computed
     * for that frame.
     */
    public static final class Model extends PlayerModel<RememberedStoryEntity> {
        Model(EntityRendererProvider.Context context) {
            super(context.m_174023_(ModelLayers.f_171162_), false);
        }

        @Override
        public void m_6973_(RememberedStoryEntity entity, float limb, float limbSpeed,
                            float age, float yaw, float pitch) {
            super.m_6973_(entity, limb, limbSpeed, age, yaw, pitch);

            if (entity.stage() == 3) {
                // take ramps from 0 to 1 over 140 units of stageAge (0.5 at stageAge 70) and
                // scales only the f_102808_, f_102810_ and f_102812_ sways. The two f_102811_
                // values swing at full amplitude from the start.
                float take = Math.min(1.0F, entity.stageAge() / 140.0F);

                this.f_102811_.f_104203_ = -2.45F + 0.22F * (float) Math.sin(age * 0.27F);
                this.f_102811_.f_104205_ = 0.35F + 0.20F * (float) Math.sin(age * 0.28F);
                this.f_102808_.f_104205_ = take * 0.50F * (float) Math.sin(age * 0.32F);
                this.f_102810_.f_104205_ = take * 0.25F * (float) Math.sin(age * 0.21F);
                this.f_102812_.f_104205_ = take * 0.50F * (float) Math.sin(age * 0.25F);
            }

            // Stages 4 and 5 set fixed values with no time term; fields they leave out keep what
            // super computed.
            if (entity.stage() == 4) {
                this.f_102811_.f_104203_ = -1.5F;
                this.f_102812_.f_104203_ = -1.25F;
                this.f_102811_.f_104205_ = 0.4F;
                this.f_102812_.f_104205_ = -0.4F;
                this.f_102808_.f_104203_ = 0.5F;
            }

            if (entity.stage() == 5) {
                this.f_102811_.f_104205_ = 0.45F;
                this.f_102812_.f_104205_ = -0.45F;
                this.f_102808_.f_104203_ = -0.15F;
            }
        }
    }
}
