/*
 * Bends a grid of 40 by 56 cells to an array of normalized x,y vertex positions given by the
 * caller, then draws it textured, either as quads into a world buffer or at once on screen. The
 * mesh holds 41 by 57 vertices in row-major order with two floats each, so it needs at least 4674
 * entries. Vertex i sits in column i % 41 and row i / 41, and its texture coordinate comes from
 * that grid position, not from the moved point.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** Draws a textured 40x56 grid mesh, deformed by the given points, in the world or on the GUI. */
public final class InkSprite {
  /// Like world(), but with a caller-supplied RenderType and alpha.
  public static void worldWithType(PoseStack pose, MultiBufferSource buffers, float size, float yaw,
      int light, boolean glow, float[] mesh, float tintAlpha, RenderType type) {
    pose.m_85836_();
    // Turning by 180 minus yaw faces the quad toward the given yaw. The glow shift of 0.02 along
    // local z puts a glow layer just ahead of a base layer drawn at the same spot.
    pose.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
    if (glow)
      pose.m_85837_(0, 0, .02);
    VertexConsumer v = buffers.m_6299_(type);
    for (int r = 0; r < 56; r++)
      for (int c = 0; c < 40; c++) {
        // These are the corners of cell (r,c): a is top-left, b is top-right, d is bottom-left one
        // row down, and q is bottom-right. For r=1, c=2 this gives a=43, b=44, d=84, q=85.
        int a = r * 41 + c, b = a + 1, q = b + 40 + 1, d = a + 40 + 1;
        vertex(v, pose, mesh, d, size, light, tintAlpha);
        vertex(v, pose, mesh, q, size, light, tintAlpha);
        vertex(v, pose, mesh, b, size, light, tintAlpha);
        vertex(v, pose, mesh, a, size, light, tintAlpha);
      }
    pose.m_85849_();
  }

  public static void world(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture,
      float size, float yaw, int light, boolean glow, float[] mesh) {
    worldWithType(pose, buffers, size, yaw, light, glow, mesh, 1f, glow ? RenderType.m_110488_(texture) : RenderType.m_110458_(texture));
  }

  private static void vertex(VertexConsumer v, PoseStack pose, float[] mesh, int i, float size,
      int light, float tintAlpha) {
    float u = i % 41 / 40f, vv = i / 41 / 56f;
    // X is centred on 0.5 and y is flipped, so a point at (0.5, 1) lands at the origin and (0.5,
    // 0) at height size. Tint alpha is scaled to 0..255 and clamped, so 1.2 gives 255.
    v.m_252986_(pose.m_85850_().m_252922_(), (mesh[i * 2] - .5f) * size, (1f - mesh[i * 2 + 1]) * size, 0)
      .m_6122_(255, 255, 255, Math.max(0, Math.min(255, (int) (tintAlpha * 255))))
      .m_7421_(u, vv)
      .m_86008_(OverlayTexture.f_118083_)
      .m_85969_(light)
      .m_252939_(pose.m_85850_().m_252943_(), 0, 0, 1)
      .m_5752_();
  }

  public static void gui(GuiGraphics graphics, ResourceLocation texture, float x, float y,
      float size, float[] mesh) {
    graphics.m_280262_();
    RenderSystem.disableCull();
    // Culling and depth testing are off so the bent mesh draws whatever its winding or depth, and
    // both are switched back on at the end.
    RenderSystem.disableDepthTest();
    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
    RenderSystem.setShader(GameRenderer::m_172820_);
    RenderSystem.setShaderTexture(0, texture);
    RenderSystem.setShaderColor(1, 1, 1, 1);
    BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
    buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
    Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
    for (int r = 0; r < 56; r++)
      for (int c = 0; c < 40; c++) {
        // Here q is the bottom-right corner a+42 and q-1 is the bottom-left. GUI y grows downward,
        // so no flip is applied.
        int a = r * 41 + c, q = a + 40 + 2;
        for (int i : new int[] { a, a + 1, q, q - 1 }) {
          float u = i % 41 / 40f, v = i / 41 / 56f;
          buffer.m_252986_(matrix, x + mesh[i * 2] * size, y + mesh[i * 2 + 1] * size, 0).m_7421_(u, v).m_6122_(255, 255, 255, 255).m_5752_();
        }
      }
    BufferUploader.m_231202_(buffer.m_231175_());
    RenderSystem.setShaderColor(1, 1, 1, 1);
    RenderSystem.enableDepthTest();
    RenderSystem.enableCull();
  }

  public static int minimumLight(int light, int block, int sky) {
    // The block and sky parts of packed light are raised separately. With block 9 and sky 6, light
    // with block 3 and sky 15 becomes block 9 and sky 15.
    return LightTexture.m_109885_(Math.max(block, LightTexture.m_109883_(light)),
      Math.max(sky, LightTexture.m_109894_(light)));
  }
}
