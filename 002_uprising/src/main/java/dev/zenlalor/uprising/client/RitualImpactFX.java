/*
 * Turns rift impact sound packets into expanding orange rings drawn on the ground. accept() queues
 * a wave for a matching packet, and render() ages the waves out after 28 ticks and draws the rest
 * as a batch of quads after translucent blocks. Both methods compare the tracked level with the
 * current one and drop every wave when it changes, so rings never carry over between worlds.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.zenlalor.uprising.content.ComfortConfig;
import dev.zenlalor.uprising.network.SpatialSoundPacket;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class RitualImpactFX {
    /**
     * Holds at most 6 waves, ordered oldest first.
     */
    private static final Deque<Wave> waves = new ArrayDeque<>();
    private static ClientLevel world;

    private record Wave(Vec3 at, long birth, float radius) {}

    public static void reset() { waves.clear(); world = null; }

    public static void accept(SpatialSoundPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // A different level empties the queue before the new wave is added.
        if (world != mc.f_91073_) { waves.clear(); world = mc.f_91073_; }
        if (!p.name().startsWith("rift_impact_") && !p.name().equals("rift_tentacle_break")) return;
        // When full, the oldest wave is dropped to make room.
        if (waves.size() >= 6) waves.removeFirst();
        waves.addLast(new Wave(new Vec3(p.x(), p.y(), p.z()), mc.f_91073_.m_46467_(),
                p.name().equals("rift_impact_0") ? 18 : 12));
    }

    @SubscribeEvent public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || world != mc.f_91073_) { reset(); return; }
        double now = mc.f_91073_.m_46467_() + e.getPartialTick();
        // Expired waves are pruned before the overlay setting is checked, so the queue still
        // drains while overlays are off.
        waves.removeIf(w -> now - w.birth > 28);
        if (waves.isEmpty() || !ComfortConfig.OVERLAYS.get()) return;
        PoseStack poseStack = e.getPoseStack();
        Vec3 camera = e.getCamera().m_90583_();
        ShaderInstance previous = RenderSystem.getShader();
        // Culling is off so the flat rings show from either side, and depth writes are off so they
        // do not hide translucent geometry behind them.
        RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.disableCull();
        RenderSystem.depthMask(false); RenderSystem.setShader(GameRenderer::m_172811_);
        // Subtracting the camera position lets the vertices below be given in world coordinates.
        poseStack.m_85836_(); poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        try {
            BufferBuilder out = Tesselator.m_85913_().m_85915_();
            out.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (Wave wave : waves) {
                double t = Math.max(0, Math.min(1, (now - wave.birth) / 28.0));
                // The radius eases out as 1 - (1 - t)^2 and alpha fades as (1 - t)^2; at t = 0.5 a
                // wave of radius 12 spans 9 blocks at alpha 0.075.
                double radius = wave.radius * (1 - Math.pow(1 - t, 2));
                float alpha = (float) (0.3 * Math.pow(1 - t, 2));
                for (int i = 0; i < 64; i++) {
                    double a = i * Math.PI * 2.0 / 64, b = (i + 1) * Math.PI * 2.0 / 64;
                    // Each segment is a 0.9 block band: the inner edge carries the alpha and the
                    // outer edge carries 0, so the ring fades outward over 64 segments.
                    vertex(out, poseStack, wave, radius - 0.45, a, alpha); vertex(out, poseStack, wave, radius + 0.45, a, 0);
                    vertex(out, poseStack, wave, radius + 0.45, b, 0); vertex(out, poseStack, wave, radius - 0.45, b, alpha);
                }
            }
            BufferUploader.m_231202_(out.m_231175_());
        } finally {
            // The finally block pops the pose and restores render state even if building the
            // buffer throws.
            poseStack.m_85849_(); RenderSystem.depthMask(true); RenderSystem.enableCull(); RenderSystem.disableBlend();
            if (previous != null) RenderSystem.setShader(() -> previous);
        }
    }

    private static void vertex(BufferBuilder out, PoseStack poseStack, Wave wave, double radius, double angle, float alpha) {
        // The radius is floored at 0.1 because the inner edge starts at -0.45 when t is 0.
        double x = wave.at.f_82479_ + Math.cos(angle) * Math.max(0.1, radius), z = wave.at.f_82481_ + Math.sin(angle) * Math.max(0.1, radius), y = wave.at.f_82480_ + 0.16;
        ClientLevel level = Minecraft.m_91087_().f_91073_; BlockPos at = BlockPos.m_274561_(x, y, z);
        // When the level check on this position passes, y follows the MOTION_BLOCKING height,
        // clamped to between 16 below and 8 above the impact, plus a 0.16 lift against z-fighting.
        if (level.m_46805_(at)) {
            double ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, at.m_123341_(), at.m_123343_());
            y = Math.max(wave.at.f_82480_ - 16, Math.min(wave.at.f_82480_ + 8, ground)) + 0.16;
        }
        out.m_252986_(poseStack.m_85850_().m_252922_(), (float) x, (float) y, (float) z).m_85950_(0.95f, 0.075f, 0.025f, alpha).m_5752_();
    }
}
