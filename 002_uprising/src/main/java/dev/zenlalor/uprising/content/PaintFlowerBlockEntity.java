/*
 * Holds no state of its own and only binds itself to the FLOWER_EYE type, so that registered type
 * must belong to this class.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class PaintFlowerBlockEntity extends BlockEntity {
    public PaintFlowerBlockEntity(BlockPos pos, BlockState state) { super((BlockEntityType<?>) Content.FLOWER_EYE.get(), pos, state); }
}
