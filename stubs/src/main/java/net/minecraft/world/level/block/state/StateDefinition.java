// Stand-in for the host's StateDefinition: every combination of an owner's property values, made once and interned.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    public interface Factory<O, S> { S create(O owner, Map<Property<?>, Comparable<?>> values); }

    private final O owner;
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private final List<S> list = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private StateDefinition(O owner, List<Property<?>> props, Factory<O, S> factory) {
        this.owner = owner;
        for (Property<?> p : props) properties.put(p.getName(), p);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : props) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) {
            Map<Property<?>, Comparable<?>> values = Collections.unmodifiableMap(c);
            S s = factory.create(owner, values);
            ((StateHolder<O, S>) s).definition = this;
            states.put(values, s);
            list.add(s);
        }
    }

    S with(Map<Property<?>, Comparable<?>> values, Property<?> p, Comparable<?> v) {
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, v);
        return states.get(m);
    }

    public O getOwner() { return owner; }
    public List<S> getPossibleStates() { return Collections.unmodifiableList(list); }
    public S any() { return list.get(0); }
    public Collection<Property<?>> getProperties() { return properties.values(); }
    public Property<?> getProperty(String name) { return properties.get(name); }

    public List<S> m_61056_() { return getPossibleStates(); }
    public S m_61090_() { return any(); }
    public Collection<Property<?>> m_61092_() { return getProperties(); }
    public Property<?> m_61081_(String name) { return getProperty(name); }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> props = new ArrayList<>();
        public Builder(O owner) { this.owner = owner; }
        /**
         * Unlike the game, property names and value counts are not checked. A property with a
         * single value is accepted, and one with no values leaves the definition with no states at
         * all.
         */
        public Builder<O, S> add(Property<?>... ps) {
            for (Property<?> p : ps) {
                // A later property with a name already added replaces the earlier one, where the
                // game's builder throws for a duplicate name.
                props.removeIf(q -> q.getName().equals(p.getName()));
                props.add(p);
            }
            return this;
        }
        public Builder<O, S> m_61104_(Property<?>... ps) { return add(ps); }
        public StateDefinition<O, S> create(Factory<O, S> factory) { return new StateDefinition<>(owner, props, factory); }
    }
}
