/*
 * Adds one layer to the standard sheep renderer that draws a separate texture onto a single leg of
 * a second sheep model. For each sheep that passes the layer's check, the layer copies the parent
 * model's properties into its own model and runs the same animation setup with the same arguments.
 * It then draws only that leg, slightly widened, so the texture sits over the leg drawn by the
 * base model.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zenlalor.uprising.Uprising;

import net.minecraft.client.model.SheepModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SheepRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Sheep;

/**
 * Sheep renderer with an extra layer that draws an ink-mark texture over one
 * leg of adult, visible sheep.
 */
public final class InkSheepRenderer extends SheepRenderer {
    public InkSheepRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        m_115326_(new Stain(this, ctx));
    }

    /** Sheep model used only to render the marked leg. */
    private static final class MarkModel extends SheepModel<Sheep> {
        MarkModel(ModelPart root) {
            super(root);
        }

        /**
         * Exposes the model's protected leg part f_170853_; it is the only part the layer draws.
         */
        ModelPart leg() {
            return f_170853_;
        }
    }

    private static final class Stain extends RenderLayer<Sheep, SheepModel<Sheep>> {
        private static final ResourceLocation TEX =
                Uprising.id("textures/entity/sheep_ink_mark.png");
        private final MarkModel mark;

        Stain(SheepRenderer parent, EntityRendererProvider.Context ctx) {
            super(parent);
            // Baked from the sheep's own model layer, so the leg has the same shape and pivots as
            // the base model's leg.
            mark = new MarkModel(ctx.m_174023_(ModelLayers.f_171177_));
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource b, int light, Sheep sheep,
                float limbSwing, float limbAmount, float partial, float age, float yaw, float pitch) {
            if (sheep.m_20145_() || sheep.m_6162_()) {
                return;
            }
            // Copying the parent's state, then running the same two setup calls with the same
            // inputs, keeps this leg's swing in step with the leg already drawn.
            this.m_117386_().m_102624_(mark);
            mark.m_6839_(sheep, limbSwing, limbAmount, partial);
            mark.m_6973_(sheep, limbSwing, limbAmount, age, yaw, pitch);
            pose.m_85836_();
            // X and Z are scaled by 1.015 but Y is not, so the overlay sits just outside the leg
            // without being lifted. The push/pop pair confines the scale to this draw.
            pose.m_85841_(1.015f, 1.000f, 1.015f);
            mark.leg().m_104301_(pose, b.m_6299_(RenderType.m_110473_(TEX)), light,
                    OverlayTexture.f_118083_);
            pose.m_85849_();
        }
    }
}
