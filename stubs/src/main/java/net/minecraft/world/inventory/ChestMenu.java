// Stand-in for the host's ChestMenu: a chest-style menu over a container of 9 x rows slots; a shift-click moves a slot into the inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int id, Inventory playerInventory, Container container, int rows) {
        super(type, id);
        // The game also checks that the container has rows times 9 slots and opens it for the
        // player; this stub does neither.
        this.container = container;
        this.containerRows = rows;
    }

    public static ChestMenu oneRow(int id, Inventory inv, Container c) { return new ChestMenu(MenuType.GENERIC_9x1, id, inv, c, 1); }
    public static ChestMenu twoRows(int id, Inventory inv, Container c) { return new ChestMenu(MenuType.GENERIC_9x2, id, inv, c, 2); }
    public static ChestMenu threeRows(int id, Inventory inv, Container c) { return new ChestMenu(MenuType.GENERIC_9x3, id, inv, c, 3); }
    public static ChestMenu fourRows(int id, Inventory inv, Container c) { return new ChestMenu(MenuType.GENERIC_9x4, id, inv, c, 4); }
    public static ChestMenu fiveRows(int id, Inventory inv, Container c) { return new ChestMenu(MenuType.GENERIC_9x5, id, inv, c, 5); }
    public static ChestMenu sixRows(int id, Inventory inv, Container c) { return new ChestMenu(MenuType.GENERIC_9x6, id, inv, c, 6); }
    public static ChestMenu m_39246_(int id, Inventory inv, Container c) { return threeRows(id, inv, c); }
    public static ChestMenu m_39237_(int id, Inventory inv, Container c) { return sixRows(id, inv, c); }

    /** A shift-click on a chest slot: its stack moves into the player's inventory; what does not fit stays. Returns what moved. */
    @Override public ItemStack quickMoveStack(Player player, int slot) {
        // Slot numbers past the chest give nothing here; in the game they are the player's slots,
        // shift-clicked into the chest.
        if (slot < 0 || slot >= containerRows * 9 || container.getItem(slot).isEmpty()) return ItemStack.EMPTY;
        ItemStack stack = container.getItem(slot);
        ItemStack moved = stack.copy();
        player.getInventory().add(stack);
        moved.shrink(stack.getCount());
        if (stack.isEmpty()) container.setItem(slot, ItemStack.EMPTY);
        container.setChanged();
        return moved;
    }
    @Override public boolean stillValid(Player player) { return container.stillValid(player); }
    @Override public void removed(Player player) { container.stopOpen(player); }
    public Container getContainer() { return container; }
    public int getRowCount() { return containerRows; }
    public Container m_39261_() { return getContainer(); }
}
