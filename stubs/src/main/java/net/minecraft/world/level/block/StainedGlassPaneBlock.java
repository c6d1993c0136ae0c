// Stand-in for the host's StainedGlassPaneBlock: a coloured glass pane.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class StainedGlassPaneBlock extends Block {
    public StainedGlassPaneBlock(BlockBehaviour.Properties properties) { super(properties); }
}
