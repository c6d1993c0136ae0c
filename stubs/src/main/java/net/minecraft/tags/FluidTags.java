// Stand-in for the host's FluidTags: water and lava tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    private FluidTags() {}
    public static TagKey<Fluid> create(String id) { return TagKey.create(Registries.FLUID, new ResourceLocation(id)); }
    public static final TagKey<Fluid> WATER = create("water");
    public static final TagKey<Fluid> LAVA = create("lava");
    public static final TagKey<Fluid> f_13131_ = WATER;
    public static final TagKey<Fluid> f_13132_ = LAVA;
}
