// Stand-in for the host's DifficultyInstance: the local difficulty at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effective;

    public DifficultyInstance(Difficulty base, long dayTime, long inhabitedTime, float moonBrightness) {
        this.base = base;
        // Ignores inhabitedTime and moonBrightness, unlike the game, whose local difficulty also
        // rises with both of them.
        this.effective = base == Difficulty.PEACEFUL ? 0.0F : base.getId() + Math.min(1.0F, dayTime / 1_440_000.0F);
    }
    public Difficulty getDifficulty() { return base; }
    public float getEffectiveDifficulty() { return effective; }
    public boolean isHard() { return effective >= Difficulty.HARD.ordinal(); }
    public boolean isHarderThan(float f) { return effective > f; }
    public float getSpecialMultiplier() { return effective < 2.0F ? 0.0F : effective > 4.0F ? 1.0F : (effective - 2.0F) / 2.0F; }

    public Difficulty m_19048_() { return getDifficulty(); }
    public float m_19056_() { return getEffectiveDifficulty(); }
    public boolean m_19049_(float f) { return isHarderThan(f); }
    public float m_19057_() { return getSpecialMultiplier(); }
}
