/*
 * Draws three paint creatures from geometry built on every frame: ink tubes, ellipsoids and cones
 * from InkGeo go into a vertex consumer on the shared white texture, coloured by the integer
 * colour triples declared below. Monster hands its body to PaintMesh. Wall builds eleven swaying
 * bands from the entity's tick count. Mimic draws its disguise block, then ink loops precomputed
 * on a cube shell, eyes on its faces and four legs. Mimic keeps per-entity animation state in a
 * weak map that is updated once per game tick and read on every partial-tick frame, so gait and
 * facing advance per tick rather than per frame.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.Content;
import dev.zenlalor.uprising.content.InkWallEntity;
import dev.zenlalor.uprising.content.PaintBrokenEntity;
import dev.zenlalor.uprising.content.PaintMimicEntity;
import dev.zenlalor.uprising.presentation.PaintRig;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The three paint mobs. Ink geometry is drawn on the shared white texture and coloured
 * through a vertex tint.
 */
public final class PaintRenderers {

    static final ResourceLocation WHITE = Uprising.id("textures/entity/paint_white.png");
    /**
     * INK is the main band colour; INK2 replaces it on every third band, loop or joint.
     */
    static final int[] INK = {8, 6, 14};
    static final int[] INK2 = {18, 15, 26};
    static final int[] SCLERA = {214, 208, 224};
    static final int[] PUPIL = {2, 1, 3};
    /**
     * Passed where the light value goes for the eye discs, so sclera and pupils use this fixed
     * value instead of the world light.
     */
    static final int GLOW = 0xF000F0;

    // ---------------------------------------------------------------- Broken

    /** Broken paint — the mesh itself is drawn by {@link PaintMesh}. */
    public static final class Monster extends EntityRenderer<PaintBrokenEntity> {

        public Monster(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.f_114477_ = 0.6F;
        }

        @Override
        public ResourceLocation m_5478_(PaintBrokenEntity entity) {
            return WHITE;
        }

        @Override
        public boolean m_5523_(PaintBrokenEntity entity, Frustum frustum, double x, double y, double z) {
            // Tested against the entity box enlarged by 3, 1.5 and 3, because the dissolving mesh
            // spreads beyond the hitbox and would otherwise vanish while still on screen.
            return frustum.m_113029_(entity.m_20191_().m_82377_(3.0, 1.5, 3.0));
        }

        @Override
        public void m_7392_(PaintBrokenEntity entity, float yRot, float partialTick,
                           PoseStack poseStack, MultiBufferSource buffer, int light) {
            poseStack.m_85836_();
            // Rotating by -yRot turns the mesh to the entity's yaw before PaintMesh draws it in
            // local coordinates.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-yRot));
            PaintMesh.draw(entity, poseStack, buffer, partialTick, light);
            poseStack.m_85849_();
            // shadow fades as the body dissolves
            this.f_114478_ = 1.0F - PaintMesh.dissolve(entity, partialTick);
            // The base call comes after the field assignment above, so it uses this frame's
            // dissolve value.
            super.m_7392_(entity, yRot, partialTick, poseStack, buffer, light);
        }
    }

    // ---------------------------------------------------------------- Ink wall

    /**
     * The ink wall — a row of swaying ink bands rising in a staggered wave from the middle
     * outwards, with splayed tips and short filaments. While gripping, the bands pull inwards
     * and stand more upright.
     */
    public static final class Wall extends EntityRenderer<InkWallEntity> {

        public Wall(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public ResourceLocation m_5478_(InkWallEntity entity) {
            return WHITE;
        }

        @Override
        public void m_7392_(InkWallEntity entity, float yRot, float partialTick,
                           PoseStack poseStack, MultiBufferSource buffer, int light) {
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-yRot));
            VertexConsumer out = buffer.m_6299_(RenderType.m_110458_(WHITE));
            // Continuous time in ticks that drives both the reveal wave and the sway.
            float t = entity.f_19797_ + partialTick;
            boolean grip = entity.gripping();

            // flat ink puddle under the bands
            InkGeo.ellipsoid(poseStack, out, new Vector3f(0, 0.01F, -0.2F),
                    2.0F, 0.02F, 1.1F, light, INK, 3, 18);

