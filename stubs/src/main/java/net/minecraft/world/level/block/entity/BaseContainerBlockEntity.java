// Stand-in for the host's BaseContainerBlockEntity: a block entity holding items, with a name and a menu.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    private Component name;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The name is read back as plain literal text; the game stores CustomName as a JSON text
        // component, so styling is kept there.
        if (tag.contains("CustomName")) name = Component.literal(tag.getString("CustomName"));
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (name != null) tag.putString("CustomName", name.getString());
    }

    public void setCustomName(Component name) { this.name = name; }
    public Component getCustomName() { return name; }
    public Component getName() { return name != null ? name : getDefaultName(); }
    @Override public Component getDisplayName() { return getName(); }
    protected abstract Component getDefaultName();
    protected abstract AbstractContainerMenu createMenu(int id, Inventory inventory);
    /**
     * This stub always builds the menu, while the game first checks the container's lock against
     * the player and gives null on a mismatch.
     */
    @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return createMenu(id, inventory); }
    @Override public boolean stillValid(Player player) {
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64.0;
    }
    @Override public void setChanged() { super.setChanged(); }
}
