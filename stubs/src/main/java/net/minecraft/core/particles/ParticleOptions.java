// Stand-in for the host's ParticleOptions: a particle type plus its parameters.
package net.minecraft.core.particles;

import net.minecraft.network.FriendlyByteBuf;

public interface ParticleOptions {
    ParticleType<?> getType();
    default void writeToNetwork(FriendlyByteBuf buf) {}
    String writeToString();
    default ParticleType<?> m_6012_() { return getType(); }
}
