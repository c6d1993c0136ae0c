// Stand-in for the host's FallingBlockEntity: a block that flies with gravity and lands as a block.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_50069_.m_49966_();
    public int f_31942_;
    public boolean f_31943_ = true;
    public CompoundTag f_31945_;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.FALLING_BLOCK, level);
        this.blockState = state;
        m_6034_(x, y, z);
        m_20256_(Vec3.f_82478_);
    }

    /** Takes the block out of the level at pos and adds it as a falling entity there. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, state);
        // The game leaves the fluid of a waterlogged block in its place; this stub always sets
        // air.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7967_(e);
        return e;
    }
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) { return fall(level, pos, state); }

    public BlockState getBlockState() { return blockState; }
    public BlockState m_31980_() { return getBlockState(); }

    /** Gravity, then a step along the motion; on hitting a non-air block it is placed above it. */
    @Override
    public void m_8119_() {
        if (blockState.m_60795_()) { m_146870_(); return; }
        f_31942_++;
        Vec3 v = m_20184_().m_82520_(0.0, -0.04, 0.0);
        double nx = m_20185_() + v.f_82479_, ny = m_20186_() + v.f_82480_, nz = m_20189_() + v.f_82481_;
        Level level = m_9236_();
        BlockPos below = BlockPos.m_274561_(nx, ny, nz);
        if (!level.f_46443_ && !level.m_8055_(below).m_60795_()) {
            BlockPos at = below.m_7494_();
            m_6034_(nx, at.m_123342_(), nz);
            // The game drops the block as an item when it cannot be placed or has fallen too long;
            // this stub only removes the entity.
            if (level.m_8055_(at).m_60795_()) level.m_7731_(at, blockState, 3);
            m_146870_();
            return;
        }
        m_20256_(v.m_82490_(0.98));
        m_6034_(nx, ny, nz);
        if (!level.f_46443_ && (f_31942_ > 600 || ny < level.m_141937_() - 64)) m_146870_();
    }

    protected void m_8097_() {}

    protected void m_7380_(CompoundTag tag) {
        // The game also saves the falling block's state and reads it back; this stub does not, so
        // a reloaded entity has its default block.
        tag.m_128405_("Time", f_31942_);
        tag.m_128379_("DropItem", f_31943_);
        if (f_31945_ != null) tag.m_128365_("TileEntityData", f_31945_);
    }

    protected void m_7378_(CompoundTag tag) {
        f_31942_ = tag.m_128451_("Time");
        if (tag.m_128441_("DropItem")) f_31943_ = tag.m_128471_("DropItem");
        if (tag.m_128441_("TileEntityData")) f_31945_ = tag.m_128469_("TileEntityData");
    }
}
