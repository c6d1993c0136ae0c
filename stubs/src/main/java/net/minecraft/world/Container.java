// Stand-in for the host's Container: numbered item slots (chests, inventories).
package net.minecraft.world;

import java.util.Set;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int LARGE_MAX_STACK_SIZE = 64;
    int DEFAULT_DISTANCE_LIMIT = 8;

    int getContainerSize();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack stack);
    void setChanged();

    /**
     * In the game's Container, isEmpty, removeItem and removeItemNoUpdate have no default, so each
     * implementor writes its own; these bodies exist only in this stub.
     */
    default boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }
    default ItemStack removeItem(int slot, int count) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack out = s.split(count);
        if (!out.isEmpty()) setChanged();
        return out;
    }
    default ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return s;
    }
    default int getMaxStackSize() { return LARGE_MAX_STACK_SIZE; }
    /**
     * Every player passes in this stub, while in the game stillValid has no default and each
     * container must supply its own check.
     */
    default boolean stillValid(Player player) { return true; }
    default void startOpen(Player player) {}
    default void stopOpen(Player player) {}
    default boolean canPlaceItem(int slot, ItemStack stack) { return true; }
    default boolean canTakeItem(Container target, int slot, ItemStack stack) { return true; }
    default void clearContent() { for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY); }
    default int countItem(Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.getItem().equals(item)) n += s.getCount();
        }
        return n;
    }
    default boolean hasAnyOf(Set<Item> items) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (items.contains(s.getItem()) && s.getCount() > 0) return true;
        }
        return false;
    }

    default int m_6643_() { return getContainerSize(); }
    default boolean m_7983_() { return isEmpty(); }
    default ItemStack m_8020_(int slot) { return getItem(slot); }
    default ItemStack m_7407_(int slot, int count) { return removeItem(slot, count); }
    default ItemStack m_8016_(int slot) { return removeItemNoUpdate(slot); }
    default void m_6836_(int slot, ItemStack stack) { setItem(slot, stack); }
    default int m_6893_() { return getMaxStackSize(); }
    default void m_6596_() { setChanged(); }
    default boolean m_6542_(Player player) { return stillValid(player); }
    default void m_5856_(Player player) { startOpen(player); }
    default void m_5785_(Player player) { stopOpen(player); }
    default boolean m_7013_(int slot, ItemStack stack) { return canPlaceItem(slot, stack); }
    default void m_6211_() { clearContent(); }
    default int m_18947_(Item item) { return countItem(item); }
    default boolean m_18949_(Set<Item> items) { return hasAnyOf(items); }
}
