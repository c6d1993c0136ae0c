// Stand-in for the host's Property: a named block-state property with its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/**
 * Properties compare by identity in this stub. In the game, two properties with the same name and
 * values are equal.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) { this.name = name; this.clazz = clazz; }

    public String getName() { return name; }
    public Class<T> getValueClass() { return clazz; }
    public abstract Collection<T> getPossibleValues();
    public abstract String getName(T value);
    public Optional<T> getValue(String text) {
        for (T v : getPossibleValues()) if (getName(v).equals(text)) return Optional.of(v);
        return Optional.empty();
    }
    @Override public String toString() { return name; }

    public String m_61708_() { return getName(); }
    public Class<T> m_61709_() { return getValueClass(); }
    public Collection<T> m_6908_() { return getPossibleValues(); }
    public String m_6940_(T value) { return getName(value); }
    public Optional<T> m_6215_(String text) { return getValue(text); }
}
