/*
 * Keeps a persisted map from player UUID to archive room slot, stored under "patch_paint_rooms" in
 * the server's main level data storage. Slots are handed out on first request and are written as a
 * list of owner and slot pairs.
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

public final class PaintArchiveData extends SavedData {
    private final Map<UUID, Integer> slots = new HashMap<>();

    public static PaintArchiveData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                PaintArchiveData::load, PaintArchiveData::new, "patch_paint_rooms");
    }

    /**
     * An unknown player gets the current map size as their slot (the third player gets 2), and the
     * data is marked dirty so the assignment is saved.
     */
    public int slot(UUID player) {
        if (!slots.containsKey(player)) {
            slots.put(player, slots.size());
            m_77762_();
        }
        return slots.get(player);
    }

    public static PaintArchiveData load(CompoundTag tag) {
        PaintArchiveData data = new PaintArchiveData();
        // 10 is the compound tag type, and entries without an Owner are skipped.
        for (Tag element : tag.m_128437_("Rooms", 10)) {
            CompoundTag room = (CompoundTag) element;
            if (room.m_128403_("Owner")) data.slots.put(room.m_128342_("Owner"), room.m_128451_("Slot"));
        }
        return data;
    }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        ListTag rooms = new ListTag();
        slots.forEach((owner, slot) -> {
            CompoundTag room = new CompoundTag();
            room.m_128362_("Owner", owner);
            room.m_128405_("Slot", slot);
            rooms.add(room);
        });
        tag.m_128365_("Rooms", rooms);
        return tag;
    }
}
