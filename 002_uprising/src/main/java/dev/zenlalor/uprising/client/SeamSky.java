package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.zenlalor.uprising.content.Content;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the seam across the sky of dimensions whose type allows it. The shown
 * level eases toward the level set from elsewhere and resets on world change.
 */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class SeamSky {
    /**
     * Level in [0, 1] that shown eases toward; only set() and the world-change reset in tick()
     * assign it.
     */
    private static float target;
    private static float shown;
    /**
     * Held only to compare by identity, so any new f_91073_ reference, including null, counts as a
     * change.
     */
    private static Object world;
    /** Ticks the local player has held their crosshair on the patch block; negative while cooling down. */
    private static int stare;
    private static BlockPos stared;

    /** Sets the level the shown sky eases toward, clamped to [0, 1]. */
    public static void set(float level) {
        SeamSky.target = Math.max(0, Math.min(1, level));
    }

    /** Sets the level and shows it immediately, without easing. */
    public static void force(float level) {
        set(level);
        SeamSky.shown = SeamSky.target;
    }

    public static float shown() {
        return SeamSky.shown;
    }

    /**
     * True during the short window after the player has held the crosshair on
     * this patch block for 60 ticks.
     */
    public static boolean aligned(BlockPos pos) {
        // The window covers stare values 60 to 65, six ticks, because tick() turns 66 into the
        // cooldown.
        return SeamSky.stare >= 60 && SeamSky.stare < 66 && pos.equals(SeamSky.stared);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase, so the easing and the stare count step once per tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ != SeamSky.world) { // dimension change / relog: snap, never ease
            SeamSky.world = mc.f_91073_;
            SeamSky.target = 0;
            SeamSky.shown = 0;
            SeamSky.stare = 0;
        }
        if (mc.f_91073_ == null) return;
        // Closes 2% of the remaining gap per tick. From 0 toward 1, shown is about 0.33 after 20
        // ticks.
        SeamSky.shown += (SeamSky.target - SeamSky.shown) * 0.02f;
        // Without this snap shown only approaches target and never reaches it. A full 0-to-1 gap
        // snaps after about 340 ticks.
        if (Math.abs(SeamSky.target - SeamSky.shown) < 1.0e-3f) SeamSky.shown = SeamSky.target;

        // Holding the crosshair on one patch block for 60 ticks opens a short
        // alignment window, followed by a 40-tick cooldown.
        if (mc.f_91077_ instanceof BlockHitResult hit && mc.f_91073_.m_8055_(hit.m_82425_()).m_60713_(Content.PATCH_BLOCK.get())) {
            // Moving to another patch block restarts the count, even during a cooldown.
            if (!hit.m_82425_().equals(SeamSky.stared)) {
                SeamSky.stared = hit.m_82425_();
                SeamSky.stare = 0;
            }
            // Ticks 1 to 65 count up and 66 starts a 40-tick cooldown. The cooldown also runs down
            // while the player keeps staring, and the count then goes on from 0 toward the next
            // window.
            if (++SeamSky.stare >= 66) SeamSky.stare = -40; // cooldown before the next window
        } else if (SeamSky.stare > 0) {
            // Looking away before the window resets all progress.
            SeamSky.stare = 0;
        } else if (SeamSky.stare < 0) {
            // The cooldown keeps running down while the player looks elsewhere.
            SeamSky.stare++;
        }
    }

    // ── Orientation, set by frame(seed) on each build ──
    /** Direction to the seam's centre. */
    private static Vector3f normal;
    /** Direction along the seam's length. */
    private static Vector3f tangent;
    /** Direction across the seam. */
    private static Vector3f bitangent;

    @SubscribeEvent
    public static void draw(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        // build() would give an alpha of about 3 at 0.005, so smaller levels are skipped.
        if (SeamSky.shown < 0.005f) return; // nothing visible to draw
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Only drawn in dimensions whose type allows it.
        if (!mc.f_91073_.m_6042_().f_223549_() || !mc.f_91073_.m_6042_().f_63858_()) return;

        // Vertices sit on a sphere of radius 100 around the pose origin with no camera
        // translation, so the seam stays fixed relative to the viewer.
        Matrix4f mat = event.getPoseStack().m_85850_().m_252922_();
        ShaderInstance prevShader = RenderSystem.getShader();
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth writes are off so the translucent layers don't occlude each other or later
        // geometry.
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);
        // The finally block restores render state even if building the buffer throws.
        try {
            var buf = Tesselator.m_85913_().m_85915_();
            buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            SeamSky.build(buf, mat, SeamSky.shown,
                    (mc.f_91073_.m_46467_() + event.getPartialTick()) / 20f,
                    mc.f_91074_.m_20148_().getLeastSignificantBits());
            BufferUploader.m_231202_(buf.m_231175_());
        } finally {
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            if (prevShader != null) RenderSystem.setShader(() -> prevShader);
        }
    }

    /**
     * Derives the seam's orientation from the seed: the azimuth comes from the
     * seed, the elevation is fixed at 52° and the basis is tilted by 24°.
     */
    private static void frame(long seed) {
        // floorMod keeps the azimuth in 0 to 359 whole degrees, even for negative seeds.
        double az = Math.floorMod(seed, 360) * Math.PI / 180.0; // azimuth from the seed
        double el = Math.toRadians(52), tilt = Math.toRadians(24);
        // This is a unit vector 52° above the horizon: cos²el·(sin²az + cos²az) + sin²el = 1.
        normal = new Vector3f((float) (Math.cos(el) * Math.sin(az)), (float) Math.sin(el),
                (float) (Math.cos(el) * Math.cos(az)));
        // Horizontal and perpendicular to normal (their dot product is zero), so the basis is
        // orthonormal.
        Vector3f t = new Vector3f((float) Math.cos(az), 0f, (float) -Math.sin(az));
        Vector3f b = new Vector3f(normal).cross(t).normalize();
        if (b.y < 0) b.negate();
        // Rotate the basis by `tilt` within its own plane.
        tangent = new Vector3f(t).mul((float) Math.cos(tilt)).add(new Vector3f(b).mul((float) Math.sin(tilt)));
        bitangent = new Vector3f(b).mul((float) Math.cos(tilt)).sub(new Vector3f(t).mul((float) Math.sin(tilt)));
    }

    /**
     * The three weights sum to 1, so the offset never exceeds half × 0.025, for example 0.01625 at
     * half = 0.65.
     */
    static float centre(float u, float half) { // smooth macro-waviness, not per-strip noise
        return half * 0.025f * (float) (Math.sin(u / half * 7f + 1.3) * 0.6 + Math.sin(u / half * 17f) * 0.3 + Math.sin(u / half * 41f + 0.7) * 0.1);
    }

    /**
     * Zero for |u| ≥ half. At u = 0, sin(0) = 0, so the result is 0.72 × halfW. Elsewhere the
     * factor ranges from 0.72 to 1.0.
     */
    static float width(float u, float half, float halfW) { // widest at the middle, zero at the ends
        float n = u / half, edge = 1f - n * n;
        if (edge <= 0) return 0;
        return halfW * (float) Math.pow(edge, 0.8) * (0.72f + 0.28f * (float) Math.abs(Math.sin(u / half * 13f)));
    }

    private static void v(BufferBuilder buf, Matrix4f mat, float u, float w, int r, int g, int b, int a) {
        // Offsets are added to normal and then projected onto the sphere, so small u and w act
        // roughly as angles in radians.
        Vector3f p = new Vector3f(normal).add(new Vector3f(tangent).mul(u))
                .add(new Vector3f(bitangent).mul(w)).normalize().mul(100f);
        buf.m_252986_(mat, p.x, p.y, p.z).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * With culling disabled the winding doesn't matter, only the four-corner order.
     */
    private static void quad(BufferBuilder buf, Matrix4f mat, float u0, float w0, float u1, float w1, int r, int g, int b, int a) {
        v(buf, mat, u0, w0, r, g, b, a);
        v(buf, mat, u0, w1, r, g, b, a);
        v(buf, mat, u1, w1, r, g, b, a);
        v(buf, mat, u1, w0, r, g, b, a);
    }

    /**
     * Writes the seam's quads in position-colour format for the given level,
     * time in seconds and seed.
     */
    static void build(BufferBuilder buf, Matrix4f mat, float lvl, float time, long seed) {
        SeamSky.frame(seed);
        // At lvl = 0 half is 0.10. At lvl = 1 it is 0.65 and halfW is 0.088.
        float half = 0.10f + 0.55f * lvl; // half length along the seam
        float halfW = 0.003f + 0.085f * (float) Math.pow(lvl, 1.3);
        float glow = 0.004f + 0.006f * lvl; // width of the glow beyond each edge
        // Alpha reaches 255 once lvl ≥ 1/3. At lvl = 0.1 it is 76.
        int major = (int) (255f * Math.min(1f, lvl * 3.0f));
        final int N = 64;
        // 1. Dark body in strips, with a pale glow fading out beyond each edge.
        for (int i = 0; i < N; i++) {
            float u0 = -half + 2 * half * i / N, u1 = -half + 2 * half * (i + 1) / N;
            float c0 = centre(u0, half), c1 = centre(u1, half), w0 = width(u0, half, halfW), w1 = width(u1, half, halfW);
            // The buffer is in QUADS mode, so every section must emit vertices in groups of four.
            // Each strip emits three quads: the body and two glow bands.
            v(buf, mat, u0, c0 - w0, 5, 6, 16, major); v(buf, mat, u0, c0 + w0, 5, 6, 16, major);
            v(buf, mat, u1, c1 + w1, 5, 6, 16, major); v(buf, mat, u1, c1 - w1, 5, 6, 16, major);
            for (int side = -1; side <= 1; side += 2) {
                v(buf, mat, u0, c0 + side * w0, 222, 212, 192, (int) (major * 0.6f));
                v(buf, mat, u0, c0 + side * (w0 + glow), 222, 212, 192, 0);
                v(buf, mat, u1, c1 + side * (w1 + glow), 222, 212, 192, 0);
                v(buf, mat, u1, c1 + side * w1, 222, 212, 192, (int) (major * 0.6f));
            }
        }

        // 2. Twinkling specks scattered over the body.
        Random rng = new Random(seed ^ 0x5ea4L);
        for (int i = 0; i < 46; i++) {
            float u = (rng.nextFloat() * 2 - 1) * half * 0.85f;
            float w = width(u, half, halfW);
            float s = 0.0016f + rng.nextFloat() * 0.0012f; // speck half-size
            // Every iteration draws exactly three floats, so skipping one speck doesn't shift the
            // positions of the later ones.
            if (w < 0.007f) { rng.nextFloat(); continue; } // too narrow here; keep the random sequence in step
            float c = centre(u, half) + (rng.nextFloat() * 2 - 1) * w * 0.7f;
            // Alpha swings between 0.45 and 1.0 of major. The rate varies per speck from 0.6 to
            // 1.8 rad/s.
            int a = (int) (major * (0.45f + 0.55f * Math.abs(Math.sin(time * (0.6f + i % 5 * 0.3f) + i))));
            quad(buf, mat, u - s, c - s, u + s, c + s, 235, 235, 255, a);
        }

        // 3. Past half level: a dark silhouette at the middle with a
        //    flickering warm window.
        float humpW = width(0f, half, halfW) * 0.95f;
        if (lvl > 0.5f && humpW > 0.012f) {
            // Fades in as lvl goes from 0.5 to 0.75.
            int hu = (int) (major * Math.min(1f, (lvl - 0.5f) * 4f));
            float c = centre(0f, half);
            quad(buf, mat, -0.45f * humpW, c + 0.05f * humpW, 0.45f * humpW, c + 0.72f * humpW, 34, 31, 50, hu);
            v(buf, mat, -0.58f * humpW, c + 0.05f * humpW, 34, 31, 50, hu);
            v(buf, mat, 0.58f * humpW, c + 0.05f * humpW, 34, 31, 50, hu);
            // The repeated apex turns this quad into a triangle while keeping groups of four.
            v(buf, mat, 0f, c - 0.52f * humpW, 34, 31, 50, hu);
            v(buf, mat, 0f, c - 0.52f * humpW, 34, 31, 50, hu);
            // The product of sines lies in [-1, 1], so alpha stays between 0.5 and 1.0 of hu.
            int wa = (int) (hu * (0.75 + 0.25 * Math.sin(time * 3.1f) * Math.sin(time * 1.7f))); // gentle flicker
            quad(buf, mat, -0.20f * humpW, c + 0.32f * humpW, 0.06f * humpW, c + 0.58f * humpW, 255, 196, 104, wa);
            quad(buf, mat, 0.14f * humpW, c + 0.62f * humpW, 0.30f * humpW, c + 0.68f * humpW, 34, 31, 50, hu);
        }

        // 4. Stitches along the seam; the seed and level decide each one's shape.
        final int slots = 11;
        // Slots 1 to 10 only; the ends, where the width is zero, are skipped.
        for (int k = 1; k < slots; k++) {
            float u = -half + 2 * half * k / slots, c = centre(u, half), w = width(u, half, halfW);
            float tick0 = w + 0.012f, thick = 0.0032f;
            if (w <= 0) continue; // no body here
            // + binds tighter than &, so this is (k·7919 + seed) mod 1024. Roll is fixed per seed
            // and slot, so as lvl rises a torn stitch stays torn.
            double roll = (k * 7919L + seed & 1023) / 1023.0;
            if (roll < lvl * 0.75) { // torn: a short stub on one side
                quad(buf, mat, u - thick, c + w, u + thick + 0.003f, c + tick0, 46, 26, 26, major);
            } else { // intact: a slanted stitch across the body
                v(buf, mat, u - thick, c - tick0, 46, 26, 26, major);
                v(buf, mat, u - thick + 0.007f, c + tick0, 46, 26, 26, major);
                v(buf, mat, u + thick + 0.007f, c + tick0, 46, 26, 26, major);
                v(buf, mat, u + thick, c - tick0, 46, 26, 26, major);
            }
        }
    }
}
