// Stand-in for the host's HumanoidModel: head, body, arms and legs posed by a simple walk cycle; drawing does nothing.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> implements ArmedModel {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;
    public ArmPose f_102815_ = ArmPose.EMPTY;
    public ArmPose f_102816_ = ArmPose.EMPTY;
    public boolean f_102817_;

    public HumanoidModel(ModelPart root) {
        this.f_102808_ = root.m_171324_("head");
        this.f_102809_ = root.m_171324_("hat");
        this.f_102810_ = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
        this.f_102813_ = root.m_171324_("right_leg");
        this.f_102814_ = root.m_171324_("left_leg");
    }

    protected List<ModelPart> parts() {
        return List.of(f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // This stub only sets a plain walk cycle. The game's version also poses attack swings,
        // riding, swimming, sneaking offsets and an idle arm bob.
        float rad = (float) Math.PI / 180.0F;
        f_102808_.f_104204_ = netHeadYaw * rad;
        f_102808_.f_104203_ = headPitch * rad;
        f_102810_.f_104204_ = 0.0F;
        f_102810_.f_104203_ = f_102817_ ? 0.5F : 0.0F;
        float swing = limbSwing * 0.6662F;
        f_102811_.f_104203_ = (float) Math.cos(swing + Math.PI) * limbSwingAmount;
        f_102812_.f_104203_ = (float) Math.cos(swing) * limbSwingAmount;
        f_102811_.f_104204_ = f_102812_.f_104204_ = 0.0F;
        f_102811_.f_104205_ = f_102812_.f_104205_ = 0.0F;
        // Only ITEM changes an arm here, halving its swing and tilting it by PI/10. BLOCK,
        // BOW_AND_ARROW and the other poses leave the walk swing as it is, unlike the game.
        if (f_102816_ == ArmPose.ITEM) f_102811_.f_104203_ = f_102811_.f_104203_ * 0.5F - (float) Math.PI / 10.0F;
        if (f_102815_ == ArmPose.ITEM) f_102812_.f_104203_ = f_102812_.f_104203_ * 0.5F - (float) Math.PI / 10.0F;
        f_102813_.f_104203_ = (float) Math.cos(swing) * 1.4F * limbSwingAmount;
        f_102814_.f_104203_ = (float) Math.cos(swing + Math.PI) * 1.4F * limbSwingAmount;
        f_102813_.f_104204_ = f_102814_.f_104204_ = 0.0F;
        f_102813_.f_104205_ = f_102814_.f_104205_ = 0.0F;
        f_102809_.m_104315_(f_102808_);
    }

    @Override
    public void m_102624_(EntityModel<T> other) {
        super.m_102624_(other);
        if (other instanceof HumanoidModel<T> humanoid) {
            humanoid.f_102815_ = f_102815_;
            humanoid.f_102816_ = f_102816_;
            humanoid.f_102817_ = f_102817_;
            List<ModelPart> mine = parts(), theirs = humanoid.parts();
            for (int i = 0; i < 7; i++) theirs.get(i).m_104315_(mine.get(i));
        }
    }

    /** setAllVisible */
    public void m_8009_(boolean visible) {
        for (ModelPart part : parts()) part.f_104207_ = visible;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay,
            float red, float green, float blue, float alpha) {
        for (ModelPart part : parts()) part.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
    }

    public enum ArmPose {
        EMPTY, ITEM, BLOCK, BOW_AND_ARROW, THROW_SPEAR, CROSSBOW_CHARGE, CROSSBOW_HOLD, SPYGLASS, TOOT_HORN, BRUSH
    }
}
