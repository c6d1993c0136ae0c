// Stand-in for the host's Renderable: something drawn each frame.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface Renderable {
    /** render */
    void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    default void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) { m_88315_(g, mouseX, mouseY, partialTick); }
}
