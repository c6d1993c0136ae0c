// Stand-in for the host's SimpleParticleType: a particle type without parameters (its own options).
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter); }
    @Override public SimpleParticleType getType() { return this; }
    @Override public SimpleParticleType m_6012_() { return this; }
    @Override public String writeToString() { return idString(); }
    @Override public String toString() { return idString(); }
}
