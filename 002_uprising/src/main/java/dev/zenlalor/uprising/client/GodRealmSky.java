/*
 * Gives two god realm dimensions their sky. Registered effects turn off the vanilla sky and return
 * a fixed fog colour for each dimension. On each frame's after-sky stage inside an arena, Dome
 * fades in a shell of coloured quads at radius 150 around the pose origin. build places the shards
 * using a random generator seeded by realm, so the layout stays the same from frame to frame and
 * only time moves it. chain, seams and rift then add the hanging links, the glowing arcs and,
 * after realm 0, the band. Fade progress is kept in static fields and restarts whenever the realm
 * index changes.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.god.GodArena;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Sky effects for the god realms: no vanilla sky, a fixed fog colour, and a dome drawn after the
 *  sky stage out of coloured quads: floating shards, each hanging a chain, glowing seams between
 *  neighbouring shards and, past the first realm, a rift band around the sky. */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GodRealmSky extends DimensionSpecialEffects {

    /**
     * The fog colour for this dimension, fixed at registration and returned unchanged whatever the
     * time of day.
     */
    private final float fogR, fogG, fogB;

    /** Shard colours. */
    private static final int[][] TINT = {
        {44, 84, 48},
        {178, 150, 94},
        {204, 212, 224},
        {34, 90, 144},
        {130, 32, 28},
        {76, 70, 90},
        {148, 26, 34},
        {116, 92, 62},
    };

    public GodRealmSky(float r, float g, float b) {
        // SkyType.NONE stops vanilla from drawing a sky here, so the sky is left to the dome.
        super(Float.NaN, true, SkyType.NONE, false, false);
        this.fogR = r;
        this.fogG = g;
        this.fogB = b;
    }

    @Override
    public Vec3 m_5927_(Vec3 c, float day) {
        // The incoming colour c and day are ignored, so the fog never brightens or darkens.
        return new Vec3(fogR, fogG, fogB);
    }

    @Override
    public boolean m_5781_(int x, int z) {
        // Answers false for every x, z column.
        return false;
    }

    @SubscribeEvent
    public static void register(RegisterDimensionSpecialEffectsEvent e) {
        // Each dimension gets its own instance. god_collapse has a slightly redder, brighter fog
        // than god_seam.
        e.register(Uprising.id("god_seam"), new GodRealmSky(0.058f, 0.011f, 0.016f));
        e.register(Uprising.id("god_collapse"), new GodRealmSky(0.092f, 0.015f, 0.017f));
    }

    /**
     * Has no bus argument, unlike the outer class, because the render-stage event is posted on the
     * game bus rather than the mod bus.
     */
    @Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
    public static final class Dome {

        /**
         * Starts at -1 so the first arena frame counts as a realm change and resets the fade.
         */
        private static int last = -1;
        /**
         * Fade level from 0 to 1, raised once per drawn frame rather than per tick.
         */
        private static float shown;

        @SubscribeEvent
        public static void draw(RenderLevelStageEvent e) {
            if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
            Minecraft mc = Minecraft.m_91087_();
            // Outside an arena nothing is drawn, and the fade state is left as it was.
            if (mc.f_91073_ == null || !GodArena.isArena(mc.f_91073_.m_46472_())) return;
            int realm = GodArena.realmIndex(mc.f_91073_.m_46472_());
            if (realm != last) {
                last = realm;
                // Entering a different realm restarts the fade from nothing.
                shown = 0f;
            }
            // 0.012 per frame reaches 1 after 84 frames. Shards become fully opaque sooner, since
            // build scales this by 1.8.
            shown = Math.min(1f, shown + 0.012f);

            // Vertices are never offset by the camera position, so the dome is built around this
            // pose's origin.
            Matrix4f pose = e.getPoseStack().m_85850_().m_252922_();
            // Saved so the finally block can put back whatever shader was active before.
            ShaderInstance prior = RenderSystem.getShader();
            // Culling is off so quads show from either side. The depth mask is off so the dome
            // writes no depth and the world draws over it.
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(false);
            RenderSystem.setShader(GameRenderer::m_172811_);
            try {
                BufferBuilder buf = Tesselator.m_85913_().m_85915_();
                // The format must match v(), which writes only a position and a colour for each
                // vertex.
                buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
                // World ticks plus the partial tick, divided by 20, give smooth time in seconds
                // for drift and sway.
                float t = (mc.f_91073_.m_46467_() + e.getPartialTick()) / 20f;
                build(buf, pose, realm, t, shown);
                BufferUploader.m_231202_(buf.m_231175_());
            } finally {
                // Runs even if building throws, so the render state is never left with depth
                // writes or culling off.
                RenderSystem.depthMask(true);
                RenderSystem.disableBlend();
                RenderSystem.enableCull();
                if (prior != null) RenderSystem.setShader(() -> prior);
            }
        }
    }

    /** Direction on the dome. */
    private static float[] dir(double az, double el) {
        // Converts azimuth around the vertical axis and elevation above the horizon into a unit
        // vector. For example, az 0 and el 0 give (1,0,0), and el π/2 gives (0,1,0).
        double c = Math.cos(el);
        return new float[]{(float) (c * Math.cos(az)), (float) Math.sin(el), (float) (c * Math.sin(az))};
    }

    private static float[] add(float[] a, float[] b) {
        return new float[]{a[0] + b[0], a[1] + b[1], a[2] + b[2]};
    }

    private static float[] mul(float[] a, float s) {
        return new float[]{a[0] * s, a[1] * s, a[2] * s};
    }

    private static float[] norm(float[] a) {
        float l = (float) Math.hypot(Math.hypot(a[0], a[1]), a[2]);
        // A near-zero vector falls back to straight up instead of dividing by almost nothing.
        return l < 1e-5f ? new float[]{0, 1, 0} : mul(a, 1f / l);
    }

    private static void v(BufferBuilder buf, Matrix4f m, float[] p, int r, int g, int b, int a) {
        buf.m_252986_(m, p[0], p[1], p[2]).m_6122_(r, g, b, a).m_5752_();
    }

    /** One quad centred on c with edges u and v, visible from both sides (culling is off for the dome). */
    private static void patch(BufferBuilder buf, Matrix4f m, float[] c, float[] u, float[] v,
                              int r, int g, int b, int a) {
        // u and v are full edge vectors, so the corners sit at c ± u/2 ± v/2. For example, u
        // (2,0,0) and v (0,2,0) give corners one block from c.
        float[] du = mul(u, 0.5f), dv = mul(v, 0.5f);
        float[] p00 = add(add(c, mul(du, -1)), mul(dv, -1));
        float[] p01 = add(add(c, mul(du, -1)), dv);
        float[] p11 = add(add(c, du), dv);
        float[] p10 = add(add(c, du), mul(dv, -1));
        // Corners are sent in order around the rim, not crosswise, as QUADS mode needs, or the
        // quad would fold into a bow tie.
        v(buf, m, p00, r, g, b, a);
        v(buf, m, p01, r, g, b, a);
        v(buf, m, p11, r, g, b, a);
        v(buf, m, p10, r, g, b, a);
    }

    private static void build(BufferBuilder buf, Matrix4f m, int realm, float t, float lvl) {
        // Dome radius in blocks, repeated in chain, seams and rift.
        final float R = 150f;
        final double TAU = Math.PI * 2;
        // shard count, elevation, spread, drift, shard size, chain length
        int shards = realm == 0 ? 7 : realm == 1 ? 10 : 13;
        // Realm 0 uses 64°, realm 1 uses 46°, and any higher index uses the values for realm 2.
        double baseEl = Math.toRadians(realm == 0 ? 64 : realm == 1 ? 46 : 32);
        double spread = Math.toRadians(realm == 0 ? 12 : realm == 1 ? 20 : 30);
        float drift = (realm == 0 ? 0.010f : realm == 1 ? 0.026f : 0.055f);
        float pull = realm == 2 ? 0.34f : 0.26f;
        int links = realm == 2 ? 7 : 15;
        // Shards reach full opacity once lvl is about 0.56 or higher.
        float alpha = 255f * Math.min(1f, lvl * 1.8f);

        // A fixed seed for each realm keeps the jitter, colours and sizes identical every frame.
        // Each shard draws its random values in a fixed order, so adding or moving a call shifts
        // every later shard.
        Random rng = new Random(realm * 977L + 41L);
        float[] centres = new float[shards * 3];
        for (int i = 0; i < shards; i++) {
            // Shards are spaced evenly around the circle, turned slowly by t times drift, with up
            // to 0.4 rad of fixed jitter.
            double az = (i / (double) shards) * TAU + t * drift + rng.nextDouble() * 0.4;
            double el = baseEl + (rng.nextDouble() * 2 - 1) * spread + Math.sin(t * 0.37f + i) * 0.035;
            // Realm 2 shards sink by up to 0.22 rad as the fade completes.
            if (realm == 2) el -= lvl * 0.22; // sinking as lvl rises
            float[] d = norm(dir(az, el));
            // Centres are kept flat, three floats per shard, for seams to read afterwards.
            for (int k = 0; k < 3; k++) centres[i * 3 + k] = d[k] * R;
            // tangent plane
            float l = (float) Math.hypot(d[0], d[2]);
            // Elevation stays below about 78°, so the horizontal length l is never zero. e is
            // horizontal and perpendicular to d.
            float[] e = new float[]{d[2] / l, 0, -d[0] / l}; // up x d, horizontal
            // n = d × e lies on the dome and points upward. For d (1,0,0), e is (0,0,-1) and n is
            // (0,1,0), so adding n moves toward the top of the shard.
            float[] n = new float[]{d[1] * e[2] - d[2] * e[1], d[2] * e[0] - d[0] * e[2], d[0] * e[1] - d[1] * e[0]};

            // Each shard takes a colour from the palette.
            int[] c = TINT[(i + rng.nextInt(TINT.length)) % TINT.length];
            // In realm 0, w is 39 × (0.7 to 1.2), about 27 to 47 blocks wide, and h is 39 × (0.30
            // to 0.52), about 12 to 20 blocks tall.
            float w = pull * R * (0.7f + rng.nextFloat() * 0.5f);
            float h = pull * R * (0.30f + rng.nextFloat() * 0.22f);
            // a dim slab hanging under the shard
            patch(buf, m, add(centres(i, centres), new float[]{0, -h * 0.24f, 0}),
                mul(e, w * 1.14f), mul(n, h * 0.9f), 18, 9, 11, (int) (alpha * 0.95f));
            // the shard's colour, full strength
            patch(buf, m, centres(i, centres), mul(e, w), mul(n, h), c[0], c[1], c[2], (int) alpha);
            // a pale warm sliver across the upper part of the shard
            patch(buf, m, add(centres(i, centres), mul(n, h * 0.42f)),
                mul(e, w * 0.98f), mul(n, h * 0.16f), realm == 2 ? 232 : 180, realm == 2 ? 70 : 150, realm == 2 ? 40 : 120,
                (int) (alpha * 0.8f));

            // The chain: links hanging from the shard down below the horizon.
            chain(buf, m, realm, t, d, links, alpha);
        }
        // The seams: glowing fissures along the arcs between neighbouring shards.
        seams(buf, m, centres, shards, realm, alpha);
        // Only realms after the first get the band.
        if (realm > 0) rift(buf, m, t, realm, lvl, alpha);
    }

    /**
     * Copies shard i out of the flat array, so callers get a fresh array and cannot alter the
     * stored centres.
     */
    private static float[] centres(int i, float[] c) {
        return new float[]{c[i * 3], c[i * 3 + 1], c[i * 3 + 2]};
    }

    private static void chain(BufferBuilder buf, Matrix4f m, int realm, float t,
                              float[] unit, int links, float alpha) {
        float R = 150f;
        // Start at the shard and drop toward below the horizon.
        double el = Math.asin(Math.max(-1f, Math.min(1f, unit[1])));
        // Recovers the azimuth that dir was given, so the chain hangs in the shard's own
        // direction.
        double az = Math.atan2(unit[2], unit[0]);
        for (int k = 1; k <= links; k++) {
            float u = k / (float) links;
            // Elevation falls linearly from the shard at u=0 to -0.55 rad, about 31° below the
            // horizon, at the last link.
            double drop = el - u * (el + 0.55);
            // Sway scales with u, so links near the shard barely move. Realm 2 swings about four
            // times faster and wider.
            double sway = Math.sin(t * (realm == 2 ? 2.1f : 0.55f) + k * 0.6) * (realm == 2 ? 0.05 : 0.012) * u;
            float[] p = mul(norm(dir(az + sway, drop)), R);
            // Links fade to 15% opacity at the bottom. In realm 2 the last three links get zero
            // alpha and are skipped.
            int a = (int) (alpha * (1f - u * 0.85f) * (realm == 2 && k > links - 3 ? 0 : 1));
            if (a <= 0) continue;
            float thick = 2.4f - 1.1f * u;
            // a link, with an ember glow on every third
            patch(buf, m, p, new float[]{thick * 2f, 0, 0}, new float[]{0, thick * 0.6f, thick * 2f},
                64, 44, 48, a);
            // Links 3, 6, 9 and so on get an extra ember quad at 55% of the link's alpha, drawn
            // over it.
            if (k % 3 == 0) {
                patch(buf, m, p, new float[]{thick * 1.1f, 0, thick * 1.1f}, new float[]{0, thick * 0.5f, thick * 0.5f},
                    210, 60, 40, (int) (a * 0.55f));
            }
        }
    }

    private static void seams(BufferBuilder buf, Matrix4f m, float[] c, int shards, int realm, float alpha) {
        float R = 150f;
        for (int i = 0; i < shards; i++) {
            float[] a = centres(i, c);
            // The last shard pairs with the first, closing the ring.
            float[] b = centres((i + 1) % shards, c);
            // skip pairs too far apart to join; the last realm allows longer seams
            float span = (float) Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1])
                + (a[2] - b[2]) * (a[2] - b[2]));
            // Spans are chord lengths on the radius-150 dome, and && binds tighter than ||. 190
            // blocks is about a 79° arc, and 230 blocks, allowed only in realm 2, is about 100°.
            if (span > 190 && realm < 2 || span > 230 && realm == 2) continue;
            for (int k = 1; k <= 3; k++) {
                float s = k / 4f;
                // s of 0.25, 0.5 and 0.75 place three glows along the chord, each pushed back out
                // onto the sphere.
                float[] p = norm(add(mul(a, 1 - s), mul(b, s)));
                float[] dirSeam = norm(new float[]{b[0] - a[0], b[1] - a[1], b[2] - a[2]});
                // p × dirSeam is perpendicular to the seam, so each glow is 2.2 blocks along the
                // seam and up to 7 across it.
                float[] cross = new float[]{p[1] * dirSeam[2] - p[2] * dirSeam[1],
                    p[2] * dirSeam[0] - p[0] * dirSeam[2], p[0] * dirSeam[1] - p[1] * dirSeam[0]};
                int hot = realm == 2 ? 186 : 150;
                patch(buf, m, mul(p, R), mul(dirSeam, 2.2f), mul(cross, 7f),
                    hot, 44, 30, (int) (alpha * (realm == 2 ? 1f : 0.8f)));
            }
        }
    }

    private static void rift(BufferBuilder buf, Matrix4f m, float t, int realm, float lvl, float alpha) {
        // A jagged band of rift ringing the sky, dark with glowing lips; taller in the last realm.
        float R = 150f;
        // 32 segments of 11.25° each make one full ring.
        int n = 32;
        for (int i = 0; i < n; i++) {
            double a0 = (i / (double) n) * Math.PI * 2, a1 = ((i + 1) / (double) n) * Math.PI * 2;
            // The jag offset runs from 0 to 1 in three bumps around the ring, phase-shifted by
            // realm.
            float j0 = (float) (Math.sin(a0 * 3 + realm) * 0.5 + 0.5);
            float j1 = (float) (Math.sin(a1 * 3 + realm) * 0.5 + 0.5);
            double el0 = Math.toRadians(realm == 2 ? 20 : 26) + j0 * 0.16 + Math.sin(t * 0.8f + i) * 0.01;
            // Segment i's end uses the same angle, jag and time term (i+1) as segment i+1's start,
            // so the band stays joined.
            double el1 = Math.toRadians(realm == 2 ? 20 : 26) + j1 * 0.16 + Math.sin(t * 0.8f + i + 1) * 0.01;
            float[] p0 = mul(norm(dir(a0, el0)), R);
            float[] p1 = mul(norm(dir(a1, el1)), R);
            // The band grows with the fade. In realm 1 it goes from 7.5 to 22.5 blocks tall, and
            // in realm 2 from 13 to 39.
            float h = (realm == 2 ? 26f : 15f) * (0.5f + lvl);
            int gap = (int) (alpha * (realm == 2 ? 0.95f : 0.7f));
            // the dark gap ...
            patch(buf, m, add(mul(p0, 0.5f), mul(p1, 0.5f)), mul(add(p1, mul(p0, -1)), 0.5f),
                new float[]{0, h, 0}, 6, 2, 3, gap);
            // ... the glowing lip below and above it
            patch(buf, m, add(add(mul(p0, 0.5f), mul(p1, 0.5f)), new float[]{0, -h * 0.5f, 0}),
                mul(add(p1, mul(p0, -1)), 0.5f), new float[]{0, 2.4f, 0}, 220, 72, 40, (int) (alpha * 0.9f));
            // Both lips are 2.4 blocks tall and sit on the dark gap's bottom and top edges, at
            // ±h/2.
            patch(buf, m, add(add(mul(p0, 0.5f), mul(p1, 0.5f)), new float[]{0, h * 0.5f, 0}),
                mul(add(p1, mul(p0, -1)), 0.5f), new float[]{0, 2.4f, 0}, 220, 72, 40, (int) (alpha * 0.9f));
        }
    }
}
