// Stand-in for the host's RenderSystem: keeps simple render state, issues no GL calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class RenderSystem {
    private static final float[] shaderColor = {1, 1, 1, 1};
    private static final float[] fogColor = {0, 0, 0, 0};
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];
    private static float fogStart = 0.0F;
    private static float fogEnd = 1.0F;
    private static FogShape fogShape = FogShape.SPHERE;
    private static ShaderInstance shader;
    private static Matrix4f projection = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static final PoseStack modelViewStack = new PoseStack();
    private static boolean blend, depthTest = true, cull = true, depthMask = true;

    /**
     * Changes take effect at once on any thread; the game queues calls made off the render thread.
     */
    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    public static float[] getShaderColor() { return shaderColor; }

    public static void setShaderFogStart(float start) { fogStart = start; }
    public static float getShaderFogStart() { return fogStart; }
    public static void setShaderFogEnd(float end) { fogEnd = end; }
    public static float getShaderFogEnd() { return fogEnd; }
    public static void setShaderFogShape(FogShape shape) { fogShape = shape; }
    public static FogShape getShaderFogShape() { return fogShape; }

    public static void setShaderFogColor(float r, float g, float b, float a) {
        fogColor[0] = r; fogColor[1] = g; fogColor[2] = b; fogColor[3] = a;
    }

    public static void setShaderFogColor(float r, float g, float b) { setShaderFogColor(r, g, b, 1.0F); }
    public static float[] getShaderFogColor() { return fogColor; }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static ShaderInstance getShader() { return shader; }

    /**
     * Keeps the location itself; the game loads it through the texture manager and stores its GL
     * texture id, which getShaderTexture returns.
     */
    public static void setShaderTexture(int unit, ResourceLocation texture) {
        if (unit >= 0 && unit < shaderTextures.length) shaderTextures[unit] = texture;
    }

    public static ResourceLocation getShaderTexture(int unit) { return shaderTextures[unit]; }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projection = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static Matrix4f getProjectionMatrix() { return projection; }
    public static VertexSorting getVertexSorting() { return vertexSorting; }
    public static PoseStack getModelViewStack() { return modelViewStack; }
    /**
     * A no-op; the game copies the model-view stack's top pose to the shader here.
     */
    public static void applyModelViewMatrix() {}

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static void defaultBlendFunc() {}
    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    public static void depthMask(boolean mask) { depthMask = mask; }

    public static boolean isBlendEnabled() { return blend; }
    public static boolean isDepthTestEnabled() { return depthTest; }
    public static boolean isCullEnabled() { return cull; }
    public static boolean isDepthMaskEnabled() { return depthMask; }
}
