// Stand-in for the host's SoundType: volume, pitch and the sounds a block makes.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    private final float volume, pitch;
    private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume; this.pitch = pitch; this.breakSound = breakSound; this.stepSound = stepSound;
        this.placeSound = placeSound; this.hitSound = hitSound; this.fallSound = fallSound;
    }
    private static SoundType of(String name) { return of(name, 1.0F, 1.0F); }
    private static SoundType of(String name, float volume, float pitch) {
        return new SoundType(volume, pitch, ev(name, "break"), ev(name, "step"), ev(name, "place"), ev(name, "hit"), ev(name, "fall"));
    }
    private static SoundEvent ev(String name, String what) {
        // Each call builds a new event from the name, while the game's sound types reuse the
        // events registered in SoundEvents.
        return SoundEvent.createVariableRangeEvent(new ResourceLocation("block." + name + "." + what));
    }

    public static final SoundType WOOD = of("wood");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType GRASS = of("grass");
    public static final SoundType STONE = of("stone");
    public static final SoundType METAL = of("metal", 1.0F, 1.5F);
    public static final SoundType GLASS = of("glass");
    public static final SoundType WOOL = of("wool");
    public static final SoundType SAND = of("sand");
    public static final SoundType LANTERN = of("lantern");
    public static final SoundType CANDLE = of("candle");
    public static final SoundType AMETHYST = of("amethyst_block");
    public static final SoundType DEEPSLATE = of("deepslate");
    public static final SoundType SCULK = of("sculk");
    public static final SoundType SLIME_BLOCK = of("slime_block");
    public static final SoundType BONE_BLOCK = of("bone_block");
    public static final SoundType NETHERRACK = of("netherrack");
    public static final SoundType WART_BLOCK = of("wart_block");
    public static final SoundType SHROOMLIGHT = of("shroomlight");
    public static final SoundType CHAIN = of("chain");
    public static final SoundType POLISHED_DEEPSLATE = of("polished_deepslate");
    public static final SoundType DEEPSLATE_TILES = of("deepslate_tiles");

    public static final SoundType f_56736_ = WOOD;
    public static final SoundType f_56739_ = GRAVEL;
    public static final SoundType f_56740_ = GRASS;
    public static final SoundType f_56742_ = STONE;
    public static final SoundType f_56743_ = METAL;
    public static final SoundType f_56744_ = GLASS;
    public static final SoundType f_56745_ = WOOL;
    public static final SoundType f_56746_ = SAND;
    public static final SoundType f_56750_ = SLIME_BLOCK;
    public static final SoundType f_56762_ = LANTERN;
    public static final SoundType f_154654_ = AMETHYST;
    public static final SoundType f_154677_ = DEEPSLATE;

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getStepSound() { return stepSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
    public SoundEvent getHitSound() { return hitSound; }
    public SoundEvent getFallSound() { return fallSound; }

    public float m_56773_() { return getVolume(); }
    public float m_56774_() { return getPitch(); }
    public SoundEvent m_56775_() { return getBreakSound(); }
    public SoundEvent m_56776_() { return getStepSound(); }
    public SoundEvent m_56777_() { return getPlaceSound(); }
    public SoundEvent m_56778_() { return getHitSound(); }
    public SoundEvent m_56779_() { return getFallSound(); }
}
