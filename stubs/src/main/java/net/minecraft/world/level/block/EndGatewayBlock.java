// Stand-in for the host's EndGatewayBlock: the end gateway.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class EndGatewayBlock extends Block {
    public EndGatewayBlock(BlockBehaviour.Properties properties) { super(properties); }
}
