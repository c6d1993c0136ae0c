/*
 * Client particle for an ink square. The constructor randomises the lifetime, size and a
 * near-black tint. Each tick then shrinks and fades the square from its age fraction, and Provider
 * builds one square per spawn from the shared sprite set.
 */
package dev.zenlalor.uprising.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/** Shrinking, fading screen-aligned ink square. */
public final class InkSquareParticle extends TextureSheetParticle {
    private final float size0;

    InkSquareParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        // Reassigns the passed velocity after the superclass constructor, so the square moves
        // exactly as it was spawned.
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.m_108335_(sprites);
        // The lifetime is 18 plus a random draw bounded by 26.
        this.f_107225_ = 18 + this.f_107223_.m_188503_(26);
        // The starting size is 0.035 plus up to 0.06. It is kept as the base that each tick
        // shrinks from.
        this.size0 = 0.035F + this.f_107223_.m_188501_() * 0.06F;
        this.f_107663_ = this.size0;
        this.f_107226_ = -0.015F;
        this.f_172258_ = 0.94F;
        // A near-black grey, with blue raised by 0.02.
        float grey = this.f_107223_.m_188501_() * 0.06F;
        this.m_107253_(grey, grey, grey + 0.02F);
        this.f_107219_ = false;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // The age fraction t runs from 0 to 1. Size falls as 1 - t², so at t = 0.5 the square is
        // at 75% of its starting size.
        float t = (float) this.f_107224_ / this.f_107225_;
        this.f_107663_ = this.size0 * (1.0F - t * t);
        // Alpha stays at 1 until t = 0.6, then drops linearly to 0 at t = 1. For example, t = 0.8
        // gives 0.5.
        this.f_107230_ = 1.0F - Math.max(0.0F, t - 0.6F) / 0.4F;
        // Small random horizontal jitter of up to ±0.002 per tick, applied to x and z only.
        this.f_107215_ += (this.f_107223_.m_188501_() - 0.5F) * 0.004F;
        this.f_107217_ += (this.f_107223_.m_188501_() - 0.5F) * 0.004F;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double vx, double vy, double vz) {
            return new InkSquareParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
