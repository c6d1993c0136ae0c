// Stand-in for the host's AttributeInstance: a base value plus modifiers, computed as the game does.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new LinkedHashSet<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.getDefaultValue();
    }

    public Attribute getAttribute() { return attribute; }
    public Attribute m_22099_() { return getAttribute(); }

    public double getBaseValue() { return baseValue; }
    public double m_22115_() { return getBaseValue(); }

    public void setBaseValue(double value) {
        if (value != baseValue) { baseValue = value; changed(); }
    }
    public void m_22100_(double value) { setBaseValue(value); }

    /**
     * The value is recomputed on every call here, whereas the game caches it and recomputes it
     * only after a change marks the instance dirty; the formula is the same.
     */
    public double getValue() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values())
            if (m.getOperation() == AttributeModifier.Operation.ADDITION) base += m.getAmount();
        double value = base;
        for (AttributeModifier m : modifiers.values())
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.getAmount();
        for (AttributeModifier m : modifiers.values())
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.getAmount();
        return attribute.sanitizeValue(value);
    }
    public double m_22135_() { return getValue(); }

    public Set<AttributeModifier> getModifiers() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(modifiers.values()));
    }
    public Set<AttributeModifier> m_22122_() { return getModifiers(); }

    public Set<AttributeModifier> getModifiers(AttributeModifier.Operation op) {
        Set<AttributeModifier> out = new LinkedHashSet<>();
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == op) out.add(m);
        return out;
    }

    public AttributeModifier getModifier(UUID id) { return modifiers.get(id); }
    public AttributeModifier m_22111_(UUID id) { return getModifier(id); }

    public boolean hasModifier(AttributeModifier m) { return modifiers.containsKey(m.getId()); }
    public boolean m_22109_(AttributeModifier m) { return hasModifier(m); }

    private void add(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.getId(), m) != null)
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        changed();
    }

    public void addTransientModifier(AttributeModifier m) { add(m); }
    public void m_22118_(AttributeModifier m) { addTransientModifier(m); }

    public void addPermanentModifier(AttributeModifier m) { add(m); permanent.add(m.getId()); }
    public void m_22125_(AttributeModifier m) { addPermanentModifier(m); }

    public void removeModifier(AttributeModifier m) { removeModifier(m.getId()); }
    public void m_22130_(AttributeModifier m) { removeModifier(m); }

    public void removeModifier(UUID id) {
        permanent.remove(id);
        if (modifiers.remove(id) != null) changed();
    }
    public void m_22120_(UUID id) { removeModifier(id); }

    public boolean removePermanentModifier(UUID id) {
        if (!permanent.contains(id)) return false;
        removeModifier(id);
        return true;
    }
    public boolean m_22127_(UUID id) { return removePermanentModifier(id); }

    public void removeModifiers() {
        for (UUID id : new ArrayList<>(modifiers.keySet())) removeModifier(id);
    }

    /** Modifiers that survive saving (added with addPermanentModifier). */
    public List<AttributeModifier> permanentModifiers() {
        List<AttributeModifier> out = new ArrayList<>();
        for (UUID id : permanent) out.add(modifiers.get(id));
        return out;
    }

    public void replaceFrom(AttributeInstance other) {
        baseValue = other.baseValue;
        modifiers.clear();
        modifiers.putAll(other.modifiers);
        permanent.clear();
        permanent.addAll(other.permanent);
        changed();
    }

    private void changed() {
        if (onDirty != null) onDirty.accept(this);
    }
}
