// Stand-in for the host's AbstractContainerScreen: a screen showing a container menu; closing it closes the menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** menu */
    protected final T f_97732_;
    /** playerInventoryTitle */
    protected final Component f_169604_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = inventory == null ? Component.m_237119_() : Component.m_237115_("container.inventory");
    }

    /** getMenu */
    public T m_6262_() { return f_97732_; }
    public T getMenu() { return f_97732_; }

    @Override
    public boolean isPauseScreen() { return false; }

    /** Closing the screen tells the server the menu is closed, as the game does. */
    @Override
    public void onClose() {
        if (f_96541_ != null && f_96541_.f_91074_ != null) f_96541_.f_91074_.closeContainer();
        super.onClose();
    }
}
