/*
 * Replaces the overworld's special effects with a subclass that raises dark lightmap values toward
 * a cold blue-grey while a ritual boss is active. The nested Scene class, registered on the other
 * event bus, eases the shared static strength on each client tick, and adjustLightmapColors reads
 * it whenever the lightmap is recomputed.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.content.RitualBossEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RitualLighting extends DimensionSpecialEffects.OverworldEffects {
    private static float strength;

    @SubscribeEvent public static void register(RegisterDimensionSpecialEffectsEvent e) {
        e.register(new ResourceLocation("minecraft", "overworld"), new RitualLighting());
    }

    @Override public void adjustLightmapColors(ClientLevel level, float partial, float skyDarken,
                                               float blockLight, float skyLight, int x, int y, Vector3f color) {
        // The vanilla colour is computed first, and Math.max below only lifts channels, never
        // darkens them.
        super.adjustLightmapColors(level, partial, skyDarken, blockLight, skyLight, x, y, color);
        if (strength <= 0.001) return;
        float low = 0.12f * strength;
        // At x 0 the lift is full, at x 11 it is half, and at x 22 or more it is zero or negative,
        // which leaves the colour unchanged.
        float shade = 1.0f - x / 22.0f;
        color.x = Math.max(color.x, low * shade);
        color.y = Math.max(color.y, low * 1.1f * shade);
        color.z = Math.max(color.z, low * 1.25f * shade);
    }

    @Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
    public static final class Scene {
        @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e) {
            if (e.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null || mc.f_91074_ == null) { strength = 0; return; }
            boolean active = !mc.f_91073_.m_6443_(RitualBossEntity.class,
                    mc.f_91074_.m_20191_().m_82400_(180), b -> b.stage() < 3 && b.clock() >= 0).isEmpty();
            // Strength moves 3.5% of the remaining gap each tick, so after one active tick from 0
            // it is 0.035.
            strength += ((active ? 1.0f : 0.0f) - strength) * 0.035f;
        }
    }
}
