// Stand-in for the host's ParticleTypes: the vanilla particle types the mod spawns (registered on load).
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    private static <T extends ParticleType<?>> T register(String id, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, new ResourceLocation(id), type);
    }
    /**
     * Every simple type here gets overrideLimiter false, while the game registers explosion,
     * explosion_emitter and sonic_boom with true.
     */
    private static SimpleParticleType simple(String id) { return register(id, new SimpleParticleType(false)); }
    /**
     * These anonymous types carry no deserializer or codec, which the game's ParticleType
     * declares, so their options cannot be parsed here.
     */
    private static <T extends ParticleOptions> ParticleType<T> complex(String id) { return register(id, new ParticleType<T>(false) {}); }

    public static final ParticleType<BlockParticleOption> BLOCK = complex("block");
    public static final ParticleType<DustParticleOptions> DUST = complex("dust");
    public static final ParticleType<BlockParticleOption> FALLING_DUST = complex("falling_dust");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType SOUL_FIRE_FLAME = simple("soul_fire_flame");
    public static final SimpleParticleType SOUL = simple("soul");
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
    public static final SimpleParticleType LAVA = simple("lava");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType PORTAL = simple("portal");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType SWEEP_ATTACK = simple("sweep_attack");
    public static final SimpleParticleType ASH = simple("ash");
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType CRIT = simple("crit");
    public static final SimpleParticleType FALLING_LAVA = simple("falling_lava");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType EXPLOSION_EMITTER = simple("explosion_emitter");
    public static final SimpleParticleType EXPLOSION = simple("explosion");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
    public static final SimpleParticleType SONIC_BOOM = simple("sonic_boom");

    // SRG names; the 1.17+/1.19 ones (f_175830_, f_235902_) are read from their call sites.
    public static final ParticleType<BlockParticleOption> f_123794_ = BLOCK;
    public static final SimpleParticleType f_123745_ = SOUL_FIRE_FLAME;
    public static final SimpleParticleType f_123746_ = SOUL;
    public static final SimpleParticleType f_123755_ = LARGE_SMOKE;
    public static final SimpleParticleType f_123756_ = LAVA;
    public static final SimpleParticleType f_123759_ = POOF;
    public static final SimpleParticleType f_123762_ = SMOKE;
    public static final SimpleParticleType f_123766_ = SWEEP_ATTACK;
    public static final SimpleParticleType f_123783_ = ASH;
    public static final SimpleParticleType f_123796_ = CLOUD;
    public static final SimpleParticleType f_123797_ = CRIT;
    public static final SimpleParticleType f_123801_ = FALLING_LAVA;
    public static final SimpleParticleType f_123810_ = END_ROD;
    public static final SimpleParticleType f_123812_ = EXPLOSION_EMITTER;
    public static final SimpleParticleType f_123813_ = EXPLOSION;
    public static final SimpleParticleType f_175830_ = ELECTRIC_SPARK;
    public static final SimpleParticleType f_235902_ = SONIC_BOOM;
}
