// Stand-in for the host's Fluid: a fluid kind (empty, water, lava) with its states and tags.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

/**
 * Only states, sameness and tags are modelled here; Minecraft's Fluid also handles ticking,
 * buckets and flow.
 */
public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this, 0, false);

    public FluidState defaultFluidState() { return defaultState; }
    public FluidState m_76145_() { return defaultFluidState(); }
    public boolean isSame(Fluid other) { return other == this; }
    public boolean m_6212_(Fluid other) { return isSame(other); }
    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.isInTag(tag, this); }
    public boolean m_205067_(TagKey<Fluid> tag) { return is(tag); }
    public boolean isSource(FluidState state) { return false; }
    public int getAmount(FluidState state) { return state.amount; }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.FLUID.getKey(this)); }
}
