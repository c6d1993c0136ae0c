/*
 * Keeps two fade levels, notice and chase, in static fields. The client tick moves these levels
 * toward targets derived from the stage of a paint entity tied to the local player, and the GUI
 * overlay and fog handlers only read them. Drawing is scaled by a config strength, and both render
 * handlers return early while their levels are zero.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.PaintBrokenEntity;
import dev.zenlalor.uprising.content.RiftClientConfig;
import dev.zenlalor.uprising.presentation.PaintRig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Screen overlays for the player who owns a nearby {@link PaintBrokenEntity}.
 * Both fade in and out smoothly:
 *  - notice (stages 1 and 5, weaker during the chase): a vignette that settles
 *    from slightly zoomed to full screen,
 *  - chase (chase stages, fading out over stage 4): a base texture plus
 *    brushstroke threads, optionally shimmering between two thread layers,
 *    and a darkened fog colour.
 */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class PaintAtmosphere {
    private static final ResourceLocation BASE =
            Uprising.id("textures/gui/paint_chase.png");
    private static final ResourceLocation THREADS_A =
            Uprising.id("textures/gui/paint_chase_threads_a.png");
    private static final ResourceLocation THREADS_B =
            Uprising.id("textures/gui/paint_chase_threads_b.png");
    private static final ResourceLocation NOTICE =
            Uprising.id("textures/gui/paint_notice.png");

    private static float notice;
    private static float chase;

    private static PaintBrokenEntity owned() {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing counts as owned without a player and a level, or when either player-state check
        // is true. In that case the stage becomes -1 and both levels fade to zero.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91074_.m_5833_() || mc.f_91074_.m_7500_()) return null;
        for (PaintBrokenEntity entity : mc.f_91073_.m_45976_(PaintBrokenEntity.class,
                mc.f_91074_.m_20191_().m_82400_(96.0))) {
            if (entity.belongs(mc.f_91074_.m_20148_())) return entity;
        }
        return null;
    }

    /** True while the owned entity is in a chase stage. */
    public static boolean active() {
        PaintBrokenEntity entity = owned();
        return entity != null && PaintBrokenEntity.chaseStage(entity.stage());
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per tick at END, so the fade rates are per tick, not per frame.
        if (event.phase != TickEvent.Phase.END) return;
        PaintBrokenEntity entity = owned();
        int stage = entity == null ? -1 : entity.stage();
        float noticeTarget = stage == 1 || stage == 5 ? 1.0F
                : (PaintBrokenEntity.chaseStage(stage) ? 0.55F : 0.0F);
        float chaseTarget = PaintBrokenEntity.chaseStage(stage) ? 1.0F :
                (stage == 4 ? Math.max(0.0F, 1.0F - entity.stageAge() / 30.0F) : 0.0F);
        // Exponential approach that rises faster than it falls. Going from 0 toward 1, notice is
        // 0.07 after one tick and about 0.52 after ten.
        notice += (noticeTarget - notice) * (noticeTarget > notice ? 0.07F : 0.05F);
        chase += (chaseTarget - chase) * (chaseTarget > chase ? 0.06F : 0.04F);
        // Snaps tiny levels to exactly 0, since the approach never reaches it and the render
        // handlers skip their work only at 0 or below.
        if (notice < 0.002F) notice = 0;
        if (chase < 0.002F) chase = 0;
    }

    @SubscribeEvent
    public static void overlay(RenderGuiEvent.Post event) {
        if (notice <= 0 && chase <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // The config strength times a game option value. Zero from either one hides both overlays.
        float strength = RiftClientConfig.PAINT_OVERLAY.get().floatValue()
                * mc.f_91066_.m_231924_().m_231551_().floatValue();
        if (strength <= 0) return;
        GuiGraphics g = event.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();
        float time = mc.f_91073_.m_46467_() + event.getPartialTick();
        boolean shimmer = RiftClientConfig.PAINT_MOTION.get() == RiftClientConfig.OverlayMotion.SHIMMER;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();

        if (notice > 0) {
            float eased = PaintRig.ease(notice);
            // The notice texture is drawn larger than the screen by inset on every side, and inset
            // shrinks to 0 as eased reaches 1. On a 480-pixel-high screen, eased 0 gives 48
            // pixels.
            int inset = (int) ((1.0F - eased) * Math.min(w, h) * 0.10F);
            // The notice alpha is strength * 1.25 capped at 1, so it reaches full opacity before
            // full strength.
            RenderSystem.setShaderColor(1, 1, 1, Math.min(1.0F, strength * 1.25F) * eased);
            g.m_280411_(NOTICE, -inset, -inset, w + 2 * inset, h + 2 * inset, 0, 0, 1920, 1080, 1920, 1080);
        }
        if (chase > 0) {
            float eased = PaintRig.ease(chase) * strength;
            RenderSystem.setShaderColor(1, 1, 1, eased);
            g.m_280411_(BASE, 0, 0, w, h, 0, 0, 1920, 1080, 1920, 1080);
            // With shimmer on, the two thread layers cross-fade with alphas that sum to eased, and
            // they drift up to 6 pixels in opposite directions. Otherwise layer A is drawn alone
            // at full eased alpha.
            float mixA = shimmer ? 0.5F + 0.5F * (float) Math.sin(time * 0.035F) : 1.0F;
            int drift = shimmer ? (int) Math.round(Math.sin(time * 0.011F) * 6) : 0;
            RenderSystem.setShaderColor(1, 1, 1, eased * mixA);
            g.m_280411_(THREADS_A, drift, 0, w, h, 0, 0, 1920, 1080, 1920, 1080);
            if (shimmer) {
                RenderSystem.setShaderColor(1, 1, 1, eased * (1.0F - mixA));
                g.m_280411_(THREADS_B, -drift, 0, w, h, 0, 0, 1920, 1080, 1920, 1080);
            }
        }
        // Shader colour, depth test and blend are global render state, so they are restored for
        // whatever GUI drawing comes next.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /** Darkens the fog colour while the chase overlay is visible, blue a little less. */
    @SubscribeEvent
    public static void fog(ViewportEvent.ComputeFogColor event) {
        if (chase <= 0) return;
        // Uses the config value and chase but not the game option. With both at 1, red and green
        // are scaled by 0.75 and blue by 0.825.
        float strength = RiftClientConfig.PAINT_OVERLAY.get().floatValue() * 0.25F * chase;
        event.setRed(event.getRed() * (1 - strength));
        event.setGreen(event.getGreen() * (1 - strength));
        event.setBlue(event.getBlue() * (1 - strength * 0.7F));
    }
}
