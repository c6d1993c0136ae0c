/*
 * Draws glowing bowed ribbons from each hand toward the boss's lock point while the sampled
 * motion's contact channel for that hand (17 or 18) is at least 0.1, only in phases 1 to 3 with a
 * motion set. draw interpolates the hand between the previous and current positions, point bends
 * each of three tendons along a sine arch, and vertex emits the quads, whose width and colour rise
 * with the impact channel 19.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlalor.uprising.god.WorldGodEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Client-only bowed tendons driven by the authored flex channels. */
final class ThreadTethers {
    private ThreadTethers() {}

    static void draw(WorldGodEntity boss, float partial, PoseStack poseStack, MultiBufferSource buffers,
            Vector3f[] previous, Vector3f[] current) {
        if (previous == null || current == null || boss.motion().isEmpty()
                || boss.phase() < 1 || boss.phase() > 3) return;
        float[] pose = ThreadMotion.sample(boss.motion(), ThreadMotion.time(boss, partial));
        // Phase 2 mirrors the lock offset on x and z; the height is fixed at 0.22.
        float facing = boss.phase() == 2 ? -1F : 1F;
        Vec3 target = boss.lock().m_82546_(boss.m_20182_());
        Vector3f lock = new Vector3f((float) target.f_82479_ * facing, 0.22F,
                (float) target.f_82481_ * facing);
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_234338_(WorldGodRenderer.WHITE));
        for (int hand = 0; hand < 2; hand++) {
            float flex = pose[17 + hand];
            if (flex < 0.1F) continue;
            // previous and current hold at least two hand positions, indexed 0 and 1 by hand.
            Vector3f start = new Vector3f(previous[hand]).lerp(current[hand], partial);
            for (int tendon = 0; tendon < 3; tendon++) {
                Vector3f last = point(start, lock, 0, flex, tendon);
                for (int step = 1; step <= 18; step++) {
                    float along = step / 18F;
                    Vector3f next = point(start, lock, along, flex, tendon);
                    // The segment direction crossed with up gives a horizontal width vector; a
                    // nearly vertical segment falls back to the x axis.
                    Vector3f side = new Vector3f(next).sub(last).cross(0, 1, 0);
                    if (side.lengthSquared() < 0.0001F) side.set(1, 0, 0);
                    // The middle tendon is about twice as wide; with impact 0 it is 0.035 × 0.65 ≈
                    // 0.023 wide.
                    side.normalize().mul((tendon == 1 ? 0.035F : 0.018F) * (0.65F + pose[19]));
                    // Flex above 1 is capped, so a flex of 0.5 gives alpha 90 for the middle
                    // tendon and 42 for the outer ones.
                    int alpha = (int) (Math.min(1F, flex) * (tendon == 1 ? 180 : 85));
                    // Four vertices per step form one quad spanning the segment, offset ± the side
                    // vector.
                    vertex(buffer, poseStack, last, side, 1, alpha, pose[19]);
                    vertex(buffer, poseStack, last, side, -1, alpha, pose[19]);
                    vertex(buffer, poseStack, next, side, -1, alpha, pose[19]);
                    vertex(buffer, poseStack, next, side, 1, alpha, pose[19]);
                    last = next;
                }
            }
        }
    }

    private static Vector3f point(Vector3f start, Vector3f end, float along, float flex, int tendon) {
        Vector3f result = new Vector3f(start).lerp(end, along);
        // The arch is 0 at both ends and peaks at along 0.5; flex 1 gives no lift, and flex above
        // 1 bows the ribbon downward.
        float arch = (float) Math.sin(Math.PI * along);
        result.y += arch * (1F - flex) * 5F;
        // Tendons 0 and 2 bow ±0.36 sideways at the midpoint while tendon 1 stays centred.
        result.x += arch * (tendon - 1) * 0.36F;
        return result;
    }

    private static void vertex(VertexConsumer buffer, PoseStack poseStack, Vector3f position,
            Vector3f side, float direction, int alpha, float flash) {
        // With flash 0 the colour is (245, 60, 73); flash 0.5 gives (245, 127, 130), as the casts
        // truncate.
        buffer.m_252986_(poseStack.m_85850_().m_252922_(), position.x + side.x * direction,
                        position.y + side.y * direction, position.z + side.z * direction)
                .m_6122_(245, 60 + (int) (flash * 135F), 73 + (int) (flash * 115F), alpha)
                .m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(poseStack.m_85850_().m_252943_(), 0, 1, 0).m_5752_();
    }
}
