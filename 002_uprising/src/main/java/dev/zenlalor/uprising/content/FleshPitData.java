/*
 * Gives each player UUID a fixed slot number and keeps the mapping as server saved data named
 * "patch_flesh_pits". get loads the stored instance or creates an empty one. slot hands out
 * numbers and marks the data dirty so the next save writes it. load and m_7176_ convert between
 * the map and a "Pits" list of Owner/Slot compounds.
 */
package dev.zenlalor.uprising.content;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Stable per-player pit slots in one global grid, handed out in order of first use. */
public final class FleshPitData extends SavedData {
    private final Map<UUID, Integer> slots = new HashMap<>();

    public static FleshPitData get(MinecraftServer s) {
        return s.m_129783_().m_8895_().m_164861_(FleshPitData::load, FleshPitData::new,
                "patch_flesh_pits");
    }

    public int slot(UUID id) {
        if (!slots.containsKey(id)) {
            // The new slot is the map size before the insert, so on an empty map the first id gets
            // 0, the next 1, and so on.
            slots.put(id, slots.size());
            m_77762_();
        }
        return slots.get(id);
    }

    public static FleshPitData load(CompoundTag n) {
        FleshPitData d = new FleshPitData();
        // Type 10 selects compound entries, and an entry without an Owner UUID is skipped.
        for (Tag t : n.m_128437_("Pits", 10)) {
            CompoundTag c = (CompoundTag) t;
            if (c.m_128403_("Owner")) d.slots.put(c.m_128342_("Owner"), c.m_128451_("Slot"));
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag n) {
        ListTag l = new ListTag();
        slots.forEach((id, slot) -> {
            CompoundTag c = new CompoundTag();
            c.m_128362_("Owner", id);
            c.m_128405_("Slot", slot);
            l.add(c);
        });
        n.m_128365_("Pits", l);
        return n;
    }
}
