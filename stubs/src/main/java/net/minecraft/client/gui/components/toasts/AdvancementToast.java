// Stand-in for the host's AdvancementToast: the "advancement made" pop-up.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.DisplayInfo;

public class AdvancementToast implements Toast {
    private final Advancement advancement;

    public AdvancementToast(Advancement advancement) {
        this.advancement = advancement;
    }

    public Advancement advancement() { return advancement; }

    @Override
    public String describe() {
        DisplayInfo display = advancement.m_138320_();
        if (display == null) return "advancement " + advancement.m_138327_();
        return "advancement " + display.m_14977_().getString() + ": " + display.m_14985_().getString();
    }
}
