// Stand-in for the host's RegisterDimensionSpecialEffectsEvent: sky effects per dimension type, recorded.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterDimensionSpecialEffectsEvent extends Event {
    private final Map<ResourceLocation, DimensionSpecialEffects> effects = new LinkedHashMap<>();

    public RegisterDimensionSpecialEffectsEvent() {}

    /** Records it and puts it in the table the renderer looks up. */
    public void register(ResourceLocation dimensionType, DimensionSpecialEffects effects) {
        this.effects.put(dimensionType, effects);
        DimensionSpecialEffects.register(dimensionType, effects);
    }

    public Map<ResourceLocation, DimensionSpecialEffects> effects() { return effects; }
}
