// Stand-in for the host's AbstractContainerMenu: an open container screen's server side (plain).
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    @Nullable private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }
    public abstract boolean stillValid(Player player);
    public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }
    public void removed(Player player) {}
    /**
     * Does nothing here; the game's menu sends changed slots and data to the client.
     */
    public void broadcastChanges() {}

    public MenuType<?> m_6772_() { return getType(); }
    public boolean m_6875_(Player player) { return stillValid(player); }
    public void m_6877_(Player player) { removed(player); }
}
