// Stand-in for the host's SheepRenderer: sheep model and texture.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.SheepModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Sheep;

public class SheepRenderer extends MobRenderer<Sheep, SheepModel<Sheep>> {
    private static final ResourceLocation SHEEP_LOCATION = new ResourceLocation("minecraft", "textures/entity/sheep/sheep.png");

    public SheepRenderer(EntityRendererProvider.Context context) {
        // Unlike Minecraft's, no wool layer is added.
        super(context, new SheepModel<>(context.m_174023_(ModelLayers.f_171177_)), 0.7F);
    }

    @Override
    public ResourceLocation m_5478_(Sheep sheep) { return SHEEP_LOCATION; }
}
