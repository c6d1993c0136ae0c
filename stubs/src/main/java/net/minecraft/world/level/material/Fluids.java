// Stand-in for the host's Fluids: the empty fluid, water and lava (source and flowing), registered with their tags.
package net.minecraft.world.level.material;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.FluidTags;

public final class Fluids {
    private Fluids() {}
    public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, "empty", new EmptyFluid());
    public static final FlowingFluid FLOWING_WATER = Registry.register(BuiltInRegistries.FLUID, "flowing_water", new FlowingFluid(false));
    public static final FlowingFluid WATER = Registry.register(BuiltInRegistries.FLUID, "water", new FlowingFluid(true));
    public static final FlowingFluid FLOWING_LAVA = Registry.register(BuiltInRegistries.FLUID, "flowing_lava", new FlowingFluid(false));
    public static final FlowingFluid LAVA = Registry.register(BuiltInRegistries.FLUID, "lava", new FlowingFluid(true));
    static {
        FlowingFluid.pair(WATER, FLOWING_WATER);
        FlowingFluid.pair(LAVA, FLOWING_LAVA);
        // Tags are bound here, at class load, to fixed lists. In Minecraft, fluid tags come from
        // data pack tag files.
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, List.of(WATER, FLOWING_WATER));
        BuiltInRegistries.FLUID.bindTag(FluidTags.LAVA, List.of(LAVA, FLOWING_LAVA));
    }

    public static final Fluid f_76191_ = EMPTY;
    public static final FlowingFluid f_76192_ = FLOWING_WATER;
    public static final FlowingFluid f_76193_ = WATER;
    public static final FlowingFluid f_76194_ = FLOWING_LAVA;
    public static final FlowingFluid f_76195_ = LAVA;
}
