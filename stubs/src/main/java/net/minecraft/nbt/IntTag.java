// Stand-in for the host's IntTag: one int value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;
    IntTag(int data) { this.data = data; }
    /**
     * Always allocates; the game caches instances for values -128 to 1024.
     */
    public static IntTag valueOf(int data) { return new IntTag(data); }
    public static IntTag m_128679_(int data) { return valueOf(data); }
    @Override public Number getAsNumber() { return data; }
    @Override public byte getId() { return TAG_INT; }
    @Override public IntTag copy() { return this; }
    @Override public IntTag m_6426_() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(data); }
    @Override public String toString() { return data + ""; }
}
