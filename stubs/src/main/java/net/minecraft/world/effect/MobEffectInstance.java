// Stand-in for the host's MobEffectInstance: an effect with duration, amplifier and flags.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect) { this(effect, 0, 0); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }
    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect getEffect() { return effect; }
    public MobEffect m_19544_() { return effect; }
    public int getDuration() { return duration; }
    public int m_19557_() { return duration; }
    public int getAmplifier() { return amplifier; }
    public int m_19564_() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean m_19571_() { return ambient; }
    public boolean isVisible() { return visible; }
    public boolean m_19572_() { return visible; }
    public boolean showIcon() { return showIcon; }
    public boolean m_19575_() { return showIcon; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    public boolean m_267577_() { return isInfiniteDuration(); }
    public boolean endsWithin(int ticks) { return !isInfiniteDuration() && duration <= ticks; }
    public boolean m_267633_(int ticks) { return endsWithin(ticks); }
    public String getDescriptionId() { return effect.getDescriptionId(); }
    public String m_19576_() { return getDescriptionId(); }

    /** Merges a new application into this one as the game does; true if anything changed. */
    public boolean update(MobEffectInstance other) {
        // A stronger application simply replaces amplifier and duration here; the game keeps the
        // weaker one as a hidden effect that resumes once the stronger one ends.
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (isShorterDurationThan(other)) {
            if (other.amplifier == amplifier) { duration = other.duration; changed = true; }
        }
        if (!other.ambient && ambient || changed) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }
    public boolean m_19558_(MobEffectInstance other) { return update(other); }
    private boolean isShorterDurationThan(MobEffectInstance o) {
        return !isInfiniteDuration() && (duration < o.duration || o.isInfiniteDuration());
    }

    /** One tick of the effect; false once it has run out. */
    public boolean tick() {
        // Only counts down, with no entity and no per-tick action; the game's tick takes the
        // entity and applies the effect when its timing calls for it.
        if (isInfiniteDuration()) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    public CompoundTag save(CompoundTag tag) {
        String id = null;
        for (var e : MobEffects.all().entrySet()) if (e.getValue() == effect) id = e.getKey();
        if (id != null) tag.putString("id", id);
        tag.putByte("Amplifier", (byte) amplifier);
        tag.putInt("Duration", duration);
        tag.putBoolean("Ambient", ambient);
        tag.putBoolean("ShowParticles", visible);
        tag.putBoolean("ShowIcon", showIcon);
        return tag;
    }
    public CompoundTag m_19555_(CompoundTag tag) { return save(tag); }
    public static MobEffectInstance load(CompoundTag tag) {
        MobEffect e = MobEffects.all().get(tag.getString("id"));
        if (e == null) return null;
        return new MobEffectInstance(e, tag.getInt("Duration"), tag.getByte("Amplifier"),
                tag.getBoolean("Ambient"), !tag.contains("ShowParticles") || tag.getBoolean("ShowParticles"),
                !tag.contains("ShowIcon") || tag.getBoolean("ShowIcon"));
    }
    public static MobEffectInstance m_19560_(CompoundTag tag) { return load(tag); }

    @Override
    public int compareTo(MobEffectInstance o) {
        // Orders by duration alone, longest first; the game's ordering also weighs the ambient
        // flag and the effect colour.
        return Integer.compare(o.duration, duration);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MobEffectInstance m && duration == m.duration && amplifier == m.amplifier
                && ambient == m.ambient && effect == m.effect;
    }

    @Override
    public int hashCode() { return effect.hashCode() * 31 + duration * 7 + amplifier; }

    @Override
    public String toString() {
        // Leaves out the particle and icon notes that the game's version appends when those are
        // hidden.
        return getDescriptionId() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + duration;
    }
}
