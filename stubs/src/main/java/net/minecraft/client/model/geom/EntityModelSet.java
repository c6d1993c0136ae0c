// Stand-in for the host's EntityModelSet: bakes a layer into a root part whose children appear on request.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;

public class EntityModelSet {
    /** bakeLayer */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        return new ModelPart(List.of(), Map.of());
    }
}
