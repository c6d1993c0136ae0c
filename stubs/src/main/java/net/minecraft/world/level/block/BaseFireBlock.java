// Stand-in for the host's BaseFireBlock: fire blocks.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock(BlockBehaviour.Properties properties) { super(properties); }
    /**
     * Damage ignored, unlike the game.
     */
    protected BaseFireBlock(BlockBehaviour.Properties properties, float damage) { super(properties); }
}
