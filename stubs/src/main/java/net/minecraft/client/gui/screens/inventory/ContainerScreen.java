// Stand-in for the host's ContainerScreen: the screen of a chest-style menu; draws its two labels and lists its slots.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    public ContainerScreen(ChestMenu menu, Inventory inventory, Component title) { super(menu, inventory, title); }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int left = (width - 176) / 2, top = (height - 114 - f_97732_.getRowCount() * 18) / 2;
        g.drawString(font, title, left + 8, top + 6, 0x404040, false);
        g.drawString(font, f_169604_, left + 8, top + f_97732_.getRowCount() * 18 + 20, 0x404040, false);
        super.render(g, mouseX, mouseY, partialTick);
    }

    /** The slots that hold something, one line each (start hook for the screen listing). */
    public List<String> slots() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < f_97732_.getRowCount() * 9; i++) {
            ItemStack s = f_97732_.getContainer().getItem(i);
            if (!s.isEmpty()) out.add("slot " + i + ": " + s.getCount() + " " + s.getHoverName().getString());
        }
        return out;
    }
}
