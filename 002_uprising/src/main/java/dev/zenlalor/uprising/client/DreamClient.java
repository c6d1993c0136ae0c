/*
 * Drives a full-screen black overlay and the fog of the dream dimension on the client. A packet
 * handler picks an overlay mode, and the client tick moves the shared static alpha along that
 * mode's curve. The GUI render pass then paints a black rectangle at that alpha. Losing the local
 * player or logging out resets mode and alpha to zero. Separately, the fog events pull the fog in
 * close and tint it dark whenever the current level is the dream dimension.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.shaders.FogShape;

import dev.zenlalor.uprising.content.DreamLiminal;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Whole-screen black fade. mode 1 ramps up to black and holds; mode 2 clears;
 * mode 3 is a short flash sequence; mode 4 holds black, then clears. Driven
 * entirely by the client tick.
 */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class DreamClient {
    /**
     * Overlay opacity from 0 to 1; at 0 or below nothing is drawn.
     */
    private static float alpha;
    /**
     * 0 means idle; 1 to 4 follow the class comment.
     */
    private static int mode;
    /**
     * Ticks since the mode was set by packet; it is not reset when mode 1 hands over to mode 2.
     */
    private static int ticks;

    public static void packet(int kind) {
        // Kind 40 gives mode 1, 42 gives 3, 43 gives 4, and every other value gives 2.
        mode = kind == 40 ? 1 : kind == 42 ? 3 : kind == 43 ? 4 : 2;
        ticks = 0;
        // Modes 3 and 4 start fully dark; mode 1 fades in and mode 2 clears from the current alpha.
        if (mode == 3 || mode == 4) alpha = 1f;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Counting only the END phase advances the fade once per tick, so a full 0-to-1 ramp at
        // 0.025 takes 40 ticks.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no local player the overlay is cleared so it cannot carry over into the next world.
        if (mc.f_91074_ == null) {
            mode = 0;
            alpha = 0f;
            return;
        }
        if (mode == 1) {
            alpha = Math.min(1f, alpha + 0.025f);
            // ticks starts at 0, so the switch to mode 2 happens on tick 401; fading back from
            // full black then takes 40 more ticks.
            if (++ticks > 400) mode = 2; // hold 20s, begin returning
        } else if (mode == 2) {
            alpha = Math.max(0f, alpha - 0.025f);
            if (alpha == 0f) mode = 0;
        } else if (mode == 4) {
            // Mode 4 holds for 100 ticks, then fades exactly like mode 2 and reaches zero 40 ticks
            // later.
            if (++ticks > 100) {
                alpha = Math.max(0f, alpha - 0.025f);
                if (alpha == 0f) mode = 0;
            }
        } else if (mode == 3) {
            ticks++;
            // Trace: black through tick 8, then down 0.0625 a tick to 0.25 at tick 20, up 0.13 a
            // tick to 0.9 at tick 25, then down 0.03 a tick to zero at tick 55; tick 56 ends the
            // mode.
            if (ticks <= 8) alpha = 1f;
            else if (ticks <= 20) alpha = Math.max(0.25f, 1f - (ticks - 8) * 0.0625f);
            else if (ticks <= 25) alpha = Math.min(0.9f, 0.25f + (ticks - 20) * 0.13f);
            else alpha = Math.max(0f, 0.9f - (ticks - 25) * 0.03f);
            if (ticks > 55) {
                alpha = 0f;
                mode = 0;
            }
        }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post e) {
        if (alpha <= 0f) return;
        GuiGraphics g = e.getGuiGraphics();
        // The alpha is truncated, so 0.5 becomes 127. Shifted into the top byte with zero RGB, it
        // gives a translucent black fill over the whole GUI.
        int a = Math.min(255, (int) (alpha * 255f));
        g.m_280509_(0, 0, g.m_280182_(), g.m_280206_(), a << 24);
    }

    /**
     * Inside the dream dimension the fog is pulled in close as a sphere,
     * ending at most 34 blocks away.
     */
    @SubscribeEvent
    public static void fog(ViewportEvent.RenderFog e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_().equals(DreamLiminal.KEY) && e.getType() == FogType.NONE) {
            // Only plain air fog is changed, so water and lava fog behave normally. Canceling the
            // event makes the game use the new values, and min keeps a nearer far plane if one is
            // already set.
            e.setNearPlaneDistance(9f);
            e.setFarPlaneDistance(Math.min(e.getFarPlaneDistance(), 34f));
            e.setFogShape(FogShape.SPHERE);
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void fogColor(ViewportEvent.ComputeFogColor e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_().equals(DreamLiminal.KEY)) {
            // The fog colour is overridden in the dream for every fog type, not only the air fog
            // handled above.
            e.setRed(0.055f);
            e.setGreen(0.060f);
            e.setBlue(0.070f);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
        // Clears the overlay just like the no-player case in tick, so it cannot carry over after
        // leaving a server.
        mode = 0;
        alpha = 0f;
    }
}
