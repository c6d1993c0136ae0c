/*
 * A block with a 27-slot storage block entity that opens as a three-row chest menu on right-click.
 * The menu is opened only on the server, while both sides report success. Contents keeps its items
 * in a list that is saved and loaded through the container helpers. A loot-table reference is
 * stored instead of the items whenever one is set.
 */
package dev.zenlalor.uprising.content;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Dream Crate: a plain block that opens a 27-slot chest container on
 * right-click.
 */
public final class DreamCrate extends BaseEntityBlock {

    public DreamCrate(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders as invisible by default, so this override is what makes the
        // block's model draw.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Contents(pos, state);
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the server opens the menu. sidedSuccess gives SUCCESS on the client, which plays
        // the arm swing, and CONSUME on the server.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof Contents box) {
            player.openMenu(box);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Plain 27-slot storage. */
    public static final class Contents extends RandomizableContainerBlockEntity {
        /**
         * The size of 27 must agree with getContainerSize and with the three-row, nine-column
         * chest menu, which expects exactly 27 slots.
         */
        private NonNullList<ItemStack> contents = NonNullList.withSize(27, ItemStack.EMPTY);

        public Contents(BlockPos pos, BlockState state) {
            super(Content.DREAM_CRATE_ENTITY.get(), pos, state);
        }

        @Override
        public int getContainerSize() {
            return 27;
        }

        @Override
        protected NonNullList<ItemStack> getItems() {
            return contents;
        }

        @Override
        protected void setItems(NonNullList<ItemStack> items) {
            this.contents = items;
        }

        @Override
        protected Component getDefaultName() {
            return Component.translatable("container.uprising.dream_crate");
        }

        @Override
        protected AbstractContainerMenu createMenu(int id, Inventory inv) {
            return ChestMenu.threeRows(id, inv, this);
        }

        @Override
        public void load(CompoundTag tag) {
            super.load(tag);
            // The list is replaced with a fresh empty one before loading. loadAllItems only fills
            // slots present in the tag, so otherwise stale items would survive in the missing
            // ones.
            contents = NonNullList.withSize(27, ItemStack.EMPTY);
            // When the tag carries a loot table, no items are read; the slots stay empty until the
            // table is unpacked into them.
            if (!this.tryLoadLootTable(tag)) ContainerHelper.loadAllItems(tag, contents);
        }

        @Override
        protected void saveAdditional(CompoundTag tag) {
            super.saveAdditional(tag);
            // Mirrors load: either the loot-table reference or the item list is written, never
            // both.
            if (!this.trySaveLootTable(tag)) ContainerHelper.saveAllItems(tag, contents);
        }
    }
}
