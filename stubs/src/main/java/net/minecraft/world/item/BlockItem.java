// Stand-in for the host's BlockItem: an item that places its block where it is used.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;

public class BlockItem extends Item {
    private final Supplier<Block> block;
    private Block resolved;

    public BlockItem(Block block, Properties p) {
        super(p);
        this.block = () -> block;
        this.resolved = block;
        if (block != null) BY_BLOCK.put(block, this);
    }

    /** Vanilla block items name their block by id, looked up once the blocks are registered. */
    BlockItem(Supplier<Block> block, Properties p) {
        super(p);
        this.block = block;
    }

    public Block getBlock() {
        if (resolved == null) {
            resolved = block.get();
            if (resolved != null) BY_BLOCK.putIfAbsent(resolved, this);
        }
        return resolved;
    }
    public Block m_40614_() { return getBlock(); }

    @Override public String getDescriptionId() {
        Block b = getBlock();
        var key = b == null ? java.util.Optional.<net.minecraft.resources.ResourceKey<Block>>empty() : BuiltInRegistries.BLOCK.getResourceKey(b);
        return key.isEmpty() ? super.getDescriptionId() : key.get().location().toLanguageKey("block");
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos clicked = ctx.getClickedPos();
        // Only air counts as free here; the game also places into replaceable blocks such as tall
        // grass.
        BlockPos at = level.getBlockState(clicked).isAir() ? clicked : clicked.relative(ctx.getClickedFace());
        return place(ctx, at);
    }

    /** Places the block at the position, fires the place event and takes one from the stack. */
    public InteractionResult place(UseOnContext ctx, BlockPos at) {
        Level level = ctx.getLevel();
        Block b = getBlock();
        if (b == null || !level.getBlockState(at).isAir()) return InteractionResult.FAIL;
        // Always the default state here; the game asks the block for a placement state from the
        // click and also plays the place sound.
        BlockState state = b.defaultBlockState();
        BlockSnapshot snap = BlockSnapshot.create(level.dimension(), level, at);
        if (!level.setBlock(at, state, 11)) return InteractionResult.FAIL;
        Player player = ctx.getPlayer();
        if (!level.isClientSide && ForgeEventFactory.onBlockPlace(player, snap, ctx.getClickedFace())) {
            snap.restore(true);
            return InteractionResult.FAIL;
        }
        if (player == null || !player.m_7500_()) ctx.getItemInHand().shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
