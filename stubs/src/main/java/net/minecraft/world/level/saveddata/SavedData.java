// Stand-in for the host's SavedData: world data that writes itself to NBT when marked dirty.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    /** The stand-in calls save; it forwards to the SRG name, which subclasses override. */
    public CompoundTag save(CompoundTag tag) { return m_7176_(tag); }
    public CompoundTag m_7176_(CompoundTag tag) { return tag; }
    public void setDirty() { setDirty(true); }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public boolean isDirty() { return dirty; }

    public void m_77762_() { setDirty(); }
    public void m_77760_(boolean dirty) { setDirty(dirty); }
    public boolean m_77764_() { return isDirty(); }
}
