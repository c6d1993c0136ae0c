/*
 * Supplies custom dimension effects for the flesh_pit effects id, registered on the mod bus: the
 * sky type is NONE, and the fog colour is a fixed dark red. The second override returns true for
 * every column.
 */
package dev.zenlalor.uprising.client;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class FleshSky extends DimensionSpecialEffects {
    public FleshSky() {
        super(Float.NaN, true, DimensionSpecialEffects.SkyType.NONE, false, false);
    }

    @Override
    public Vec3 m_5927_(Vec3 color, float brightness) {
        // The incoming colour and brightness are ignored, so the fog keeps this one dark red at
        // every time of day.
        return new Vec3(0.075, 0.008, 0.012);
    }

    @Override
    public boolean m_5781_(int x, int z) {
        return true;
    }

    @SubscribeEvent
    public static void register(RegisterDimensionSpecialEffectsEvent e) {
        e.register(new ResourceLocation("uprising", "flesh_pit"), new FleshSky());
    }
}
