// Stand-in for the host's RandomizableContainerBlockEntity: a container that may still hold a loot table instead of items.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    protected ResourceLocation lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    protected abstract NonNullList<ItemStack> getItems();
    protected abstract void setItems(NonNullList<ItemStack> items);

    public void setLootTable(ResourceLocation table, long seed) { lootTable = table; lootTableSeed = seed; }
    public ResourceLocation getLootTable() { return lootTable; }
    protected boolean tryLoadLootTable(CompoundTag tag) {
        if (!tag.contains("LootTable")) return false;
        lootTable = new ResourceLocation(tag.getString("LootTable"));
        lootTableSeed = tag.getLong("LootTableSeed");
        return true;
    }
    protected boolean trySaveLootTable(CompoundTag tag) {
        if (lootTable == null) return false;
        tag.putString("LootTable", lootTable.toString());
        if (lootTableSeed != 0L) tag.putLong("LootTableSeed", lootTableSeed);
        return true;
    }
    /** No loot tables are rolled here: opening just forgets the table. */
    public void unpackLootTable(Player player) { lootTable = null; }

    @Override public boolean isEmpty() {
        unpackLootTable(null);
        for (ItemStack s : getItems()) if (!s.isEmpty()) return false;
        return true;
    }
    @Override public ItemStack getItem(int slot) { unpackLootTable(null); return getItems().get(slot); }
    @Override public ItemStack removeItem(int slot, int count) {
        unpackLootTable(null);
        // An out-of-range slot throws here; the game's removeItem gives an empty stack instead.
        ItemStack s = getItems().get(slot);
        if (s.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack out = s.split(count);
        if (!out.isEmpty()) setChanged();
        return out;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        unpackLootTable(null);
        // Here an out-of-range slot throws, while the game returns an empty stack for it.
        ItemStack s = getItems().get(slot);
        getItems().set(slot, ItemStack.EMPTY);
        return s;
    }
    @Override public void setItem(int slot, ItemStack stack) {
        unpackLootTable(null);
        getItems().set(slot, stack);
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
    }
    @Override public void clearContent() { getItems().clear(); }

    protected boolean m_59631_(CompoundTag tag) { return tryLoadLootTable(tag); }
    protected boolean m_59634_(CompoundTag tag) { return trySaveLootTable(tag); }
    public void m_59626_(ResourceLocation table, long seed) { setLootTable(table, seed); }
}
