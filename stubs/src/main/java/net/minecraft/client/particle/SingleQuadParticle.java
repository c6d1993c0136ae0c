// Stand-in for the host's SingleQuadParticle: a camera-facing quad of a given size; drawing does nothing.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public abstract class SingleQuadParticle extends Particle {
    protected float f_107663_;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
        super(level, x, y, z, vx, vy, vz);
        this.f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    }

    /** getQuadSize */
    public float m_5902_(float partialTick) { return f_107663_; }

    /**
     * Empty in this stub; the game's version writes a camera-facing, four-vertex quad to the
     * consumer.
     */
    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {}
}
