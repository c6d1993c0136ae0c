// Stand-in for the host's PropertyMap: a profile's properties, several per name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PropertyMap {
    private final Map<String, List<Property>> map = new LinkedHashMap<>();

    public boolean put(String name, Property property) { return map.computeIfAbsent(name, k -> new ArrayList<>()).add(property); }

    public boolean putAll(PropertyMap other) {
        boolean changed = false;
        for (Map.Entry<String, List<Property>> e : other.map.entrySet()) {
            for (Property p : e.getValue()) changed |= put(e.getKey(), p);
        }
        return changed;
    }

    /**
     * Returns a copy, so adding to it changes nothing; authlib's map is a Guava multimap whose get
     * gives a live view.
     */
    public Collection<Property> get(String name) { return List.copyOf(map.getOrDefault(name, List.of())); }

    public boolean containsKey(String name) { return map.containsKey(name); }

    public Collection<Property> removeAll(String name) {
        List<Property> l = map.remove(name);
        return l == null ? List.of() : l;
    }

    public Set<String> keySet() { return map.keySet(); }

    public Collection<Property> values() {
        List<Property> out = new ArrayList<>();
        map.values().forEach(out::addAll);
        return out;
    }

    public int size() { return values().size(); }

    public boolean isEmpty() { return map.isEmpty(); }

    public void clear() { map.clear(); }
}
