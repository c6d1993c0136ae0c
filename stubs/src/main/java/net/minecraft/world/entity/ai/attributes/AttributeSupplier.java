// Stand-in for the host's AttributeSupplier: the base values a kind of entity starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> bases;

    public AttributeSupplier(Map<Attribute, Double> bases) {
        this.bases = Collections.unmodifiableMap(new LinkedHashMap<>(bases));
    }

    public Map<Attribute, Double> bases() { return bases; }

    public boolean hasAttribute(Attribute attribute) { return bases.containsKey(attribute); }

    public double getBaseValue(Attribute attribute) {
        Double v = bases.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return v;
    }

    public double getValue(Attribute attribute) { return getBaseValue(attribute); }

    /** A fresh instance of that attribute with its base value, or null if this supplier lacks it. */
    public AttributeInstance createInstance(java.util.function.Consumer<AttributeInstance> onDirty, Attribute attribute) {
        Double v = bases.get(attribute);
        if (v == null) return null;
        AttributeInstance inst = new AttributeInstance(attribute, onDirty);
        inst.setBaseValue(v);
        return inst;
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> bases = new LinkedHashMap<>();
        private boolean built;

        public Builder() {}

        public Builder(AttributeSupplier from) { bases.putAll(from.bases); }

        public Builder add(Attribute attribute) { return add(attribute, attribute.getDefaultValue()); }
        public Builder m_22266_(Attribute attribute) { return add(attribute); }

        public Builder add(Attribute attribute, double base) {
            if (built) throw new UnsupportedOperationException("Tried to change value for default attribute instance");
            bases.put(attribute, base);
            return this;
        }
        public Builder m_22268_(Attribute attribute, double base) { return add(attribute, base); }

        public boolean hasAttribute(Attribute attribute) { return bases.containsKey(attribute); }

        public AttributeSupplier build() {
            built = true;
            return new AttributeSupplier(bases);
        }
        public AttributeSupplier m_22265_() { return build(); }
    }
}
