// Stand-in for the host's FluidState: a fluid at a position with its amount (8 is a full source).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;
    final int amount;
    private final boolean falling;

    FluidState(Fluid fluid, int amount, boolean falling) { this.fluid = fluid; this.amount = amount; this.falling = falling; }

    public Fluid getType() { return fluid; }
    public boolean isEmpty() { return fluid instanceof EmptyFluid; }
    public boolean isSource() { return fluid.isSource(this); }
    public boolean isSourceOfType(Fluid f) { return isSource() && fluid.isSame(f); }
    public int getAmount() { return amount; }
    public boolean isFalling() { return falling; }
    public float getOwnHeight() { return amount / 9.0F; }
    public float getHeight(BlockGetter level, BlockPos pos) {
        return level.getFluidState(pos.above()).getType().isSame(fluid) ? 1.0F : getOwnHeight();
    }
    public boolean is(TagKey<Fluid> tag) { return fluid.is(tag); }
    public boolean is(Fluid f) { return fluid == f; }
    public BlockState createLegacyBlock() {
        if (isEmpty()) return Blocks.AIR.defaultBlockState();
        BlockState block = (fluid.isSame(Fluids.LAVA) ? Blocks.LAVA : Blocks.WATER).defaultBlockState();
        // Every falling non-source state gets level 8 in this stub. Minecraft adds 8 to (8 minus
        // the amount), so a falling state with amount 7 gets level 9 there.
        int level = isSource() ? 0 : falling ? 8 : 8 - amount;
        return block.setValue(LiquidBlock.LEVEL, level);
    }
    @Override public String toString() { return fluid + "[amount=" + amount + (falling ? ",falling" : "") + "]"; }

    public Fluid m_76152_() { return getType(); }
    public boolean m_76178_() { return isEmpty(); }
    public boolean m_76170_() { return isSource(); }
    public boolean m_192917_(Fluid f) { return isSourceOfType(f); }
    public int m_76186_() { return getAmount(); }
    public boolean m_76185_() { return isFalling(); }
    public float m_76182_() { return getOwnHeight(); }
    public float m_76155_(BlockGetter level, BlockPos pos) { return getHeight(level, pos); }
    public boolean m_205070_(TagKey<Fluid> tag) { return is(tag); }
    public BlockState m_76188_() { return createLegacyBlock(); }
}
