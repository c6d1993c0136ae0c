/*
 * Registers the god_void dimension's special effects: no vanilla sky, and one near-black fog
 * colour at every time of day.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.Uprising;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Sky effects for the god void: no vanilla sky and a near-black, fixed fog colour. */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GodVoidSky extends DimensionSpecialEffects {

    public GodVoidSky() {
        // SkyType.NONE keeps vanilla from drawing any sky in this dimension.
        super(Float.NaN, true, SkyType.NONE, false, false);
    }

    @Override
    public Vec3 m_5927_(Vec3 c, float day) {
        // The incoming colour c and day are ignored, so this fog never changes.
        return new Vec3(0.025, 0.012, 0.023);
    }

    @Override
    public boolean m_5781_(int x, int z) {
        return false;
    }

    @SubscribeEvent
    public static void register(RegisterDimensionSpecialEffectsEvent e) {
        // Listens on the mod bus, where this registration event is posted.
        e.register(Uprising.id("god_void"), new GodVoidSky());
    }
}
