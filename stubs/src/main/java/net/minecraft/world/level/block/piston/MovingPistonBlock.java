// Stand-in for the host's MovingPistonBlock: the block a piston moves, while it moves.
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class MovingPistonBlock extends Block {
    public MovingPistonBlock(BlockBehaviour.Properties properties) { super(properties); }
}
