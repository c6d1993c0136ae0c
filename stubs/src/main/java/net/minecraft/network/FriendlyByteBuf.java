// Stand-in for the host's FriendlyByteBuf: a netty ByteBuf with the game's VarInt/string/UUID/pos/NBT/enum codecs.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;
import io.netty.buffer.WrappedByteBuf;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.Registry;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int DEFAULT_NBT_QUOTA = 2097152;
    public static final short MAX_STRING_LENGTH = 32767;
    public static final int MAX_COMPONENT_STRING_LENGTH = 262144;

    public FriendlyByteBuf(ByteBuf source) { super(source); }
    public static FriendlyByteBuf create() { return new FriendlyByteBuf(Unpooled.buffer()); }

    public static int getVarIntSize(int v) {
        for (int i = 1; i < 5; i++) if ((v & -1 << i * 7) == 0) return i;
        return 5;
    }
    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & -128) != 0) { writeByte(v & 127 | 128); v >>>= 7; }
        writeByte(v);
        return this;
    }
    public int readVarInt() {
        int v = 0, n = 0;
        byte b;
        do {
            b = readByte();
            v |= (b & 127) << n++ * 7;
            if (n > 5) throw new IllegalStateException("VarInt too big");
        } while ((b & 128) == 128);
        return v;
    }
    public FriendlyByteBuf writeVarLong(long v) {
        while ((v & -128L) != 0L) { writeByte((int) (v & 127L) | 128); v >>>= 7; }
        writeByte((int) v);
        return this;
    }
    public long readVarLong() {
        long v = 0L;
        int n = 0;
        byte b;
        do {
            b = readByte();
            v |= (long) (b & 127) << n++ * 7;
            if (n > 10) throw new IllegalStateException("VarLong too big");
        } while ((b & 128) == 128);
        return v;
    }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, MAX_STRING_LENGTH); }
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // Too-long strings raise IllegalArgumentException here, while the game raises netty's
        // EncoderException, so code that catches EncoderException will not see this failure.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }
    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }
    public String readUtf(int maxLength) {
        int len = readVarInt();
        // Limit failures while reading raise IllegalStateException here, where the game raises
        // netty's DecoderException.
        if (len > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        if (len < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String s = toString(readerIndex(), len, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + len);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf writeUUID(UUID id) { writeLong(id.getMostSignificantBits()); writeLong(id.getLeastSignificantBits()); return this; }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }
    public FriendlyByteBuf writeBlockPos(BlockPos p) { writeLong(p.asLong()); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
    public FriendlyByteBuf writeEnum(Enum<?> e) { return writeVarInt(e.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> c) { return c.getEnumConstants()[readVarInt()]; }
    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return new ResourceLocation(readUtf(MAX_STRING_LENGTH)); }
    public void writeResourceKey(ResourceKey<?> k) { writeResourceLocation(k.location()); }
    public <T> ResourceKey<T> readResourceKey(ResourceKey<? extends Registry<T>> reg) { return ResourceKey.create(reg, readResourceLocation()); }
    public FriendlyByteBuf writeComponent(Component c) { return writeUtf(Component.Serializer.toJson(c), MAX_COMPONENT_STRING_LENGTH); }
    public Component readComponent() { return Component.Serializer.fromJson(readUtf(MAX_COMPONENT_STRING_LENGTH)); }
    public FriendlyByteBuf writeByteArray(byte[] a) { writeVarInt(a.length); writeBytes(a); return this; }
    public byte[] readByteArray() { return readByteArray(readableBytes()); }
    public byte[] readByteArray(int max) {
        int n = readVarInt();
        if (n > max) throw new IllegalStateException("ByteArray with size " + n + " is bigger than allowed " + max);
        byte[] a = new byte[n];
        readBytes(a);
        return a;
    }
    public FriendlyByteBuf writeVarIntArray(int[] a) { writeVarInt(a.length); for (int v : a) writeVarInt(v); return this; }
    /**
     * The array is sized straight from the read count with no check, unlike the game, which
     * rejects a count larger than the bytes left in the buffer.
     */
    public int[] readVarIntArray() { int[] a = new int[readVarInt()]; for (int i = 0; i < a.length; i++) a[i] = readVarInt(); return a; }
    public FriendlyByteBuf writeLongArray(long[] a) { writeVarInt(a.length); for (long v : a) writeLong(v); return this; }
    /**
     * No length check before allocating here, unlike the game, which rejects a length too big for
     * the bytes left.
     */
    public long[] readLongArray() { long[] a = new long[readVarInt()]; for (int i = 0; i < a.length; i++) a[i] = readLong(); return a; }

    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        if (tag == null) { writeByte(Tag.TAG_END); return this; }
        // An IOException is wrapped in IllegalArgumentException here; the game wraps it in
        // EncoderException.
        try { NbtIo.write(tag, new ByteBufOutputStream(this)); } catch (IOException e) { throw new IllegalArgumentException(e); }
        return this;
    }
    /**
     * This reads with no size quota, unlike the game, where this call is held to DEFAULT_NBT_QUOTA
     * bytes and only readAnySizeNbt is unlimited.
     */
    public CompoundTag readNbt() {
        int start = readerIndex();
        if (readByte() == Tag.TAG_END) return null;
        readerIndex(start);
        try { return NbtIo.read(new ByteBufInputStream(this)); } catch (IOException e) { throw new IllegalStateException(e); }
    }
    public CompoundTag readAnySizeNbt() { return readNbt(); }

    public void writeBlockHitResult(BlockHitResult hit) {
        BlockPos p = hit.getBlockPos();
        writeBlockPos(p);
        writeEnum(hit.getDirection());
        Vec3 v = hit.getLocation();
        writeFloat((float) (v.x - p.getX())); writeFloat((float) (v.y - p.getY())); writeFloat((float) (v.z - p.getZ()));
        writeBoolean(hit.isInside());
    }
    public BlockHitResult readBlockHitResult() {
        BlockPos p = readBlockPos();
        Direction d = readEnum(Direction.class);
        float x = readFloat(), y = readFloat(), z = readFloat();
        boolean inside = readBoolean();
        return new BlockHitResult(new Vec3(p.getX() + x, p.getY() + y, p.getZ() + z), d, p, inside);
    }
    public void writeDate(Date d) { writeLong(d.getTime()); }
    public Date readDate() { return new Date(readLong()); }

    public <T> void writeCollection(Collection<T> c, BiConsumer<FriendlyByteBuf, T> w) { writeVarInt(c.size()); for (T t : c) w.accept(this, t); }
    public <T, C extends Collection<T>> C readCollection(IntFunction<C> make, Function<FriendlyByteBuf, T> r) {
        int n = readVarInt();
        C c = make.apply(n);
        for (int i = 0; i < n; i++) c.add(r.apply(this));
        return c;
    }
    public <T> List<T> readList(Function<FriendlyByteBuf, T> r) { return readCollection(ArrayList::new, r); }
    public <K, V> void writeMap(Map<K, V> m, BiConsumer<FriendlyByteBuf, K> kw, BiConsumer<FriendlyByteBuf, V> vw) {
        writeVarInt(m.size());
        m.forEach((k, v) -> { kw.accept(this, k); vw.accept(this, v); });
    }
    public <K, V> Map<K, V> readMap(Function<FriendlyByteBuf, K> kr, Function<FriendlyByteBuf, V> vr) {
        int n = readVarInt();
        // Entries keep their read order here, while the game fills a HashMap, whose iteration
        // order can differ.
        Map<K, V> m = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) m.put(kr.apply(this), vr.apply(this));
        return m;
    }
    public <T> void writeOptional(Optional<T> o, BiConsumer<FriendlyByteBuf, T> w) {
        writeBoolean(o.isPresent());
        o.ifPresent(v -> w.accept(this, v));
    }
    public <T> Optional<T> readOptional(Function<FriendlyByteBuf, T> r) { return readBoolean() ? Optional.of(r.apply(this)) : Optional.empty(); }
    public <T> void writeNullable(T v, BiConsumer<FriendlyByteBuf, T> w) {
        writeBoolean(v != null);
        if (v != null) w.accept(this, v);
    }
    public <T> T readNullable(Function<FriendlyByteBuf, T> r) { return readBoolean() ? r.apply(this) : null; }

    // SRG names
    public FriendlyByteBuf m_130130_(int v) { return writeVarInt(v); }
    public int m_130242_() { return readVarInt(); }
    public FriendlyByteBuf m_130072_(String s, int max) { return writeUtf(s, max); }
    public String m_130136_(int max) { return readUtf(max); }
    public FriendlyByteBuf m_130068_(Enum<?> e) { return writeEnum(e); }
    public <T extends Enum<T>> T m_130066_(Class<T> c) { return readEnum(c); }
    public FriendlyByteBuf m_130083_(Component c) { return writeComponent(c); }
    public Component m_130238_() { return readComponent(); }
}
