// Stand-in for the host's SynchedEntityData: an entity's typed, id-keyed values (define/get/set), marked dirty on change.
package net.minecraft.network.syncher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> CALLBACKS = new ConcurrentHashMap<>();
    private static final Method NONE;
    static {
        try { NONE = Object.class.getMethod("hashCode"); } catch (NoSuchMethodException e) { throw new IllegalStateException(e); }
    }
    private final Entity entity;
    private final Map<Integer, DataItem<?>> items = new HashMap<>();
    private boolean isDirty;

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** Ids count on from the nearest superclass that defined some, as in the game. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_POOL.containsKey(clazz)) id = ID_POOL.get(clazz) + 1;
        else {
            int last = -1;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_POOL.containsKey(c)) { last = ID_POOL.get(c); break; }
            }
            id = last + 1;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ID_POOL.put(clazz, id);
        return serializer.createAccessor(id);
    }

    public <T> void define(EntityDataAccessor<T> key, T value) {
        int id = key.getId();
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        // The game also throws here when the key's serializer is not registered in
        // EntityDataSerializers; this stub skips that check, so such an item fails only when
        // DataValue.write finds no serializer id.
        if (items.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        items.put(id, new DataItem<>(key, value));
    }
    public boolean hasItem(EntityDataAccessor<?> key) { return items.containsKey(key.getId()); }
    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> key) {
        DataItem<T> item = (DataItem<T>) items.get(key.getId());
        if (item == null) throw new IllegalStateException("Unknown data item " + key + " on " + (entity == null ? "?" : entity.getClass().getSimpleName()));
        return item;
    }
    public <T> T get(EntityDataAccessor<T> key) { return getItem(key).getValue(); }
    public <T> void set(EntityDataAccessor<T> key, T value) { set(key, value, false); }
    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        DataItem<T> item = getItem(key);
        if (force || !Objects.equals(value, item.getValue())) {
            item.setValue(value);
            item.setDirty(true);
            isDirty = true;
            notifyEntity(key);
        }
    }
    private void notifyEntity(EntityDataAccessor<?> key) {
        if (entity == null) return;
        // The stub looks up a declared onSyncedDataUpdated(EntityDataAccessor) by reflection, from
        // the entity's class upward and cached per class, and calls nothing if none is found or
        // the entity is null; the game calls the entity's method directly. An exception thrown by
        // the callback arrives here wrapped in IllegalStateException rather than as itself.
        Method m = CALLBACKS.computeIfAbsent(entity.getClass(), c -> {
            for (Class<?> k = c; k != null; k = k.getSuperclass()) {
                for (String n : new String[] {"onSyncedDataUpdated", "m_7350_"}) {
                    try {
                        Method found = k.getDeclaredMethod(n, EntityDataAccessor.class);
                        found.setAccessible(true);
                        return found;
                    } catch (NoSuchMethodException | RuntimeException ignored) { }
                }
            }
            return NONE;
        });
        if (m == NONE) return;
        try { m.invoke(entity, key); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }
    public boolean isDirty() { return isDirty; }
    public boolean isEmpty() { return items.isEmpty(); }
    /** The values changed since the last call, clearing their dirty marks (null when none). */
    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> l = new ArrayList<>();
        if (isDirty) for (DataItem<?> i : items.values()) if (i.isDirty()) { i.setDirty(false); l.add(i.value()); }
        isDirty = false;
        return l.isEmpty() ? null : l;
    }
    /** The values that differ from what they were defined with (null when none). */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> l = new ArrayList<>();
        for (DataItem<?> i : items.values()) if (!i.isSetToDefault()) l.add(i.value());
        return l.isEmpty() ? null : l;
    }
    /** Applies values received from the other side, as the client does. */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> v : values) {
            DataItem<?> item = items.get(v.id());
            if (item != null) assign(item, v);
        }
        if (entity != null) entity.onSyncedDataUpdated(values);
    }
    @SuppressWarnings("unchecked")
    private <T> void assign(DataItem<T> item, DataValue<?> v) {
        // The game first compares the value's serializer with the item's and throws
        // IllegalStateException on a mismatch; this stub casts unchecked, so a wrong type surfaces
        // only where the value is later used.
        item.setValue((T) v.value());
        notifyEntity(item.getAccessor());
    }
    public List<DataItem<?>> getAll() { return new ArrayList<>(items.values()); }

    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> s) { return defineId(clazz, s); }
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) { define(key, value); }
    public <T> T m_135370_(EntityDataAccessor<T> key) { return get(key); }
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { set(key, value); }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        private final T initialValue;
        private boolean dirty;

        public DataItem(EntityDataAccessor<T> accessor, T value) { this.accessor = accessor; this.value = value; this.initialValue = value; }
        public EntityDataAccessor<T> getAccessor() { return accessor; }
        public void setValue(T v) { value = v; }
        public T getValue() { return value; }
        public boolean isDirty() { return dirty; }
        public void setDirty(boolean d) { dirty = d; }
        public boolean isSetToDefault() { return Objects.equals(initialValue, value); }
        public DataValue<T> value() { return DataValue.create(accessor, value); }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        public static <T> DataValue<T> create(EntityDataAccessor<T> key, T value) {
            EntityDataSerializer<T> s = key.getSerializer();
            return new DataValue<>(key.getId(), s, s.copy(value));
        }
        public void write(FriendlyByteBuf buf) {
            int sid = EntityDataSerializers.getSerializedId(serializer);
            // The game throws EncoderException here and DecoderException in read; this stub throws
            // IllegalStateException in both.
            if (sid < 0) throw new IllegalStateException("Unknown serializer type " + serializer);
            buf.writeByte(id);
            buf.writeVarInt(sid);
            serializer.write(buf, value);
        }
        public static DataValue<?> read(FriendlyByteBuf buf, int id) {
            int sid = buf.readVarInt();
            EntityDataSerializer<?> s = EntityDataSerializers.getSerializer(sid);
            if (s == null) throw new IllegalStateException("Unknown serializer type " + sid);
            return readValue(buf, id, s);
        }
        private static <T> DataValue<T> readValue(FriendlyByteBuf buf, int id, EntityDataSerializer<T> s) { return new DataValue<>(id, s, s.read(buf)); }
    }
}
