// Stand-in for the host's ByteArrayTag: a byte array.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class ByteArrayTag extends CollectionTag<ByteTag> {
    private byte[] data;
    public ByteArrayTag(byte[] data) { this.data = data; }
    public ByteArrayTag(java.util.List<? extends Number> list) {
        data = new byte[list.size()];
        for (int i = 0; i < data.length; i++) data[i] = list.get(i).byteValue();
    }
    public byte[] getAsByteArray() { return data; }
    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public byte getElementType() { return TAG_BYTE; }
    @Override public ByteArrayTag copy() { return new ByteArrayTag(data.clone()); }
    @Override public ByteArrayTag m_6426_() { return copy(); }
    @Override public int size() { return data.length; }
    @Override public ByteTag get(int i) { return ByteTag.valueOf(data[i]); }
    @Override public ByteTag set(int i, ByteTag t) { byte old = data[i]; data[i] = t.getAsByte(); return ByteTag.valueOf(old); }
    @Override public void add(int i, ByteTag t) {
        byte[] n = new byte[data.length + 1];
        System.arraycopy(data, 0, n, 0, i); n[i] = t.getAsByte(); System.arraycopy(data, i, n, i + 1, data.length - i);
        data = n;
    }
    @Override public ByteTag remove(int i) {
        byte old = data[i];
        byte[] n = new byte[data.length - 1];
        System.arraycopy(data, 0, n, 0, i); System.arraycopy(data, i + 1, n, i, data.length - i - 1);
        data = n;
        return ByteTag.valueOf(old);
    }
    @Override public void clear() { data = new byte[0]; }
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (byte v : data) out.writeByte(v);
    }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Elements print without a suffix here, as [B;1,2]; the game's SNBT output appends B to each
     * byte, giving [B;1B,2B].
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) b.append(i == 0 ? "" : ",").append(data[i]);
        return b.append(']').toString();
    }
}
