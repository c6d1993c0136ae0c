// Stand-in for the host's StateHolder: an owner plus one value per property; changes look up the interned sibling.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    StateDefinition<O, S> definition;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }
    public Collection<Property<?>> getProperties() { return values.keySet(); }
    public <T extends Comparable<T>> boolean hasProperty(Property<T> p) { return values.containsKey(p); }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return p.getValueClass().cast(v);
    }
    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        return v == null ? Optional.empty() : Optional.of(p.getValueClass().cast(v));
    }
    public <T extends Comparable<T>, V extends T> S setValue(Property<T> p, V value) {
        Comparable<?> old = values.get(p);
        if (old == null) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        if (!p.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner + ", it is not an allowed value");
        return definition.with(values, p, value);
    }
    public <T extends Comparable<T>> S cycle(Property<T> p) {
        T current = getValue(p);
        Iterator<T> it = p.getPossibleValues().iterator();
        T first = null;
        while (it.hasNext()) {
            T v = it.next();
            if (first == null) first = v;
            if (v.equals(current)) return setValue(p, it.hasNext() ? it.next() : first);
        }
        return setValue(p, first);
    }

    @Override public String toString() {
        String props = values.entrySet().stream().map(e -> e.getKey().getName() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(","));
        return owner + (props.isEmpty() ? "" : "[" + props + "]");
    }
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.getName((T) v); }

    public Map<Property<?>, Comparable<?>> m_61148_() { return getValues(); }
    public Collection<Property<?>> m_61147_() { return getProperties(); }
    public <T extends Comparable<T>> boolean m_61138_(Property<T> p) { return hasProperty(p); }
    public <T extends Comparable<T>> T m_61143_(Property<T> p) { return getValue(p); }
    public <T extends Comparable<T>> Optional<T> m_61145_(Property<T> p) { return getOptionalValue(p); }
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> p, V value) { return setValue(p, value); }
    public <T extends Comparable<T>> S m_61122_(Property<T> p) { return cycle(p); }
}
