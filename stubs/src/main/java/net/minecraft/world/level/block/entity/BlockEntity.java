// Stand-in for the host's BlockEntity: extra data kept at a block's position, saved to and loaded from NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Overridable hooks have both names; the Mojang name (called by the stand-in) forwards to the SRG
 * name that holds the default, so a block entity may override either.
 */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { blockState = state; }
    public Level getLevel() { return level; }
    public boolean hasLevel() { return level != null; }
    public void setLevel(Level level) { this.level = level; }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    public void clearRemoved() { remove = false; }
    public void onLoad() {}
    /** Forge's per-block-entity data, saved under "ForgeData". */
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    public void setChanged() { m_6596_(); }
    /**
     * This stub only tells the level that this position changed; the game also updates
     * neighbouring comparators when the block state is not air.
     */
    public void m_6596_() { if (level != null) level.blockEntityChanged(worldPosition); }

    public void load(CompoundTag tag) { m_142466_(tag); }
    public void m_142466_(CompoundTag tag) {
        if (tag.contains("ForgeData")) persistentData = tag.getCompound("ForgeData");
    }
    protected void saveAdditional(CompoundTag tag) { m_183515_(tag); }
    protected void m_183515_(CompoundTag tag) {
        if (persistentData != null) tag.put("ForgeData", persistentData.copy());
    }
    public CompoundTag saveWithoutMetadata() { CompoundTag tag = new CompoundTag(); saveAdditional(tag); return tag; }
    public CompoundTag saveWithId() {
        CompoundTag tag = saveWithoutMetadata();
        ResourceLocation id = BlockEntityType.getKey(type);
        // This stub saves an unregistered type without an id, unlike the game, which throws for a
        // type with no registry key.
        if (id != null) tag.putString("id", id.toString());
        return tag;
    }
    public CompoundTag saveWithFullMetadata() {
        CompoundTag tag = saveWithId();
        tag.putInt("x", worldPosition.getX()); tag.putInt("y", worldPosition.getY()); tag.putInt("z", worldPosition.getZ());
        return tag;
    }
    public CompoundTag getUpdateTag() { return m_5995_(); }
    public CompoundTag m_5995_() { return new CompoundTag(); }
    public Packet<ClientGamePacketListener> getUpdatePacket() { return m_58483_(); }
    public Packet<ClientGamePacketListener> m_58483_() { return null; }
    public void handleUpdateTag(CompoundTag tag) { load(tag); }

    public BlockEntityType<?> m_58903_() { return getType(); }
    public BlockPos m_58899_() { return getBlockPos(); }
    public BlockState m_58900_() { return getBlockState(); }
    public void m_155250_(BlockState state) { setBlockState(state); }
    public Level m_58904_() { return getLevel(); }
    public boolean m_58898_() { return hasLevel(); }
    public void m_142339_(Level level) { setLevel(level); }
    public boolean m_58901_() { return isRemoved(); }
    public void m_7651_() { setRemoved(); }
    public void m_6339_() { clearRemoved(); }
    public CompoundTag m_187482_() { return saveWithoutMetadata(); }
    public CompoundTag m_187481_() { return saveWithId(); }
    public CompoundTag m_187480_() { return saveWithFullMetadata(); }
}
