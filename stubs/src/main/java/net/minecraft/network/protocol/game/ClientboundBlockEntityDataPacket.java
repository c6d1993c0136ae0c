// Stand-in for the host's ClientboundBlockEntityDataPacket: a block entity's update tag for the client.
package net.minecraft.network.protocol.game;

import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    @Nullable private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag.isEmpty() ? null : tag;
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity be, Function<BlockEntity, CompoundTag> getter) {
        return new ClientboundBlockEntityDataPacket(be.getBlockPos(), be.getType(), getter.apply(be));
    }
    public static ClientboundBlockEntityDataPacket create(BlockEntity be) { return create(be, BlockEntity::getUpdateTag); }
    public static ClientboundBlockEntityDataPacket m_195642_(BlockEntity be, Function<BlockEntity, CompoundTag> getter) { return create(be, getter); }
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) { return create(be); }

    public BlockPos getPos() { return pos; }
    public BlockEntityType<?> getType() { return type; }
    @Nullable public CompoundTag getTag() { return tag; }

    /**
     * Inherits the empty write, so nothing goes to a buffer; the game's packet writes the
     * position, the type's registry id and the tag.
     */
    @Override public void handle(ClientGamePacketListener listener) { listener.handleBlockEntityData(this); }
    @Override public String toString() { return "block entity data at " + pos + ": " + tag; }
}
