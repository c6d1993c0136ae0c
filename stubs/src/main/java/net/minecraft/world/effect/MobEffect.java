// Stand-in for the host's MobEffect: a kind of status effect with its category and colour.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private String descriptionId;

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    MobEffect named(String id) { this.descriptionId = "effect.minecraft." + id; return this; }

    public MobEffectCategory getCategory() { return category; }
    public MobEffectCategory m_19483_() { return category; }
    public int getColor() { return color; }
    public int m_19484_() { return color; }
    public boolean isBeneficial() { return category == MobEffectCategory.BENEFICIAL; }
    public boolean m_19486_() { return isBeneficial(); }
    /**
     * Always false in this stub, even for instant health and instant damage, which the game
     * reports as instantaneous.
     */
    public boolean isInstantenous() { return false; }
    public String getDescriptionId() { return descriptionId == null ? "effect.unregistered" : descriptionId; }
    public String m_19481_() { return getDescriptionId(); }
    public Component getDisplayName() { return Component.translatable(getDescriptionId()); }
    public Component m_19482_() { return getDisplayName(); }

    @Override
    public String toString() { return getDescriptionId(); }
}
