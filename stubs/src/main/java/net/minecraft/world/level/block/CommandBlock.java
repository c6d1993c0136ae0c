// Stand-in for the host's CommandBlock: a command block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CommandBlock extends Block {
    public CommandBlock(BlockBehaviour.Properties properties) { super(properties); }
}
