/*
 * Holds a single story effect at a time for the client, driven by `StoryPulsePacket`. `accept`
 * records its kind, center, start time and duration, and for kinds 1 and 3 precomputes 27 points
 * (3 branches of 9). The client tick clears the effect when the level changes or its duration has
 * passed. Fog tinting and the ribbon drawing after translucent blocks both scale with `strength`,
 * which fades through `StorySceneMath.envelope`.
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
import dev.zenlalor.uprising.network.StoryPulsePacket;
import dev.zenlalor.uprising.presentation.StorySceneMath;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class StoryAtmosphere {
    private static ClientLevel world;
    private static long birth;
    /**
     * -1 means no effect is active.
     */
    private static int kind = -1;
    private static int duration;
    private static Vec3 center;
    /**
     * Holds 27 points for kinds 1 and 3 and is empty otherwise, and `render` draws only when the
     * length is 27.
     */
    private static Vec3[] points = new Vec3[0];

    public static void reset() {
        world = null;
        kind = -1;
        points = new Vec3[0];
    }

    public static void accept(StoryPulsePacket p) {
        Minecraft mc = Minecraft.m_91087_();
        // Packets with no level or player, an invalid payload, or a different dimension id are
        // ignored.
        if (!p.valid() || mc.f_91073_ == null || mc.f_91074_ == null
                || !p.dimension().equals(
                mc.f_91073_.m_46472_().m_135782_().toString())) {
            return;
        }
        // Kind -1 clears any effect instead of starting one.
        if (p.kind() == -1) {
            reset();
            return;
        }
        Vec3 at = new Vec3(p.x(), p.y(), p.z());
        // Pulses more than 96 blocks away (squared comparison) are ignored. A nearer pulse
        // replaces the current effect.
        if (at.m_82557_(mc.f_91074_.m_20182_()) > 96 * 96) {
            return;
        }
        world = mc.f_91073_;
        birth = world.m_46467_();
        kind = p.kind();
        duration = p.duration();
        center = at;
        if (kind == 1) {
            // three ground-hugging branches radiating from the center
            points = new Vec3[27];
            for (int branch = 0; branch < 3; branch++) {
                for (int i = 0; i < 9; i++) {
                    // Branches are 120 degrees apart with noise-scaled angle jitter. Points are
                    // 1.3 blocks apart along each branch, from 0 to 10.4.
                    double angle = branch * Math.PI * 2 / 3
                            + StorySceneMath.noise(p.seed(), branch) * 0.20;
                    double t = i * 1.30;
                    double x = at.f_82479_ + Math.cos(angle) * t
                            + StorySceneMath.noise(p.seed(),
                            branch * 20 + i) * 0.50;
                    double z = at.f_82481_ + Math.sin(angle) * t
                            + StorySceneMath.noise(p.seed(),
                            branch * 20 + i + 300) * 0.50;
                    BlockPos probe = BlockPos.m_274561_(x, at.f_82480_, z);
                    double y = at.f_82480_;
                    // When the probe passes `m_46805_`, the heightmap value is used, otherwise the
                    // center height is kept.
                    if (world.m_46805_(probe)) {
                        y = world.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                                probe.m_123341_(), probe.m_123343_());
                    }
                    // Height is clamped to between 12 below and 8 above the center, then lifted
                    // 0.05. With a center at 64 and ground at 80, this gives 72.05.
                    points[branch * 9 + i] = new Vec3(x,
                            Math.max(at.f_82480_ - 12, Math.min(at.f_82480_ + 8, y)) + 0.05, z);
                }
            }
        } else if (kind == 3) {
            // three strands descending from above and converging on the center
            points = new Vec3[27];
            for (int branch = 0; branch < 3; branch++) {
                for (int i = 0; i < 9; i++) {
                    double t = i / 8.0;
                    // Height falls from 36 above the center at i=0 to 0 at i=8, and the noise
                    // offset shrinks to zero. The fixed x offset `branch * 1.10` remains, so the
                    // strands end at x offsets 0, 1.1 and 2.2.
                    points[branch * 9 + i] = at.m_82520_(
                            StorySceneMath.noise(p.seed(),
                                    i + branch * 31) * (1 - t) * 2.30
                                    + branch * 1.10,
                            36.0 * (1 - t),
                            StorySceneMath.noise(p.seed(),
                                    i + branch * 43 + 200) * (1 - t) * 2.30);
                }
            }
        } else {
            // Other kinds keep fog tinting but draw no ribbons.
            points = new Vec3[0];
        }
    }

    private static float strength(float partial) {
        Minecraft mc = Minecraft.m_91087_();
        // Strength is zero when there is no level, the level has changed, no effect is active, or
        // overlays are disabled. Otherwise the envelope over elapsed ticks is multiplied by a
        // client option value.
        return mc.f_91073_ == null || world != mc.f_91073_ || kind < 0
                || !ComfortConfig.OVERLAYS.get() ? 0 :
                StorySceneMath.envelope(world.m_46467_()
                        + partial - birth, duration)
                * ((Double) mc.f_91066_.m_231924_().m_231551_()).floatValue();
    }

    @SubscribeEvent
    public static void logout(
            ClientPlayerNetworkEvent.LoggingOut e) {
        reset();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase == TickEvent.Phase.END) {
            Minecraft mc = Minecraft.m_91087_();
            // Runs only in the END phase, and clears the effect once it belongs to another level
            // or has outlived its duration.
            if (world != null && (world != mc.f_91073_
                    || world.m_46467_() - birth > duration)) {
                reset();
            }
        }
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.ComputeFogColor e) {
        float strength = strength((float) e.getPartialTick());
        if (strength <= 0) {
            return;
        }
        // The fog colour is blended linearly toward a target. Kind 2 blends twice as strongly. At
        // strength 1 for kind 1, red becomes `red * 0.88 + 0.30 * 0.12`.
        float blend = strength * (kind == 2 ? 0.24f : 0.12f);
        float r = kind == 1 ? 0.30f : 0.10f;
        float g = kind == 1 ? 0.025f : 0.09f;
        float b = kind == 1 ? 0.04f : 0.15f;
        e.setRed(e.getRed() * (1 - blend) + r * blend);
        e.setGreen(e.getGreen() * (1 - blend) + g * blend);
        e.setBlue(e.getBlue() * (1 - blend) + b * blend);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage
                .AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        float fade = strength(e.getPartialTick());
        if (fade <= 0 || points.length != 27) {
            return;
        }
        PoseStack pose = e.getPoseStack();
        Vec3 camera = e.getCamera()
                .m_90583_();
        // The current shader is saved so the finally block can restore it along with blend, cull
        // and the depth mask.
        ShaderInstance shader = RenderSystem.getShader();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);
        pose.m_85836_();
        // Translating by minus the camera position lets the world-space points be passed in
        // directly.
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        try {
            BufferBuilder out = Tesselator.m_85913_()
                    .m_85915_();
            out.m_166779_(VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.f_85815_);
            // kind 1 grows one segment every six ticks
            int reveal = kind == 1
                    ? Math.max(1, Math.min(8, (int) ((world.m_46467_()
                    + e.getPartialTick() - birth) / 6f)))
                    : 8;
            for (int branch = 0; branch < 3; branch++) {
                // Segment i joins points i and i+1, so at most 8 segments use all 9 points of a
                // branch.
                for (int i = 0; i < reveal; i++) {
                    Vec3 a = points[branch * 9 + i];
                    Vec3 b = points[branch * 9 + i + 1];
                    Vec3 direction = b.m_82546_(a);
                    // Kind 1 uses the horizontal perpendicular so the ribbon lies flat on the
                    // ground. Other kinds use the cross product with the view vector so the ribbon
                    // faces the camera.
                    Vec3 width = kind == 1
                            ? new Vec3(-direction.f_82481_, 0, direction.f_82479_)
                            : direction.m_82537_(camera.m_82546_(a));
                    // A degenerate direction falls back to the x axis before normalizing.
                    if (width.m_82556_() < 1.0E-4) {
                        width = new Vec3(1, 0, 0);
                    }
                    // These are half-widths, so ribbons are 0.09 wide for kind 1 and 0.17 wide
                    // otherwise.
                    width = width.m_82541_().m_82490_(
                            kind == 1 ? 0.045 : 0.085);
                    float alpha = fade * (kind == 1 ? 0.65f : 0.42f);
                    vertex(out, pose, a.m_82546_(width), alpha);
                    vertex(out, pose, a.m_82549_(width), alpha);
                    vertex(out, pose, b.m_82549_(width), alpha);
                    vertex(out, pose, b.m_82546_(width), alpha);
                }
            }
            BufferUploader.m_231202_(out.m_231175_());
        } finally {
            pose.m_85849_();
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            if (shader != null) {
                RenderSystem.setShader(() -> shader);
            }
        }
    }

    private static void vertex(BufferBuilder out, PoseStack pose,
                               Vec3 p, float alpha) {
        // Each vertex is transformed by the current pose matrix, coloured reddish for kind 1 and
        // pale blue otherwise.
        out.m_252986_(pose.m_85850_().m_252922_(),
                        (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(kind == 1 ? 0.95f : 0.55f,
                        kind == 1 ? 0.035f : 0.64f,
                        kind == 1 ? 0.05f : 0.92f, alpha)
                .m_5752_();
    }
}
