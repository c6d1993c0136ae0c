// Stand-in for the host's FMLCommonSetupEvent: common setup on the mod bus.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.fml.ModContainer;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {}

    public FMLCommonSetupEvent(ModContainer container) { super(container); }
}
