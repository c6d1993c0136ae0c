// Stand-in for the host's NbtUtils: UUID, block position and block state to/from NBT.
package net.minecraft.nbt;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    /** Optional hooks for block state properties: write them into "Properties", or apply them back. */
    public static BiConsumer<BlockState, CompoundTag> propertiesWriter = (state, props) -> {};
    public static BiFunction<BlockState, CompoundTag, BlockState> propertiesReader = (state, props) -> state;

    private NbtUtils() {}

    public static IntArrayTag createUUID(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }
    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag a) || a.size() != 4)
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
        int[] v = a.getAsIntArray();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }
    /**
     * Writes only Name and Id, and readGameProfile reads only those; the game also stores profile
     * properties under Properties.
     */
    public static CompoundTag writeGameProfile(CompoundTag t, GameProfile profile) {
        if (profile.getName() != null && !profile.getName().isEmpty()) t.putString("Name", profile.getName());
        if (profile.getId() != null) t.putUUID("Id", profile.getId());
        return t;
    }
    public static GameProfile readGameProfile(CompoundTag t) {
        String name = t.contains("Name", Tag.TAG_STRING) ? t.getString("Name") : null;
        UUID id = t.hasUUID("Id") ? t.getUUID("Id") : null;
        try { return new GameProfile(id, name); } catch (IllegalArgumentException e) { return null; }
    }
    public static CompoundTag writeBlockPos(BlockPos pos) {
        CompoundTag t = new CompoundTag();
        t.putInt("X", pos.getX()); t.putInt("Y", pos.getY()); t.putInt("Z", pos.getZ());
        return t;
    }
    public static BlockPos readBlockPos(CompoundTag t) { return new BlockPos(t.getInt("X"), t.getInt("Y"), t.getInt("Z")); }

    /**
     * Properties come only from propertiesWriter, which writes none by default; the game writes
     * every state property by name.
     */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag t = new CompoundTag();
        t.putString("Name", BuiltInRegistries.BLOCK.getKey(state.m_60734_()).toString());
        CompoundTag props = new CompoundTag();
        propertiesWriter.accept(state, props);
        if (!props.isEmpty()) t.put("Properties", props);
        return t;
    }
    /**
     * Ignores blocks and uses the built-in registry; propertiesReader is a no-op by default, and a
     * missing air block gives null, where the game never does.
     */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag t) {
        ResourceLocation id = ResourceLocation.tryParse(t.getString("Name"));
        Block block = id == null ? null : BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
        if (block == null) block = BuiltInRegistries.BLOCK.get(new ResourceLocation("minecraft", "air"));
        if (block == null) return null;
        BlockState state = block.m_49966_();
        if (t.contains("Properties", Tag.TAG_COMPOUND)) state = propertiesReader.apply(state, t.getCompound("Properties"));
        return state;
    }

    public static boolean compareNbt(Tag expected, Tag actual, boolean partialLists) {
        if (expected == actual || expected == null) return true;
        if (actual == null || !expected.getClass().equals(actual.getClass())) return false;
        if (expected instanceof CompoundTag e) {
            CompoundTag a = (CompoundTag) actual;
            for (String k : e.getAllKeys()) if (!compareNbt(e.get(k), a.get(k), partialLists)) return false;
            return true;
        }
        if (expected instanceof ListTag e && partialLists) {
            ListTag a = (ListTag) actual;
            if (e.isEmpty()) return a.isEmpty();
            outer:
            for (Tag x : e) {
                for (Tag y : a) if (compareNbt(x, y, true)) continue outer;
                return false;
            }
            return true;
        }
        return expected.equals(actual);
    }

    public static CompoundTag m_129230_(CompoundTag t, GameProfile profile) { return writeGameProfile(t, profile); }
    public static CompoundTag m_129202_(BlockState state) { return writeBlockState(state); }
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag t) { return readBlockState(blocks, t); }
}
