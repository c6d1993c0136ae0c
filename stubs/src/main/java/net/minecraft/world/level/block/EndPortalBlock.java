// Stand-in for the host's EndPortalBlock: the end portal block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class EndPortalBlock extends Block {
    public EndPortalBlock(BlockBehaviour.Properties properties) { super(properties); }
}
