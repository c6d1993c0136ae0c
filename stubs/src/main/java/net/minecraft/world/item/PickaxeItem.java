// Stand-in for the host's PickaxeItem: a mining tool; here it takes the drops of every block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.state.BlockState;

public class PickaxeItem extends Item {
    public PickaxeItem(Properties p) { super(p); }

    @Override public boolean isCorrectToolForDrops(BlockState state) { return true; }
}
