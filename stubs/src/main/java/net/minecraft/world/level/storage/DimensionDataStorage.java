// Stand-in for the host's DimensionDataStorage: a level's saved data by name, saved to and loaded from NBT (kept in memory).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /** What save() wrote, as the files data/<name>.dat would hold: {"data": ..., "DataVersion": ...}. */
    private final Map<String, CompoundTag> files = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(Function<CompoundTag, T> load, Supplier<T> factory, String name) {
        T data = get(load, name);
        if (data != null) return data;
        data = factory.get();
        set(name, data);
        return data;
    }
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(Function<CompoundTag, T> load, String name) {
        SavedData data = cache.get(name);
        if (data == null && files.containsKey(name)) {
            data = load.apply(files.get(name).getCompound("data"));
            cache.put(name, data);
        }
        return (T) data;
    }
    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty entry to its tag. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag file = new CompoundTag();
            file.put("data", data.save(new CompoundTag()));
            file.putInt("DataVersion", 3465);
            files.put(name, file);
            data.setDirty(false);
        });
    }
    /** Saves, then forgets the loaded objects, so the next lookup loads them back from their tags (as after a restart). */
    public void reload() { save(); cache.clear(); }
    public CompoundTag savedTag(String name) { return files.get(name); }

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> factory, String name) { return computeIfAbsent(load, factory, name); }
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) { return get(load, name); }
    public void m_164855_(String name, SavedData data) { set(name, data); }
    public void m_78151_() { save(); }
}
