/*
 * Supplies the visuals for the uprising:paint_archive dimension and registers them on the mod bus
 * when the client collects dimension effects. The fog colour is a fixed near-black, and fog is
 * never forced on.
 */
package dev.zenlalor.uprising.client;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Sky effects for the paint archive: no sky, near-black fog, never foggy. */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PaintArchiveSky extends DimensionSpecialEffects {
    public PaintArchiveSky() {
        super(Float.NaN, true, DimensionSpecialEffects.SkyType.NONE, false, false);
    }

    @Override
    public Vec3 m_5927_(Vec3 color, float brightness) {
        // Ignores the incoming colour and brightness, so the fog colour never changes.
        return new Vec3(0.004, 0.004, 0.007);
    }

    @Override
    public boolean m_5781_(int x, int z) {
        return false;
    }

    @SubscribeEvent
    public static void register(RegisterDimensionSpecialEffectsEvent event) {
        event.register(new ResourceLocation("uprising", "paint_archive"), new PaintArchiveSky());
    }
}
