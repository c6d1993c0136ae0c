// Stand-in for the host's NetherPortalBlock: the nether portal block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class NetherPortalBlock extends Block {
    public NetherPortalBlock(BlockBehaviour.Properties properties) { super(properties); }
}
