// Stand-in for the host's ConduitBlock: the conduit.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class ConduitBlock extends Block {
    public ConduitBlock(BlockBehaviour.Properties properties) { super(properties); }
}
