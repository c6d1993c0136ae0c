// Stand-in for the host's TooltipFlag: whether a tooltip is shown in advanced/creative form.
package net.minecraft.world.item;

public interface TooltipFlag {
    Default NORMAL = new Default(false, false);
    Default ADVANCED = new Default(true, false);
    Default f_256752_ = NORMAL;
    Default f_256730_ = ADVANCED;

    boolean isAdvanced();
    boolean isCreative();
    default boolean m_7050_() { return isAdvanced(); }
    default boolean m_257552_() { return isCreative(); }

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        @Override public boolean isAdvanced() { return advanced; }
        @Override public boolean isCreative() { return creative; }
        public Default asCreative() { return new Default(advanced, true); }
    }
}
