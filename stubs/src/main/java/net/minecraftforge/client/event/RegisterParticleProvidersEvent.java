// Stand-in for the host's RegisterParticleProvidersEvent: particle providers, recorded and passed to the engine.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    private final ParticleEngine engine;
    private final Map<ParticleType<?>, Object> registered = new LinkedHashMap<>();

    public RegisterParticleProvidersEvent(ParticleEngine engine) {
        this.engine = engine;
    }

    /**
     * With no engine both register calls only record into the map; the host event always hands
     * each provider to its particle engine.
     */
    public RegisterParticleProvidersEvent() {
        this(null);
    }

    public <T extends ParticleOptions> void registerSpecial(ParticleType<T> type, ParticleProvider<T> provider) {
        registered.put(type, provider);
        if (engine != null) engine.register(type, provider);
    }

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        registered.put(type, registration);
        if (engine != null) engine.register(type, registration);
    }

    /** Particle type to the provider or sprite registration given. */
    public Map<ParticleType<?>, Object> registered() { return registered; }
}
