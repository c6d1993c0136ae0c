// Stand-in for the host's FlowingFluid: a fluid with a source form and a flowing form (amounts 1-8).
package net.minecraft.world.level.material;

import java.util.HashMap;
import java.util.Map;

/**
 * Concrete here, with no ticking or spreading; Minecraft's FlowingFluid is abstract, and its water
 * and lava subclasses spread and tick.
 */
public class FlowingFluid extends Fluid {
    private final boolean source;
    private FlowingFluid sourceForm, flowingForm;
    private final Map<Integer, FluidState> states = new HashMap<>();

    public FlowingFluid(boolean source) { this.source = source; }
    /** Ties a source fluid to its flowing form. */
    static void pair(FlowingFluid source, FlowingFluid flowing) {
        source.sourceForm = flowing.sourceForm = source;
        source.flowingForm = flowing.flowingForm = flowing;
    }

    public Fluid getSource() { return sourceForm; }
    public Fluid getFlowing() { return flowingForm; }
    public FluidState getSource(boolean falling) { return sourceForm.state(8, falling); }
    public FluidState getFlowing(int amount, boolean falling) { return flowingForm.state(amount, falling); }
    private synchronized FluidState state(int amount, boolean falling) {
        return states.computeIfAbsent(amount * 2 + (falling ? 1 : 0), k -> new FluidState(this, amount, falling));
    }
    @Override public FluidState defaultFluidState() { return source ? getSource(false) : getFlowing(8, false); }
    @Override public boolean isSame(Fluid other) { return other == sourceForm || other == flowingForm; }
    @Override public boolean isSource(FluidState state) { return source; }

    public Fluid m_5615_() { return getSource(); }
    public Fluid m_5613_() { return getFlowing(); }
    public FluidState m_76068_(boolean falling) { return getSource(falling); }
    public FluidState m_75953_(int amount, boolean falling) { return getFlowing(amount, falling); }
}
