// Stand-in for the host's FallingBlock: a block that falls (sand, gravel).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FallingBlock extends Block {
    public FallingBlock(BlockBehaviour.Properties properties) { super(properties); }
}
