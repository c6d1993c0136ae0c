// Stand-in for the host's BeaconBlock: the beacon block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BeaconBlock extends Block {
    public BeaconBlock(BlockBehaviour.Properties properties) { super(properties); }
}
