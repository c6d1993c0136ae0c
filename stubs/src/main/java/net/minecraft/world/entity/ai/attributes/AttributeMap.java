// Stand-in for the host's AttributeMap: an entity's attribute instances, made from its supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();
    private final Set<AttributeInstance> dirty = new LinkedHashSet<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
        // Every attribute the supplier lists gets its instance here, at construction. In the game,
        // instances are made only when first asked for. So instances(), save() and
        // getSyncableAttributes() here cover all of the kind's attributes.
        for (Attribute a : supplier.bases().keySet()) getInstance(a);
    }

    /** The instance for that attribute, or null if the entity's kind has no such attribute. */
    public AttributeInstance getInstance(Attribute attribute) {
        AttributeInstance inst = instances.get(attribute);
        if (inst == null) {
            // Every changed instance lands in the dirty set here. The game's callback adds only
            // instances whose attribute is client-syncable.
            inst = supplier.createInstance(dirty::add, attribute);
            if (inst != null) instances.put(attribute, inst);
        }
        return inst;
    }

    public boolean hasAttribute(Attribute attribute) { return getInstance(attribute) != null; }

    public boolean hasModifier(Attribute attribute, UUID id) {
        AttributeInstance inst = getInstance(attribute);
        return inst != null && inst.getModifier(id) != null;
    }

    /** Current value; the attribute's default if the entity lacks it. */
    public double getValue(Attribute attribute) {
        AttributeInstance inst = getInstance(attribute);
        // For an attribute the entity lacks, this stub gives the attribute's default. The game
        // asks the supplier instead, which throws IllegalArgumentException.
        return inst != null ? inst.getValue() : attribute.getDefaultValue();
    }

    public double getBaseValue(Attribute attribute) {
        AttributeInstance inst = getInstance(attribute);
        return inst != null ? inst.getBaseValue() : attribute.getDefaultValue();
    }

    public double getModifierValue(Attribute attribute, UUID id) {
        AttributeInstance inst = getInstance(attribute);
        AttributeModifier m = inst == null ? null : inst.getModifier(id);
        return m == null ? 0.0 : m.getAmount();
    }

    public Collection<AttributeInstance> instances() { return instances.values(); }

    public Set<AttributeInstance> getDirtyAttributes() { return dirty; }

    public Collection<AttributeInstance> getSyncableAttributes() {
        List<AttributeInstance> out = new ArrayList<>();
        for (AttributeInstance i : instances.values()) if (i.getAttribute().isClientSyncable()) out.add(i);
        return out;
    }

    public void assignValues(AttributeMap other) {
        for (AttributeInstance o : other.instances.values()) {
            AttributeInstance mine = getInstance(o.getAttribute());
            if (mine != null) mine.replaceFrom(o);
        }
    }

    /** Base values and permanent modifiers, as the game saves them under "Attributes". */
    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance inst : instances.values()) {
            String id = Attributes.idOf(inst.getAttribute());
            if (id == null) continue;
            CompoundTag t = new CompoundTag();
            t.m_128359_("Name", id);
            t.m_128347_("Base", inst.getBaseValue());
            ListTag mods = new ListTag();
            for (AttributeModifier m : inst.permanentModifiers()) {
                CompoundTag mt = new CompoundTag();
                mt.m_128359_("Name", m.getName());
                mt.m_128347_("Amount", m.getAmount());
                mt.m_128405_("Operation", m.getOperation().toValue());
                mt.m_128362_("UUID", m.getId());
                mods.add(mt);
            }
            if (!mods.isEmpty()) t.m_128365_("Modifiers", mods);
            list.add(t);
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            Attribute a = Attributes.byId(t.m_128461_("Name"));
            AttributeInstance inst = a == null ? null : getInstance(a);
            if (inst == null) continue;
            inst.setBaseValue(t.m_128459_("Base"));
            ListTag mods = t.m_128437_("Modifiers", 10);
            for (int j = 0; j < mods.size(); j++) {
                CompoundTag mt = mods.m_128728_(j);
                if (!mt.m_128403_("UUID")) continue;
                AttributeModifier m = new AttributeModifier(mt.m_128342_("UUID"), mt.m_128461_("Name"),
                        mt.m_128459_("Amount"), AttributeModifier.Operation.fromValue(mt.m_128451_("Operation")));
                inst.removeModifier(m.getId());
                inst.addPermanentModifier(m);
            }
        }
    }
}
