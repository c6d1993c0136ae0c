// Stand-in for the host's TntBlock: TNT.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TntBlock extends Block {
    public TntBlock(BlockBehaviour.Properties properties) { super(properties); }
}
