/*
 * Computes a red-sky strength each client tick and draws it as a translucent dome after the sky.
 * The tick takes the largest RitualAtmosphere.target over bosses within 180 and eases toward it
 * with RitualAtmosphere.follow. RitualCinematic reads strength() to redden the fog, so the fog
 * tint and the dome change together.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.presentation.RitualAtmosphere;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Draws a red sky dome around the camera while a ritual boss is nearby. */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class RitualRedSky {
    private static float strength;
    private static ClientLevel world;

    public static float strength() { return strength; }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Strength restarts at 0 whenever the level changes or the player is missing, so a dome
        // never carries into a new world.
        if (mc.f_91073_ == null || mc.f_91074_ == null || world != mc.f_91073_) { strength = 0; world = mc.f_91073_; }
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        float target = 0;
        for (RitualBossEntity b : mc.f_91073_.m_45976_(RitualBossEntity.class,
                mc.f_91074_.m_20191_().m_82400_(180))) {
            target = Math.max(target, RitualAtmosphere.target(b.stage(), b.clock()));
        }
        strength = RitualAtmosphere.follow(strength, target);
    }

    @SubscribeEvent public static void draw(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY || strength < 0.002) return;
        Minecraft mc = Minecraft.m_91087_();
        // Drawing also needs the dimension type's f_223549_ flag to be set.
        if (mc.f_91073_ == null || !mc.f_91073_.m_6042_().f_223549_()) return;
        Matrix4f matrix = e.getPoseStack().m_85850_().m_252922_();
        ShaderInstance previous = RenderSystem.getShader();
        // Culling is off because the dome is seen from inside; depth writes are off so the terrain
        // still draws over it.
        RenderSystem.disableCull(); RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(false); RenderSystem.setShader(GameRenderer::m_172811_);
        try {
            BufferBuilder out = Tesselator.m_85913_().m_85915_();
            // Elevation starts 0.16 radians below the horizon and ends at the zenith, split into
            // 12 rings of about 0.144 radians.
            double minimumElevation = -0.16;
            double maximumElevation = Math.PI / 2;
            out.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            int rings = 12, sides = 64;
            for (int ring = 0; ring < rings; ring++) {
                for (int side = 0; side < sides; side++) {
                    float a = (float) (minimumElevation + (maximumElevation - minimumElevation) * ring / rings);
                    float b = (float) (minimumElevation + (maximumElevation - minimumElevation) * (ring + 1) / rings);
                    double u = side * Math.PI * 2.0 / sides;
                    double v = (side + 1) * Math.PI * 2.0 / sides;
                    vertex(out, matrix, a, u); vertex(out, matrix, b, u);
                    vertex(out, matrix, b, v); vertex(out, matrix, a, v);
                }
            }
            BufferUploader.m_231202_(out.m_231175_());
        } finally {
            RenderSystem.depthMask(true); RenderSystem.disableBlend(); RenderSystem.enableCull();
            if (previous != null) RenderSystem.setShader(() -> previous);
        }
    }

    private static void vertex(BufferBuilder out, Matrix4f pose, float elevation, double angle) {
        // The vertices are not offset by the camera position, so the 128 radius dome is built
        // around the view. Colour shifts from red 0.52 at or below the horizon to 0.32 at the
        // zenith, and alpha is strength * 0.94.
        float h = (float) Math.max(0, Math.sin(elevation));
        float radius = 128;
        float red = 0.52f - 0.2f * h, green = 0.045f - 0.022f * h, blue = 0.035f + 0.012f * h;
        out.m_252986_(pose, (float) (Math.cos(angle) * Math.cos(elevation) * radius),
                (float) (Math.sin(elevation) * radius), (float) (Math.sin(angle) * Math.cos(elevation) * radius))
                .m_85950_(red, green, blue, strength * 0.94f).m_5752_();
    }
}
