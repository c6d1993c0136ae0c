// Stand-in for the host's ModelLayers: the vanilla model layer ids the mod uses.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171162_ = layer("player", "main");
    public static final ModelLayerLocation f_171164_ = layer("player", "inner_armor");
    public static final ModelLayerLocation f_171165_ = layer("player", "outer_armor");
    public static final ModelLayerLocation f_171166_ = layer("player_slim", "main");
    public static final ModelLayerLocation f_171177_ = layer("sheep", "main");
    public static final ModelLayerLocation PLAYER = f_171162_, PLAYER_INNER_ARMOR = f_171164_,
            PLAYER_OUTER_ARMOR = f_171165_, PLAYER_SLIM = f_171166_, SHEEP = f_171177_;

    /**
     * The game's ModelLayers keeps every layer it makes in a set and throws on a duplicate; this
     * stub keeps no such record.
     */
    private static ModelLayerLocation layer(String model, String layer) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", model), layer);
    }
}
