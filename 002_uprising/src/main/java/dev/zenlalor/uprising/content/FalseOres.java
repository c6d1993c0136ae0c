package dev.zenlalor.uprising.content;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved set of marked ore positions per dimension, capped at {@link #CAP}
 * entries per dimension with the oldest dropped first.
 */
public final class FalseOres extends SavedData {
    private static final int CAP = 1024;
    /**
     * Keyed by dimension id. Each set keeps insertion order, so its first element is the oldest
     * mark.
     */
    private final Map<String, Set<Long>> marks = new HashMap<>();

    public static FalseOres get(MinecraftServer server) {
        // Stored once in the overworld's data storage and shared by every dimension.
        return server.m_129783_().m_8895_()
                .m_164861_(FalseOres::load, FalseOres::new, "patch_false_ores");
    }

    private static String dimension(ServerLevel level) {
        return level.m_46472_().m_135782_().toString();
    }

    public boolean marked(ServerLevel level, BlockPos pos) {
        Set<Long> set = marks.get(dimension(level));
        return set != null && set.contains(pos.m_121878_());
    }

    public void mark(ServerLevel level, BlockPos pos) {
        Set<Long> set = marks.computeIfAbsent(dimension(level), ignored -> new LinkedHashSet<>());
        // At the cap the oldest mark is dropped before adding a new position. Marking a position
        // that is already present does not move it to the end.
        if (set.size() >= CAP && !set.contains(pos.m_121878_())) {
            Long oldest = set.iterator().next();
            set.remove(oldest);
        }
        set.add(pos.m_121878_());
        // Flags the data so the change is saved.
        m_77762_();
    }

    /** Removes the mark; true only when the position was marked. */
    public boolean consume(ServerLevel level, BlockPos pos) {
        Set<Long> set = marks.get(dimension(level));
        if (set != null && set.remove(pos.m_121878_())) {
            m_77762_();
            return true;
        }
        return false;
    }

    public int total() {
        int n = 0;
        for (Set<Long> set : marks.values()) n += set.size();
        return n;
    }

    public static FalseOres load(CompoundTag tag) {
        FalseOres data = new FalseOres();
        // 10 is the compound tag type. Rows are read in saved order, so the oldest-first order
        // survives a reload; the cap is not reapplied here.
        for (Tag raw : tag.m_128437_("Marks", 10)) {
            CompoundTag row = (CompoundTag) raw;
            Set<Long> set = data.marks.computeIfAbsent(row.m_128461_("Dim"), ignored -> new LinkedHashSet<>());
            for (long position : row.m_128467_("Pos")) set.add(position);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag rows = new ListTag();
        marks.forEach((dimension, set) -> {
            CompoundTag row = new CompoundTag();
            row.m_128359_("Dim", dimension);
            // Packed positions are written in set order, matching what load reads back.
            row.m_128388_("Pos", set.stream().mapToLong(Long::longValue).toArray());
            rows.add(row);
        });
        tag.m_128365_("Marks", rows);
        return tag;
    }
}
