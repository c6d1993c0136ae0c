// Stand-in for the host's CollectionTag: a list-like tag (lists and arrays).
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    public abstract byte getElementType();
    @Override public String getAsString() { return toString(); }
}
