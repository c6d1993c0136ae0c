// Stand-in for the host's StructureBlock: the structure block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class StructureBlock extends Block {
    public StructureBlock(BlockBehaviour.Properties properties) { super(properties); }
}
