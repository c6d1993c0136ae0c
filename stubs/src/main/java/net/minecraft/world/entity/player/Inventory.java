// Stand-in for the host's Inventory: a player's 36 slots, armour and off-hand, with the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final NonNullList<ItemStack> f_35974_ = items;
    public final NonNullList<ItemStack> f_35975_ = armor;
    public final NonNullList<ItemStack> f_35976_ = offhand;
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    /** The selected hotbar slot (0-8). */
    public int selected;
    public final Player player;
    public final Player f_35978_;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
        this.f_35978_ = player;
    }

    /** Each held stack's inventory tick, once a player tick, as the game does. */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++)
                if (!list.get(i).isEmpty()) list.get(i).inventoryTick(player.level(), player, i, selected == i);
    }

    public ItemStack getSelected() { return selected >= 0 && selected < SELECTION_SIZE ? items.get(selected) : ItemStack.EMPTY; }
    public ItemStack m_36056_() { return getSelected(); }
    public static int getSelectionSize() { return SELECTION_SIZE; }
    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < SELECTION_SIZE; }

    private boolean hasRemainingSpaceForItem(ItemStack have, ItemStack add) {
        return !have.isEmpty() && ItemStack.isSameItemSameTags(have, add) && have.isStackable()
                && have.getCount() < have.getMaxStackSize() && have.getCount() < getMaxStackSize();
    }
    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }
    public int m_36050_() { return getFreeSlot(); }
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }
    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameTags(stack, s)) return i;
        }
        return -1;
    }
    public int m_36030_(ItemStack stack) { return findSlotMatchingItem(stack); }

    /** Adds as much of the stack as fits (the stack shrinks by what went in); true if it all went in. */
    public boolean add(ItemStack stack) { return add(-1, stack); }
    public boolean m_36054_(ItemStack stack) { return add(stack); }
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.isDamaged() || !stack.isStackable()) {
            if (slot == -1) slot = getFreeSlot();
            if (slot >= 0) {
                // The game also sets a pop time of 5 on the stack it places in the slot; this stub
                // does not.
                items.set(slot, stack.copy());
                stack.setCount(0);
                setChanged();
                return true;
            }
            if (player.getAbilities().instabuild) { stack.setCount(0); return true; }
            return false;
        }
        int before;
        do {
            before = stack.getCount();
            if (slot == -1) stack.setCount(addResource(stack));
            else stack.setCount(addResource(slot, stack));
        } while (!stack.isEmpty() && stack.getCount() < before);
        if (stack.getCount() == before && player.getAbilities().instabuild) { stack.setCount(0); return true; }
        setChanged();
        return stack.getCount() < before;
    }
    public boolean m_36040_(int slot, ItemStack stack) { return add(slot, stack); }
    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) slot = getFreeSlot();
        return slot == -1 ? stack.getCount() : addResource(slot, stack);
    }
    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack have = getItem(slot);
        if (have.isEmpty()) {
            have = stack.copy();
            have.setCount(0);
            setItem(slot, have);
        }
        int room = Math.min(have.getMaxStackSize(), getMaxStackSize()) - have.getCount();
        int moved = Math.min(count, room);
        if (moved <= 0) return count;
        // No pop time is set on the grown stack, unlike the game, which sets it to 5.
        have.grow(moved);
        return count - moved;
    }
    /** Puts the stack back into the inventory; what does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack) { placeItemBackInInventory(stack, true); }
    public void m_150079_(ItemStack stack) { placeItemBackInInventory(stack); }
    public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == -1) slot = getFreeSlot();
            if (slot == -1) {
                player.drop(stack, false);
                break;
            }
            int moved = stack.getMaxStackSize() - getItem(slot).getCount();
            // sendPacket is ignored here, and a change is counted instead; when it is true, the
            // game sends the changed slot to a server player's client.
            if (add(slot, stack.split(moved))) setChanged();
        }
    }
    public void m_150076_(ItemStack stack, boolean sendPacket) { placeItemBackInInventory(stack, sendPacket); }

    private NonNullList<ItemStack> compartmentOf(int[] slot) {
        for (NonNullList<ItemStack> c : compartments) {
            if (slot[0] < c.size()) return c;
            slot[0] -= c.size();
        }
        return null;
    }

    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }
    public int m_6643_() { return getContainerSize(); }
    @Override public boolean isEmpty() {
        for (NonNullList<ItemStack> c : compartments) for (ItemStack s : c) if (!s.isEmpty()) return false;
        return true;
    }
    public boolean m_7983_() { return isEmpty(); }
    @Override public ItemStack getItem(int slot) {
        int[] i = {slot};
        NonNullList<ItemStack> c = compartmentOf(i);
        return c == null ? ItemStack.EMPTY : c.get(i[0]);
    }
    public ItemStack m_8020_(int slot) { return getItem(slot); }
    @Override public ItemStack removeItem(int slot, int count) {
        int[] i = {slot};
        NonNullList<ItemStack> c = compartmentOf(i);
        if (c == null || c.get(i[0]).isEmpty()) return ItemStack.EMPTY;
        ItemStack out = c.get(i[0]).split(count);
        if (c.get(i[0]).isEmpty()) c.set(i[0], ItemStack.EMPTY);
        setChanged();
        return out;
    }
    public ItemStack m_7407_(int slot, int count) { return removeItem(slot, count); }
    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> c : compartments)
            for (int i = 0; i < c.size(); i++) if (c.get(i) == stack) { c.set(i, ItemStack.EMPTY); return; }
    }
    public void m_36057_(ItemStack stack) { removeItem(stack); }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        int[] i = {slot};
        NonNullList<ItemStack> c = compartmentOf(i);
        if (c == null) return ItemStack.EMPTY;
        ItemStack out = c.get(i[0]);
        c.set(i[0], ItemStack.EMPTY);
        return out;
    }
    public ItemStack m_8016_(int slot) { return removeItemNoUpdate(slot); }
    @Override public void setItem(int slot, ItemStack stack) {
        int[] i = {slot};
        NonNullList<ItemStack> c = compartmentOf(i);
        // A null stack is stored as EMPTY in this stub; the game hands it to NonNullList.set,
        // which throws on null.
        if (c != null) c.set(i[0], stack == null ? ItemStack.EMPTY : stack);
    }
    public void m_6836_(int slot, ItemStack stack) { setItem(slot, stack); }
    @Override public void setChanged() { timesChanged++; }
    public void m_6596_() { setChanged(); }
    public int getTimesChanged() { return timesChanged; }
    @Override public boolean stillValid(Player p) { return !player.isRemoved() && player.distanceToSqr(p) <= 64.0; }
    public boolean m_6542_(Player p) { return stillValid(p); }
    @Override public void clearContent() { for (NonNullList<ItemStack> c : compartments) c.clear(); }
    public void m_6211_() { clearContent(); }

    public ItemStack getArmor(int slot) { return armor.get(slot); }
    public ItemStack m_36052_(int slot) { return getArmor(slot); }
    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> c : compartments)
            for (ItemStack s : c) if (!s.isEmpty() && ItemStack.isSameItemSameTags(s, stack)) return true;
        return false;
    }
    public boolean m_36063_(ItemStack stack) { return contains(stack); }
    public int countItem(Item item) {
        int n = 0;
        for (NonNullList<ItemStack> c : compartments) for (ItemStack s : c) if (s.is(item)) n += s.getCount();
        return n;
    }
    public int m_18947_(Item item) { return countItem(item); }
    /** Drops every stack at the player (death without keepInventory). */
    public void dropAll() {
        for (NonNullList<ItemStack> c : compartments)
            for (int i = 0; i < c.size(); i++) {
                ItemStack s = c.get(i);
                if (!s.isEmpty()) { player.drop(s, true, false); c.set(i, ItemStack.EMPTY); }
            }
    }
    public void m_36071_() { dropAll(); }
    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }
    public void m_36006_(Inventory other) { replaceWith(other); }

    public ListTag save(ListTag list) {
        for (int i = 0; i < items.size(); i++) put(list, i, items.get(i));
        for (int i = 0; i < armor.size(); i++) put(list, i + 100, armor.get(i));
        for (int i = 0; i < offhand.size(); i++) put(list, i + 150, offhand.get(i));
        return list;
    }
    public ListTag m_36026_(ListTag list) { return save(list); }
    private static void put(ListTag list, int slot, ItemStack s) {
        if (s.isEmpty()) return;
        CompoundTag t = new CompoundTag();
        t.putByte("Slot", (byte) slot);
        s.save(t);
        list.add(t);
    }
    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            int slot = t.getByte("Slot") & 255;
            ItemStack s = ItemStack.of(t);
            if (s.isEmpty()) continue;
            if (slot < items.size()) items.set(slot, s);
            else if (slot >= 100 && slot < armor.size() + 100) armor.set(slot - 100, s);
            else if (slot >= 150 && slot < offhand.size() + 150) offhand.set(slot - 150, s);
        }
    }
    public void m_36035_(ListTag list) { load(list); }
}
