// Stand-in for the host's NumericTag: a number tag readable as any primitive.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();
    public long getAsLong() { return getAsNumber().longValue(); }
    public int getAsInt() { return getAsNumber().intValue(); }
    public short getAsShort() { return getAsNumber().shortValue(); }
    public byte getAsByte() { return getAsNumber().byteValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }
    public float getAsFloat() { return getAsNumber().floatValue(); }
    public Number m_8103_() { return getAsNumber(); }
    public long m_7046_() { return getAsLong(); }
    public int m_7047_() { return getAsInt(); }
    public short m_7053_() { return getAsShort(); }
    public byte m_7063_() { return getAsByte(); }
    public double m_7061_() { return getAsDouble(); }
    public float m_7057_() { return getAsFloat(); }
    @Override public String getAsString() { return toString(); }
    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
    }
    @Override public int hashCode() { return getAsNumber().hashCode(); }
}
