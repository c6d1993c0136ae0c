// Stand-in for the host's DimensionSpecialEffects: per-dimension sky and fog settings, kept by id.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public abstract class DimensionSpecialEffects {
    /** Effects by dimension-type effects id; RegisterDimensionSpecialEffectsEvent adds to it. */
    private static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new HashMap<>();
    private static final DimensionSpecialEffects OVERWORLD = new OverworldEffects();

    static {
        EFFECTS.put(new ResourceLocation("minecraft", "overworld"), OVERWORLD);
        EFFECTS.put(new ResourceLocation("minecraft", "the_nether"), new NetherEffects());
        EFFECTS.put(new ResourceLocation("minecraft", "the_end"), new EndEffects());
    }

    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType,
            boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    public static void register(ResourceLocation id, DimensionSpecialEffects effects) {
        EFFECTS.put(id, effects);
    }

    /** The effects registered for an effects id; the overworld's when none is. */
    public static DimensionSpecialEffects forId(ResourceLocation id) {
        return EFFECTS.getOrDefault(id, OVERWORLD);
    }

    /** getBrightnessDependentFogColor */
    public abstract Vec3 m_5927_(Vec3 color, float brightness);

    /** isFoggyAt */
    public abstract boolean m_5781_(int x, int z);

    /** getCloudHeight */
    public float m_108871_() { return cloudLevel; }

    /** hasGround */
    public boolean m_108882_() { return hasGround; }

    /** skyType */
    public SkyType m_108883_() { return skyType; }

    /** forceBrightLightmap */
    public boolean m_108884_() { return forceBrightLightmap; }

    /** constantAmbientLight */
    public boolean m_108885_() { return constantAmbientLight; }

    /** Forge: true when the effects drew the clouds themselves. */
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack,
            double camX, double camY, double camZ, Matrix4f projectionMatrix) {
        return false;
    }

    /** Forge: true when the effects drew the sky themselves. */
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack poseStack,
            Camera camera, Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        return false;
    }

    /** Forge: true when the effects drew rain and snow themselves. */
    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture,
            double camX, double camY, double camZ) {
        return false;
    }

    /** Forge: true when the effects ticked rain themselves. */
    public boolean tickRain(ClientLevel level, int ticks, Camera camera) {
        return false;
    }

    /** Forge: lets the effects change one lightmap pixel. */
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken, float blockLightRedFlicker,
            float skyLight, int pixelX, int pixelY, Vector3f colors) {}

    public enum SkyType {
        NONE, NORMAL, END
    }

    public static class OverworldEffects extends DimensionSpecialEffects {
        public OverworldEffects() {
            super(192.0F, true, SkyType.NORMAL, false, false);
        }

        @Override
        public Vec3 m_5927_(Vec3 color, float brightness) {
            return new Vec3(color.f_82479_ * (brightness * 0.94F + 0.06F), color.f_82480_ * (brightness * 0.94F + 0.06F),
                    color.f_82481_ * (brightness * 0.91F + 0.09F));
        }

        @Override
        public boolean m_5781_(int x, int z) { return false; }
    }

    public static class NetherEffects extends DimensionSpecialEffects {
        public NetherEffects() {
            super(Float.NaN, true, SkyType.NONE, false, true);
        }

        @Override
        public Vec3 m_5927_(Vec3 color, float brightness) { return color; }

        @Override
        public boolean m_5781_(int x, int z) { return true; }
    }

    public static class EndEffects extends DimensionSpecialEffects {
        public EndEffects() {
            super(Float.NaN, false, SkyType.END, true, false);
        }

        @Override
        public Vec3 m_5927_(Vec3 color, float brightness) {
            return new Vec3(color.f_82479_ * 0.15F, color.f_82480_ * 0.15F, color.f_82481_ * 0.15F);
        }

        @Override
        public boolean m_5781_(int x, int z) { return false; }
    }
}