            // Eleven bands centred on x = 0: x = (i - 5) * 0.32 runs from -1.6 to 1.6.
            int N = 11;
            for (int i = 0; i < N; i++) {
                float x = (i - (N - 1) / 2.0F) * 0.32F;
                // Each band rises in turn, the middle ones first, with a smoothstep ease.
                float reveal = Mth.m_14036_((t - Math.abs(i - (N - 1) / 2.0F) * 1.6F) / 9.0F, 0.0F, 1.0F);
                // Smoothstep leaves 0.5 at 0.5 but turns 0.25 into 0.15625, so each band starts
                // and ends its rise slowly.
                reveal = reveal * reveal * (3.0F - 2.0F * reveal);
                // Bands whose delay has not passed yet are skipped entirely.
                if (reveal <= 0.0F) continue;
                // Varied lengths per band.
                float reach = (1.3F + (i % 3) * 0.45F + 0.2F * (float) Math.sin(i * 2.1)) * reveal;
                // Ten points per band, so f steps from 0 to 1 in ninths.
                int segs = 10;
                Vector3f[] path = new Vector3f[segs];
                for (int s = 0; s < segs; s++) {
                    // Sway travels up the band over time.
                    float f = s / (float) (segs - 1);
                    // The phase shifts by 0.7 per band and by 3.2 along the band, so neighbouring
                    // bands are out of step and the wave climbs from base to tip.
                    float sway = (float) Math.sin(t * 0.28F - i * 0.7F + f * 3.2F);
                    // Forward curve that grows towards the tip, plus some sway.
                    float belly = 0.75F * f * f + 0.18F * sway * f;
                    belly *= reveal;
                    // Sideways sway and height both scale with f, so the base of each band stays
                    // fixed at (x, 0, 0).
                    float px = x + 0.12F * sway * f, py = reach * f, pz = belly;
                    // Gripping replaces the free shape: tips pull in towards 0.18 * x, the forward
                    // lean is small, and a bulge of ±0.25 alternates sign between even and odd
                    // bands. Height is capped at 1.9 * f, so no tip rises above 1.9.
                    if (grip) {
                        px = Mth.m_14179_(f * f, x, x * 0.18F);
                        pz = Mth.m_14179_(f, 0.0F, 0.15F) + 0.25F * (float) Math.sin(f * Math.PI) * (i % 2 == 0 ? 1 : -1);
                        py = Math.min(py, 1.9F * f);
                    }
                    // Splay: the top of a free band curls back.
                    if (f > 0.8F && !grip) {
                        // g runs from 0 to 1 over the top fifth of the band; only the last two
                        // points fall there (f ≈ 0.889 gives g ≈ 0.44, and f = 1 gives g = 1,
                        // which pulls back 0.35 and down 0.1).
                        float g = (f - 0.8F) / 0.2F;
                        pz -= 0.35F * g * g;
                        py -= 0.1F * g;
                    }
                    path[s] = new Vector3f(px, py, pz);
                }
                // Even bands are the front ones: six of the eleven (0, 2, 4, 6, 8, 10) also get a
                // filament.
                boolean fore = i % 2 == 0;
                // Even bands are 0.15 thick and odd bands 0.18.
                float thick = 0.15F + 0.03F * (i % 2);
                InkGeo.tube(poseStack, out, path, thick, 0.0F, light,
                        i % 3 == 0 ? INK2 : INK, 7);
                // Short filaments from every other band.
                if (fore) {
                    // Three points running forward from the band's base; their heights scale with
                    // reveal, so filaments grow with their band.
                    Vector3f base = new Vector3f(x, 0, 0);
                    Vector3f[] fil = {base, new Vector3f(x + 0.2F, 0.25F * reveal, 0.25F),
                            new Vector3f(x + 0.35F, 0.35F * reveal, 0.55F)};
                    InkGeo.tube(poseStack, out, fil, 0.05F, 0.0F, light, INK, 5);
                }
            }
            poseStack.m_85849_();
        }
    }

    // ---------------------------------------------------------------- Mimic

    /**
     * The mimic — a disguised block wrapped in ink loops that opens up once revealed, with
     * eyes on its faces and four two-bone legs.
     */
    public static final class Mimic extends EntityRenderer<PaintMimicEntity> {

        /**
         * Per-entity animation state: vis is the smoothed facing in degrees (NaN until the first
         * update, so it snaps to the target), gait is the step cycle as a fraction of a turn,
         * speed is the smoothed stride strength, lx/lz are the last position seen, and tick is the
         * last tick processed (-1 means none yet).
         */
        private static final class Frame {
            float vis = Float.NaN, gait, speed;
            double lx, lz;
            int tick = -1;
        }

        /**
         * Static, so all renderer instances share it; weak keys let an entry go once its entity is
         * no longer referenced elsewhere.
         */
        private static final Map<PaintMimicEntity, Frame> frames = new WeakHashMap<>();

        /**
         * Built once when the class loads, from a fixed seed, so every mimic shows the same loop
         * pattern on every run.
         */
        private static final float[][][] LOOPS = loops();

        /** Face discs: {axisX, axisY, axisZ, u, v, size}. */
        private static final float[][] EYES = {
                {0, 0, 1, -0.22F, 0.22F, 0.12F},  {0, 0, 1, 0.20F, 0.10F, 0.085F},
                {0, 0, 1, 0.02F, -0.20F, 0.10F},
                {0, 0, 1, -0.27F, -0.24F, 0.06F}, // micro eye
                {0, 0, -1, 0.15F, 0.15F, 0.10F},  {0, 0, -1, -0.20F, -0.18F, 0.07F}, // back pair
                {1, 0, 0, 0.10F, 0.18F, 0.08F},   {-1, 0, 0, -0.05F, 0.05F, 0.09F}, // side pair
        };

        private static float[][][] loops() {
            Random r = new Random(4170L);
            // Sixteen loops of 26 points each.
            float[][][] out = new float[16][][];
            for (int i = 0; i < out.length; i++) {
                // A randomly tilted, slightly offset circle.
                Vector3f axis = new Vector3f(r.nextFloat() - 0.5F, r.nextFloat() - 0.5F, r.nextFloat() - 0.5F).normalize();
                // The helper axis switches to x when the loop axis is nearly vertical, so the
                // cross product does not shrink towards zero.
                Vector3f u = new Vector3f(axis).cross(Math.abs(axis.y) > 0.8F ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0)).normalize();
                // axis, u and v form an orthonormal frame; the circle lies in the u–v plane.
                Vector3f v = new Vector3f(axis).cross(u).normalize();
                int segs = 26;
                out[i] = new float[segs][3];
                // Moves the whole circle along its axis by up to ±0.2, so loops do not all pass
                // through the centre.
                float bow = (r.nextFloat() - 0.5F) * 0.4F;
                for (int s = 0; s < segs; s++) {
                    // Dividing by segs - 1 = 25 makes the last angle 2π, so the last point meets
                    // the first and closes the loop.
                    double a = s * Math.PI * 2 / (segs - 1);
                    Vector3f p = new Vector3f(u).mul((float) Math.cos(a)).add(new Vector3f(v).mul((float) Math.sin(a)))
                            .add(new Vector3f(axis).mul(bow));
                    // Project onto the cube shell at half-size 0.515, with a slight wobble.
                    float inf = Math.max(Math.abs(p.x), Math.max(Math.abs(p.y), Math.abs(p.z)));
                    // Dividing by the largest absolute coordinate puts the point on a cube
                    // surface: p = (0.6, 0.3, -0.2) scales by 0.515 / 0.6 and lands at x = 0.515.
                    // The divisor cannot be zero, because p has length at least 1.
                    p.mul((0.515F + 0.012F * (float) Math.sin(s * 1.7 + i)) / inf);
                    out[i][s][0] = p.x;
                    out[i][s][1] = p.y;
                    out[i][s][2] = p.z;
                }
            }
            return out;
        }

        public Mimic(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.f_114477_ = 0.75F;
        }

        @Override
        public ResourceLocation m_5478_(PaintMimicEntity entity) {
            return WHITE;
        }

        @Override
        public boolean m_5523_(PaintMimicEntity entity, Frustum frustum, double x, double y, double z) {
            // Uses the box enlarged by 1.5 on every side, since the legs reach well past the
            // block.
            return frustum.m_113029_(entity.m_20191_().m_82400_(1.5));
        }

        @Override
        public void m_7392_(PaintMimicEntity entity, float yRot, float partialTick,
                           PoseStack poseStack, MultiBufferSource buffer, int light) {

            Frame f = frames.computeIfAbsent(entity, e -> new Frame());
            // Only the first frame of each new tick runs the update below, so gait and turning
            // speed do not depend on the frame rate.
            boolean fresh = f.tick != entity.f_19797_;
            if (fresh) {
                double dx = entity.m_20185_() - f.lx;
                double dz = entity.m_20189_() - f.lz;
                // On the first update lx/lz are still 0, so the distance is forced to 0 to avoid a
                // huge first step.
                double dd = f.tick < 0 ? 0 : Math.sqrt(dx * dx + dz * dz);
                if (dd > 2.0) dd = 0; // teleport / load discontinuity
                // During revealAge 35 to 87, while m_21525_() holds, a fixed step of 0.1 makes the
                // legs walk on the spot.
                boolean tread = entity.m_21525_() && entity.revealAge() >= 35 && entity.revealAge() < 88;
                if (tread) dd = 0.1;
                f.lx = entity.m_20185_();
                f.lz = entity.m_20189_();
                // One full gait cycle per 1.4 blocks moved, wrapped into [0, 1); the step of 0.1
                // used on the spot gives one cycle every 14 ticks.
                f.gait = (float) ((f.gait + dd / 1.4) % 1.0);
                // speed moves 30% of the way per tick towards min(1, dd / 0.12); a step of 0.1
                // settles near 0.83.
                f.speed += ((float) Math.min(1.0, dd / 0.12) - f.speed) * 0.3F;
                // Target yaw: m_146908_ + 90 while stepping on the spot; the direction of motion +
                // 90 when revealed and moving more than 0.02 per tick; f_20885_ + 90 when revealed
                // and still; and m_146908_ with no offset while hidden.
                float tgt = tread ? entity.m_146908_() + 90.0F
                        : entity.revealed() && dd > 0.02 ? (float) (Math.atan2(-dx, dz) * 180 / Math.PI) + 90.0F
                        : entity.revealed() ? entity.f_20885_ + 90.0F : entity.m_146908_();
                if (Float.isNaN(f.vis)) f.vis = tgt;
                // Turns by a quarter of the wrapped difference, capped at 14 degrees per tick; a
                // 100 degree gap gives 25, which is cut to 14.
                f.vis += Mth.m_14036_(Mth.m_14177_(tgt - f.vis) * 0.25F, -14F, 14F);
                f.tick = entity.f_19797_;
            }

            float t = entity.f_19797_ + partialTick;
            // The input reaches 1 at revealAge 35; partialTick is added only once revealed, so a
            // hidden crate does not creep open between ticks.
            float spring = PaintRig.ease(((float) entity.revealAge() + (entity.revealed() ? partialTick : 0)) / 35.0F);
            float open = spring;
            // The f_20919_ counter over 20 ticks, capped at 1; a count of 10 gives 0.5.
            float death = entity.f_20919_ > 0 ? Math.min(1.0F, (entity.f_20919_ + partialTick) / 20.0F) : 0.0F;
            float ph = f.gait * 2.0F * (float) Math.PI;
            // Zero while sealed or standing still, which removes every gait motion.
            float stride = f.speed * open;

            // A 0.78 base height plus a bob twice per gait cycle and a slow idle bob, all scaled
            // by open and by 1 - death, so a closed or dead crate sits at height 0.
            float lift = (0.78F + 0.05F * (float) Math.sin(ph * 2) * stride + 0.02F * (float) Math.sin(t * 0.15F) * open) * open * (1.0F - death);

            // body spins as one rigid mass in the entity's yaw frame
            poseStack.m_85836_();
            // Uses the smoothed vis, not yRot, so the body and the legs turn as one.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-f.vis));

            poseStack.m_85836_();
            poseStack.m_252880_(0, lift, 0);
            // The extra 0.5 puts the pivot at the block's centre, so the tilts and squash below
            // act about the middle.
            poseStack.m_252880_(0, 0.5F, 0);
            // Sway with the stride, and tip over while dying.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(4.0F * (float) Math.sin(ph) * stride + 25.0F * death));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(2.0F * (float) Math.sin(ph * 2 + 1.0F) * stride));
            // Flatten while dying.
            float squash = 1.0F - 0.25F * death;
            // At death = 1 the body is squashed to 0.75 of its height.
            poseStack.m_85841_(1.0F, squash, 1.0F);

            // Moves to the block corner for the disguise block draw, which works from its corner.
            poseStack.m_85837_(-0.5, -0.5, -0.5);
            // Draws entity.disguise() through the client block rendering, inside the same tilted
            // and squashed frame as the ink.
            Minecraft.m_91087_().m_91289_().m_110912_(
                    entity.disguise(), poseStack, buffer, light, OverlayTexture.f_118083_);

            VertexConsumer out = buffer.m_6299_(RenderType.m_110458_(WHITE));
            // Back to the centre, because the loops and eyes use centred coordinates on the 0.515
            // shell.
            poseStack.m_85837_(0.5, 0.5, 0.5);

            // the crate of lines
            if (open > 0.0F) for (int L = 0; L < LOOPS.length; L++) {
                float[][] loop = LOOPS[L];
                // each loop draws in a little later, so the shell fills band by band
                float loopOpen = Math.min(1.0F, open * 1.2F - L * 0.02F);
                int n = Math.max(2, (int) (loop.length * loopOpen));
                if (n < 2) continue;
                Vector3f[] pts = new Vector3f[n];
                for (int s = 0; s < n; s++) pts[s] = new Vector3f(loop[s][0], loop[s][1], loop[s][2]);
                InkGeo.tube(poseStack, out, pts, 0.014F, 0.012F, light, L % 3 == 0 ? INK2 : INK, 4);
            }

            // ink strands dripping out of the crate
            if (open > 0.0F) for (int s = 0; s < 6; s++) {
                // Six strands from x = -0.45 to 0.45 in steps of 0.18; even strands hang at the
                // front face and odd ones at the back.
                float sx = -0.45F + s * 0.18F;
                float sway = (float) Math.sin(t * 0.12F + s) * 0.06F;
                Vector3f[] strand = {
                        new Vector3f(sx, -0.5F, 0.52F * (s % 2 == 0 ? 1 : -1)),
                        new Vector3f(sx + sway, -0.68F * open, 0.53F * (s % 2 == 0 ? 1 : -1)),
                        new Vector3f(sx + sway * 2, -0.82F * open, 0.50F * (s % 2 == 0 ? 1 : -1)),
                };
                InkGeo.tube(poseStack, out, strand, 0.012F, 0.0F, light, INK, 4);
            }

            // Eyes: glowing sclera and pupil discs that open with the reveal, with drips below
            // and an arched lid above each one.
            if (open > 0.0F) {
                // Subtracting the interpolated entity position, raised by lift + 0.5 (the body
                // centre), gives a vector from the body centre to this world point.
                Vec3 eye = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
                double ex = eye.f_82479_ - Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
                double ez = eye.f_82481_ - Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
                double ey = eye.f_82480_ - (Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) + lift + 0.5);
                // Look direction in the mesh's local frame.
                double rad = Math.toRadians(f.vis);
                // Rotating the horizontal part by f.vis undoes the -f.vis pose rotation, so the
                // vector matches the local eye coordinates.
                float lx0 = (float) (ex * Math.cos(rad) + ez * Math.sin(rad));
                float lz0 = (float) (-ex * Math.sin(rad) + ez * Math.cos(rad));
                Vector3f look = new Vector3f(lx0, (float) ey, lz0).normalize();
                // Eyes open over revealAge 8 to 26 and close with death.
                float open0 = PaintRig.ramp(entity.revealAge() + partialTick, 8, 26) * (1.0F - death);
                for (float[] e : EYES) {
                    Vector3f n0 = new Vector3f(e[0], e[1], e[2]);
                    // ax is the face's horizontal in-plane axis: for the (0, 0, 1) face it is (1,
                    // 0, 0), and for the (1, 0, 0) face it is (0, 0, -1); ay is always up.
                    Vector3f ax = Math.abs(n0.x) > 0.5F ? new Vector3f(0, 0, -n0.x) : new Vector3f(n0.z, 0, 0);
                    Vector3f ay = new Vector3f(0, 1, 0);
                    float sz = e[5];
                    // The centre sits on the same 0.515 shell as the loops, offset by u along ax
                    // and by v along ay.
                    Vector3f c = new Vector3f(n0).mul(0.515F).add(new Vector3f(ax).mul(e[3])).add(new Vector3f(ay).mul(e[4]));

                    // Below 0.02 the discs would be nearly flat, so only drips and the lid are
                    // drawn.
                    if (open0 > 0.02F) {
                        Vector3f normal = n0;
                        // The disc is 0.02 thick along the face's normal axis and 1.5 * sz wide in
                        // the plane; its height grows with open0.
                        float rx = Math.abs(normal.x) > 0.5F ? 0.02F : sz * 1.5F;
                        float rz = Math.abs(normal.x) > 0.5F ? sz * 1.5F : 0.02F;
                        InkGeo.ellipsoid(poseStack, out, c, rx, sz * 0.7F * open0, rz, GLOW, SCLERA, 6, 10);
                        // pupil follows the look vector, projected on the face plane
                        float lu = look.dot(ax), lv = look.y;
                        // The pupil sits 0.018 in front of the sclera and shifts up to 0.55 * sz
                        // sideways and 0.25 * sz * open0 vertically, so it stays inside a
                        // half-open eye.
                        Vector3f pc = new Vector3f(c).add(new Vector3f(n0).mul(0.018F))
                                .add(new Vector3f(ax).mul(Mth.m_14036_(lu, -1, 1) * sz * 0.55F))
                                .add(new Vector3f(ay).mul(Mth.m_14036_(lv, -1, 1) * sz * 0.25F * open0));
                        float pr = sz * 0.42F;
                        float prx = Math.abs(normal.x) > 0.5F ? 0.012F : pr;
                        float prz = Math.abs(normal.x) > 0.5F ? pr : 0.012F;
                        InkGeo.ellipsoid(poseStack, out, pc, prx, pr * Math.min(1.0F, open0 * 1.3F),
                                prz, GLOW, PUPIL, 5, 8);
                    }
                    // Three drips hanging under the eye.
                    for (int lid = -1; lid <= 1; lid++) {
                        // Drips start 0.55 * sz below the centre at ±0.6 * sz sideways; the middle
                        // one is 0.5 * sz long and the side ones 0.75 * sz, all scaled by open.
                        Vector3f a0 = new Vector3f(c).add(new Vector3f(ax).mul(lid * sz * 0.6F))
                                .add(new Vector3f(ay).mul(-sz * 0.55F)).add(new Vector3f(n0).mul(0.01F));
                        Vector3f b0 = new Vector3f(a0).add(new Vector3f(ay).mul(-sz * (0.5F + 0.25F * Math.abs(lid)) * open));
                        InkGeo.tube(poseStack, out, new Vector3f[]{a0, b0}, 0.008F, 0.0F, light, INK, 4);
                    }

                    // An arch from -1.6 * sz to 1.6 * sz whose peak is 0.8 * sz * max(0.15,
                    // open0), so a low lid shows even before the eye opens.
                    InkGeo.tube(poseStack, out, new Vector3f[]{
                            new Vector3f(c).add(new Vector3f(ax).mul(-sz * 1.6F)).add(new Vector3f(n0).mul(0.01F)),
                            new Vector3f(c).add(new Vector3f(ay).mul(sz * 0.8F * Math.max(0.15F, open0))).add(new Vector3f(n0).mul(0.01F)),
                            new Vector3f(c).add(new Vector3f(ax).mul(sz * 1.6F)).add(new Vector3f(n0).mul(0.01F)),
                    }, 0.010F, 0.008F, light, INK, 4);
                }
            }

            // Leaves the tilted, squashed body frame, so the legs below use only the yaw rotation.
            poseStack.m_85849_();
            // ---- legs: two-bone chains to an animated foot pattern ----
            if (open > 0.0F) legs(entity, poseStack, buffer.m_6299_(RenderType.m_110458_(WHITE)),
                    light, open, lift, ph, stride, death, partialTick);

            poseStack.m_85849_();

            // Ink particles while dying.
            if (fresh && death > 0.0F && entity.f_19797_ % 2 == 0) {
                ClientLevel cl = Minecraft.m_91087_().f_91073_;
                for (int s = 0; s < 10; s++) {
                    // Spread over a 1.4-wide square around the entity, from lift to lift + 1 in
                    // height, drifting up at 0.03.
                    cl.m_7106_(Content.INK_SQUARE.get(),
                            entity.m_20185_() + (entity.m_217043_().m_188500_() - 0.5) * 1.4,
                            entity.m_20186_() + lift + entity.m_217043_().m_188500_(),
                            entity.m_20189_() + (entity.m_217043_().m_188500_() - 0.5) * 1.4,
                            0.0, 0.03, 0.0);
                }
            }
            super.m_7392_(entity, yRot, partialTick, poseStack, buffer, light);
        }

        /** Four analytic two-bone legs stepping with the gait, forelegs striking on attack. */
        private static void legs(PaintMimicEntity entity, PoseStack pose, VertexConsumer out, int light,
                                 float open, float lift, float ph, float stride, float death, float partialTick) {
            // Upper bone 1.0 and lower bone 1.5, so the leg reaches at most 2.49 after the clamp
            // below.
            float l1 = 1.0F, l2 = 1.5F;
            // With attackAge 14 this is partialTick / 14; with attackAge 7 it is about 0.5.
            float atk = entity.attackAge() > 0 ? (14 - entity.attackAge() + partialTick) / 14.0F : 0.0F;
            // s picks the ±x side and w the ±z end, giving four legs.
            for (int s = -1; s <= 1; s += 2) {
                for (int w = -1; w <= 1; w += 2) {
                    Vector3f hip = new Vector3f(s * 0.5F, lift + 0.82F, w * 0.3F);
                    // diagonal pairs share a phase, half a cycle apart from the other pair
                    float cyc = ((turns(ph) + (s * w > 0 ? 0.0F : 0.5F)) % 1.0F + 1.0F) % 1.0F;
                    float fwd, down;
                    // In the first half of the cycle the planted foot slides linearly from +0.38
                    // to -0.38.
                    if (cyc < 0.5F) { // stance
                        float u = cyc / 0.5F;
                        fwd = 0.38F * (1.0F - 2.0F * u);
                        down = 0.0F;
                    } else { // swing
                        // In the second half the foot returns on an eased path and lifts in an
                        // arc; at cyc = 0.75, u = 0.5 and the lift is 0.38.
                        float u = (cyc - 0.5F) / 0.5F;
                        fwd = 0.38F * (-1.0F + 2.0F * PaintRig.ease(u));
                        down = 0.38F * (float) Math.sin(u * Math.PI);
                    }
                    // The spread widens with death (x from 1.35 to 1.7, z from 0.85 to 1.05), and
                    // the step offsets scale with stride, so a standing crate keeps its feet
                    // planted.
                    Vector3f foot = new Vector3f(s * (1.35F + 0.35F * death) + fwd * stride,
                            down * stride, w * (0.85F + 0.2F * death));
                    // The forelegs lift, stab and return when the crate strikes.
                    if (w > 0 && atk > 0) {
                        float rise = PaintRig.ramp(atk, 0.0F, 0.45F);
                        float slam = PaintRig.ramp(atk, 0.45F, 0.7F);
                        float relax = PaintRig.ramp(atk, 0.75F, 1.0F);
                        Vector3f p = new Vector3f(s * 0.55F, lift + 1.7F, 1.0F);
                        Vector3f g = new Vector3f(s * 0.3F, 0.15F, 1.75F);
                        // The lerps run in order: up to the raised point p, down to the strike
                        // point g, then back towards the pre-attack foot, which the copy leaves
                        // unchanged.
                        foot = new Vector3f(foot).lerp(p, rise).lerp(g, slam).lerp(foot, relax);
                    }
                    // sealed until spring-open: retract toward a tucked anchor
                    Vector3f tuck = new Vector3f(hip).add(s * 0.08F, -0.35F, w * 0.12F);
                    // At open = 0 the foot sits at the tuck point 0.35 below the hip; it moves out
                    // to the walking position as open rises.
                    foot = new Vector3f(tuck).lerp(foot, open);

                    // two-bone solve
                    Vector3f dir = new Vector3f(foot).sub(hip);
                    // The clamp keeps the hip–knee–foot triangle solvable; a foot beyond 2.49 is
                    // not reached, and the tip stops short of it.
                    float dist = Mth.m_14036_(dir.length(), 0.2F, l1 + l2 - 0.01F);
                    dir.normalize();
                    // By the law of cosines, a is how far along the hip–foot line the knee
                    // projects, and h is the knee's height off that line; for dist = 2, a = 0.6875
                    // and h ≈ 0.726.
                    float a = (l1 * l1 - l2 * l2 + dist * dist) / (2.0F * dist);
                    float h = (float) Math.sqrt(Math.max(0.0F, l1 * l1 - a * a));
                    // bend plane leans up and outwards
                    Vector3f plane = new Vector3f(s * 0.35F, 1.0F, w * 0.15F).normalize();
                    // Removes the component of the bend plane along dir, so the knee offset is
                    // perpendicular to the leg line.
                    Vector3f perp = new Vector3f(plane).sub(new Vector3f(dir).mul(plane.dot(dir)));
                    // Falls back to straight up when dir lines up with the plane vector.
                    if (perp.lengthSquared() < 1.0e-6) perp.set(0, 1, 0);
                    perp.normalize();
                    Vector3f knee = new Vector3f(hip).add(new Vector3f(dir).mul(a)).add(new Vector3f(perp).mul(h));
                    Vector3f tip = new Vector3f(hip).add(new Vector3f(dir).mul(dist));

                    // The upper bone bulges 0.05 at its midpoint and tapers from radius 0.085 to
                    // 0.055.
                    InkGeo.tube(pose, out, new Vector3f[]{hip, new Vector3f(hip).lerp(knee, 0.5F).add(0, 0.05F, 0), knee},
                            0.085F, 0.055F, light, INK, 5);
                    // knee joint
                    InkGeo.ellipsoid(pose, out, knee, 0.07F, 0.07F, 0.07F, light, INK2, 5, 6);
                    // The midpoint is pushed 0.12 along the bend direction, so the lower bone
                    // curves.
                    Vector3f mid = new Vector3f(knee).lerp(tip, 0.5F).add(new Vector3f(perp).mul(0.12F));
                    InkGeo.tube(pose, out, new Vector3f[]{knee, mid, new Vector3f(mid).lerp(tip, 0.6F), tip},
                            0.075F, 0.0F, light, INK, 5);
                    // hook claw
                    Vector3f clawRoot = new Vector3f(knee).lerp(tip, 0.28F);
                    Vector3f hook = new Vector3f(clawRoot).add(new Vector3f(-s * 0.18F, -0.22F, 0.0F));
                    InkGeo.cone(pose, out, clawRoot, hook, 0.035F, light, INK, 4);
                    // knee spur
                    Vector3f spur = new Vector3f(knee).add(new Vector3f(perp).mul(0.28F)).add(s * 0.05F, 0.0F, 0.0F);
                    InkGeo.cone(pose, out, knee, spur, 0.040F, light, INK, 4);
                }
            }
        }

        /**
         * Converts radians back to turns; because ph is gait * 2π, this recovers the gait
         * fraction.
         */
        private static float turns(float ph) {
            return ph / (2.0F * (float) Math.PI);
        }
    }
}
