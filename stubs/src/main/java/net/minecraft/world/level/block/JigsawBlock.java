// Stand-in for the host's JigsawBlock: the jigsaw block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class JigsawBlock extends Block {
    public JigsawBlock(BlockBehaviour.Properties properties) { super(properties); }
}
