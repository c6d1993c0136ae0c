// Stand-in for the host's EntityDataSerializers: the serializers for synched entity values, with numeric ids.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public class EntityDataSerializers {
    private static final List<EntityDataSerializer<?>> SERIALIZERS = new ArrayList<>();

    /**
     * Ids are positions in this list, filled in the order of these fields; the game registers more
     * serializers, such as item stacks, so ids here need not match the game's.
     */
    public static final EntityDataSerializer<Byte> BYTE = reg(EntityDataSerializer.simple((b, v) -> b.writeByte(v), FriendlyByteBuf::readByte));
    public static final EntityDataSerializer<Integer> INT = reg(EntityDataSerializer.simple(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt));
    public static final EntityDataSerializer<Long> LONG = reg(EntityDataSerializer.simple(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong));
    public static final EntityDataSerializer<Float> FLOAT = reg(EntityDataSerializer.simple((b, v) -> b.writeFloat(v), FriendlyByteBuf::readFloat));
    public static final EntityDataSerializer<String> STRING = reg(EntityDataSerializer.simple(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf));
    public static final EntityDataSerializer<Component> COMPONENT = reg(EntityDataSerializer.simple(FriendlyByteBuf::writeComponent, FriendlyByteBuf::readComponent));
    public static final EntityDataSerializer<Optional<Component>> OPTIONAL_COMPONENT = reg(EntityDataSerializer.optional(FriendlyByteBuf::writeComponent, FriendlyByteBuf::readComponent));
    /**
     * The stub sends a block state as NBT; the game sends it as a variable-length int id from its
     * block-state registry.
     */
    public static final EntityDataSerializer<BlockState> BLOCK_STATE = reg(EntityDataSerializer.simple(
            (b, v) -> b.writeNbt(NbtUtils.writeBlockState(v)), b -> NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), b.readNbt())));
    public static final EntityDataSerializer<Boolean> BOOLEAN = reg(EntityDataSerializer.simple((b, v) -> b.writeBoolean(v), FriendlyByteBuf::readBoolean));
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = reg(EntityDataSerializer.simple(FriendlyByteBuf::writeBlockPos, FriendlyByteBuf::readBlockPos));
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = reg(EntityDataSerializer.optional(FriendlyByteBuf::writeBlockPos, FriendlyByteBuf::readBlockPos));
    public static final EntityDataSerializer<Direction> DIRECTION = reg(EntityDataSerializer.simpleEnum(Direction.class));
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = reg(EntityDataSerializer.optional(FriendlyByteBuf::writeUUID, FriendlyByteBuf::readUUID));
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = reg(EntityDataSerializer.copying(FriendlyByteBuf::writeNbt, FriendlyByteBuf::readNbt, CompoundTag::copy));

    public static final EntityDataSerializer<Integer> f_135028_ = INT;
    public static final EntityDataSerializer<Long> f_244073_ = LONG;
    public static final EntityDataSerializer<Float> f_135029_ = FLOAT;
    public static final EntityDataSerializer<String> f_135030_ = STRING;
    public static final EntityDataSerializer<BlockState> f_135034_ = BLOCK_STATE;
    public static final EntityDataSerializer<Boolean> f_135035_ = BOOLEAN;
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = OPTIONAL_UUID;
    public static final EntityDataSerializer<CompoundTag> f_135042_ = COMPOUND_TAG;

    private static <T> EntityDataSerializer<T> reg(EntityDataSerializer<T> s) { registerSerializer(s); return s; }
    public static synchronized void registerSerializer(EntityDataSerializer<?> s) { if (!SERIALIZERS.contains(s)) SERIALIZERS.add(s); }
    public static EntityDataSerializer<?> getSerializer(int id) { return id >= 0 && id < SERIALIZERS.size() ? SERIALIZERS.get(id) : null; }
    public static int getSerializedId(EntityDataSerializer<?> s) { return SERIALIZERS.indexOf(s); }
}
