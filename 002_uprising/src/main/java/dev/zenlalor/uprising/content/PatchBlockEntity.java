/*
 * Holds the BlockState that a PatchBlock imitates and the UUID of whoever set it. Both are saved
 * to NBT, but only the mimicked state goes into the client update tag. Loading replaces an
 * unusable mimic with a fallback state.
 */
package dev.zenlalor.uprising.content;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class PatchBlockEntity extends BlockEntity {
    /**
     * This default matches the fallback that PatchBlock uses when no entity is present.
     */
    private BlockState mimic = Blocks.f_50069_.m_49966_();
    /**
     * This stays null until it is set, or when a loaded tag has no owner.
     */
    private UUID owner;

    public PatchBlockEntity(BlockPos pos, BlockState state) {
        super(Content.PATCH_ENTITY.get(), pos, state);
    }

    public BlockState mimic() {
        return mimic;
    }

    public UUID owner() {
        return owner;
    }

    public void mimic(BlockState state, UUID who) {
        mimic = state;
        owner = who;
        // m_6596_ is called only after both fields are assigned.
        m_6596_();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("mimic")) {
            // The state is parsed against the block registry lookup. If the key is absent, the
            // current value is kept and then checked below.
            mimic = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("mimic"));
        }
        // This keeps loaded data from pointing at air or at another patch block.
        if (mimic.m_60795_() || mimic.m_60713_(Content.PATCH_BLOCK.get())) mimic = Blocks.f_50069_.m_49966_();
        // A tag without an owner clears any earlier owner rather than keeping it.
        owner = tag.m_128403_("owner") ? tag.m_128342_("owner") : null;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("mimic", NbtUtils.m_129202_(mimic));
        // The owner is written only when present, which matches the null fallback when loading.
        if (owner != null) tag.m_128362_("owner", owner);
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        // The owner is left out here, so the update payload carries only the mimicked state.
        tag.m_128365_("mimic", NbtUtils.m_129202_(mimic));
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
