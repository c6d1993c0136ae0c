/*
 * Learns where a player habitually moves within one dimension and occasionally replays those
 * routes as sounds or a short-lived figure. All state lives in the player's scenes tag: visited
 * 8×4×8 cells with visits, dwell and last-seen time, directed cell-to-cell transitions with
 * counts, and a queue of timed cues. tick runs per player, playing cues whose time has come and
 * then passing the position and floor block to record. tryEpisode, gated by cooldowns and chance,
 * asks continuation for the strongest learned transition starting near the player, queues cues at
 * its end and may spawn an echo entity. Times come from the player's data.seconds counter.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public final class HabitMemory {

    private static final String PLACES = "habit_places";
    private static final String EDGES = "habit_edges";
    private static final String QUEUE = "habit_queue";

    /**
     * Cells are 8 blocks wide horizontally and 4 high, with floor division for negatives. For
     * example, (-1.2, 70.5, 15.9) floors to (-2, 70, 15), which becomes cell (-1, 17, 1) before
     * packing with m_121878_.
     */
    public static long cell(final Vec3 point) {
        return new BlockPos(Math.floorDiv((int) Math.floor(point.f_82479_), 8),
                Math.floorDiv((int) Math.floor(point.f_82480_), 4),
                Math.floorDiv((int) Math.floor(point.f_82481_), 8)).m_121878_();
    }

    public static Vec3 point(final CompoundTag tag) {
        return new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"));
    }

    public static void forget(final CompoundTag memory) {
        // Clears only the habit_ keys, leaving the rest of the scenes tag alone. It also empties
        // the cue queue and resets the habit_after cooldown and last kind.
        for (final String key : new String[]{PLACES, EDGES, QUEUE, "habit_dimension", "habit_cell", "habit_has_cell",
                "habit_prev_x", "habit_prev_y", "habit_prev_z", "habit_after", "habit_last_kind"}) {
            memory.m_128473_(key);
        }
    }

    /**
     * Observe the player. Store only position, floor material, visits, dwell and recent transitions in the
     * current dimension. On a dimension change the route memory is forgotten.
     */
    public static void record(final CompoundTag memory, final String dimension, final Vec3 position,
                              final String floor, final long day, final int maxPlaces) {
        if (!TraceMemory.finite(position)) return;
        // maxPlaces is clamped to the configured range, so 200 becomes 96 and 5 becomes 16.
        final int cap = Math.max(16, Math.min(96, maxPlaces));
        if (!dimension.equals(memory.m_128461_("habit_dimension"))) {
            forget(memory);
            memory.m_128359_("habit_dimension", dimension);
        }
        // 10 is the NBT compound tag type, so a missing key gives an empty list.
        final ListTag places = memory.m_128437_(PLACES, 10);
        final ListTag edges = memory.m_128437_(EDGES, 10);
        final long cell = cell(position);
        CompoundTag place = null;
        // Iterates backwards so remove(i) does not skip rows. Rows with a non-finite point, or
        // last seen more than 2400 seconds ago, are dropped. Any surviving row with the same cell
        // becomes the current place.
        for (int i = places.size() - 1; i >= 0; i--) {
            final CompoundTag row = places.m_128728_(i);
            if (!TraceMemory.finite(point(row)) || day - row.m_128454_("last") > 2400L) places.remove(i);
            else if (row.m_128454_("cell") == cell) place = row;
        }
        // A new place keeps its first position and floor; later calls in the same cell do not move
        // it.
        if (place == null) {
            place = new CompoundTag();
            place.m_128356_("cell", cell);
            place.m_128347_("x", position.f_82479_);
            place.m_128347_("y", position.f_82480_);
            place.m_128347_("z", position.f_82481_);
            place.m_128359_("floor", floor);
            places.add(place);
        }
        // dwell grows on every call, but visits only on entering a different cell. Five calls in
        // one cell add 1 visit and 5 dwell, both capped.
        final boolean newVisit = !memory.m_128471_("habit_has_cell") || memory.m_128454_("habit_cell") != cell;
        place.m_128405_("visits", Math.min(255, place.m_128451_("visits") + (newVisit ? 1 : 0)));
        place.m_128405_("dwell", Math.min(600, place.m_128451_("dwell") + 1));
        place.m_128356_("last", day);
        if (newVisit && memory.m_128471_("habit_has_cell")) {
            final Vec3 previous = new Vec3(memory.m_128459_("habit_prev_x"), memory.m_128459_("habit_prev_y"), memory.m_128459_("habit_prev_z"));
            // A transition is learned only when the previous sample was at most 96 blocks away, so
            // a larger jump between samples records no edge.
            if (TraceMemory.finite(previous) && previous.m_82557_(position) <= 96.0 * 96.0) {
                CompoundTag edge = null;
                final long from = memory.m_128454_("habit_cell");
                for (int i = edges.size() - 1; i >= 0; i--) {
                    final CompoundTag row = edges.m_128728_(i);
                    if (day - row.m_128454_("last") > 2400L) edges.remove(i);
                    else if (row.m_128454_("from") == from && row.m_128454_("to") == cell) edge = row;
                }
                if (edge == null) {
                    edge = new CompoundTag();
                    edge.m_128356_("from", from);
                    edge.m_128356_("to", cell);
                    edges.add(edge);
                }
                edge.m_128405_("count", Math.min(255, edge.m_128451_("count") + 1));
                edge.m_128356_("last", day);
            }
        }
        // Evicts the place with the smallest last value, the first such row on ties, until the
        // list fits cap.
        while (places.size() > cap) {
            int oldest = 0;
            for (int i = 1; i < places.size(); i++) if (places.m_128728_(i).m_128454_("last") < places.m_128728_(oldest).m_128454_("last")) oldest = i;
            places.remove(oldest);
        }
        while (edges.size() > cap) edges.remove(0);
        memory.m_128365_(PLACES, places);
        memory.m_128365_(EDGES, edges);
        memory.m_128356_("habit_cell", cell);
        memory.m_128379_("habit_has_cell", true);
        memory.m_128347_("habit_prev_x", position.f_82479_);
        memory.m_128347_("habit_prev_y", position.f_82480_);
        memory.m_128347_("habit_prev_z", position.f_82481_);
    }

    private static CompoundTag place(final ListTag places, final long cell) {
        for (int i = 0; i < places.size(); i++) {
            final CompoundTag row = places.m_128728_(i);
            if (row.m_128454_("cell") == cell) return row;
        }
        return null;
    }

    /** Most repeated transition from near the player to a place 7.5 to 48 blocks away, or null. */
    public static CompoundTag continuation(final CompoundTag memory, final Vec3 player, final long day) {
        final ListTag places = memory.m_128437_(PLACES, 10);
        final ListTag edges = memory.m_128437_(EDGES, 10);
        CompoundTag best = null;
        int score = 0;
        for (int i = 0; i < edges.size(); i++) {
            final CompoundTag edge = edges.m_128728_(i);
            final CompoundTag from = place(places, edge.m_128454_("from"));
            final CompoundTag to = place(places, edge.m_128454_("to"));
            // Edges whose end cells were evicted are skipped here rather than deleted. Only routes
            // taken at least 3 times, from a place with 3 visits and 4 dwell, seen within 2400
            // seconds, qualify.
            if (from == null || to == null || edge.m_128451_("count") < 3 || from.m_128451_("visits") < 3
                    || from.m_128451_("dwell") < 4 || day - edge.m_128454_("last") > 2400L || !TraceMemory.finite(point(to))) {
                continue;
            }
            final double startDistance = point(from).m_82557_(player);
            final double endDistance = point(to).m_82557_(player);
            // Squared distances: the start must be within 12 blocks of the player and the end
            // between 7.5 and 48 blocks.
            if (startDistance > 12.0 * 12.0 || endDistance < 7.5 * 7.5 || endDistance > 48.0 * 48.0) continue;
            // Favours repeated transitions. Count 5 with 10 visits scores 30, count 3 with 20
            // visits scores 32 and wins. Strict > keeps the earlier edge on ties.
            final int candidate = edge.m_128451_("count") * 4 + from.m_128451_("visits");
            if (candidate > score) {
                score = candidate;
                best = to;
            }
        }
        return best == null ? null : best.m_6426_();
    }

    public static void tick(final ServerPlayer player) {
        if (!VeilDirector.eligible(player)) return;
        final UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        final CompoundTag memory = data.scenes;
        // Disabling drops pending cues but keeps learned places and edges.
        if (!HabitConfig.enabled()) { memory.m_128473_(QUEUE); return; }
        final String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        // Also forgets here because record is skipped while VeilDirector.active, and it would
        // otherwise be the only place noticing the dimension change.
        if (!dimension.equals(memory.m_128461_("habit_dimension"))) forget(memory);

        final ListTag queue = memory.m_128437_(QUEUE, 10);
        for (int i = queue.size() - 1; i >= 0; i--) {
            final CompoundTag cue = queue.m_128728_(i);
            final long due = cue.m_128454_("due");
            // Cues not yet due stay. Due ones are removed whether or not they play, walking
            // backwards so removal is safe.
            if (data.seconds < due) continue;
            queue.remove(i);
            final Vec3 point = point(cue);
            // A cue plays only if at most 3 seconds late, within 64 blocks of the player, and
            // passing the m_46805_ check at its block.
            if (data.seconds - due <= 3L && TraceMemory.finite(point) && player.m_20182_().m_82557_(point) <= 64.0 * 64.0
                    && player.m_284548_().m_46805_(BlockPos.m_274446_(point))) {
                if (cue.m_128471_("breath")) {
                    // Breath plays 1 block above the cue at 0.22 of the gain, so 0.154 at the
                    // default 0.7.
                    HorrorDirector.spatial(player, "breath_close", point.m_82520_(0.0, 1.0, 0.0), 0.22F * HabitConfig.gain(), 0.78F);
                } else {
                    HorrorDirector.materialStep(player, cue.m_128461_("floor"), point, HabitConfig.gain());
                }
            }
        }
        memory.m_128365_(QUEUE, queue);
        // The floor string is the registry key of the block under the player's position.
        if (!VeilDirector.active(player)) record(memory, dimension, player.m_20182_(),
                BuiltInRegistries.f_256975_.m_7981_(player.m_9236_().m_8055_(player.m_20183_().m_7495_()).m_60734_()).toString(),
                data.seconds, HabitConfig.capacity());
    }

    /** Rarely replays a learned route as cues: footsteps, a breath, or a brief echo figure. */
    public static boolean tryEpisode(final ServerPlayer player) {
        if (!HabitConfig.enabled() || !VeilDirector.laneAvailable(player)) return false;
        final UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        final CompoundTag memory = data.scenes;
        // Needs 180 seconds of play, an expired habit_after cooldown, an empty queue, and a zero
        // from m_188503_(4).
        if (data.seconds < 180L || data.seconds < memory.m_128454_("habit_after") || memory.m_128437_(QUEUE, 10).size() > 0
                || player.m_217043_().m_188503_(4) != 0) {
            return false;
        }
        final CompoundTag target = continuation(memory, player.m_20182_(), data.seconds);
        if (target == null) return false;
        final Vec3 point = point(target);
        final BlockPos pos = BlockPos.m_274446_(point);
        if (!player.m_284548_().m_46805_(pos) || !player.m_284548_().m_6857_().m_61937_(pos)) return false;
        // -1 when no previous kind is stored, so any first kind is accepted.
        final int lastType = memory.m_128441_("habit_last_kind") ? memory.m_128451_("habit_last_kind") : -1;
        int kind = player.m_217043_().m_188503_(3);
        // A repeat of the last kind is shifted by 1 plus m_188503_(2), modulo 3, so it differs
        // from the last kind.
        if (kind == lastType) kind = (kind + 1 + player.m_217043_().m_188503_(2)) % 3;
        // Kinds: 0 is footsteps, 1 is footsteps with a breath, and 2 is the echo figure. The
        // figure falls back to 0 when MultiplayerDread refuses it, no standing spot is found, the
        // spot fails the m_61937_ check, creation returns null, or the figure is observed or
        // cannot be added.
        if (kind == 2 && !MultiplayerDread.admit(player)) kind = 0;
        if (kind == 2) {
            final BlockPos spawn = EncounterGeometry.findStanding(player, pos, 4.0, player.m_217043_().m_188500_() * Math.PI * 2.0, 4.1F);
            if (spawn != null && player.m_284548_().m_6857_().m_61937_(spawn)) {
                final HunterEntity echo = (HunterEntity) ((EntityType<?>) Content.ERROR.get()).m_20615_(player.m_284548_());
                if (echo != null) {
                    echo.m_6034_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
                    echo.projection(player.m_20148_());
                    echo.setHabitEchoLifetime(100 + player.m_217043_().m_188503_(60));
                    echo.setPreviewPose(player.m_217043_().m_188499_() ? 2 : 3);
                    echo.m_20242_(true);
                    // The figure is removed with m_146870_ if the player already sees it or
                    // m_7967_ rejects it.
                    if (EncounterGeometry.observed(player, echo) || !player.m_284548_().m_7967_(echo)) {
                        echo.m_146870_();
                        kind = 0;
                    }
                } else {
                    kind = 0;
                }
            } else {
                kind = 0;
            }
        }
        final ListTag queue = new ListTag();
        // Kind 0 queues 3 cues, kind 1 queues 2, and kind 2 queues 1.
        final int count = kind == 0 ? 3 : kind == 1 ? 2 : 1;
        for (int i = 0; i < count; i++) {
            final CompoundTag cue = target.m_6426_();
            // Cues are spaced about 2 seconds apart starting 2 seconds out. Ignoring the extra
            // m_188503_(2) roll, they fall at +2, +4 and +6.
            cue.m_128356_("due", data.seconds + 2L + i * 2L + player.m_217043_().m_188503_(2));
            // Each further cue moves 0.55 blocks along the player's horizontal facing (0, 0.55,
            // 1.1), so the steps seem to advance in that direction.
            final Vec3 offset = point.m_82549_(player.m_20154_().m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(i * 0.55));
            cue.m_128347_("x", offset.f_82479_);
            cue.m_128347_("y", offset.f_82480_);
            cue.m_128347_("z", offset.f_82481_);
            // For kind 1, only the second cue is a breath.
            cue.m_128379_("breath", kind == 1 && i == 1);
            queue.add(cue);
        }
        memory.m_128365_(QUEUE, queue);
        memory.m_128405_("habit_last_kind", kind);
        // Sets the cooldown before the next episode to 250 plus m_188503_(350) seconds after now.
        memory.m_128356_("habit_after", data.seconds + 250L + player.m_217043_().m_188503_(350));
        PatchAdvancements.award(player, "familiar_road");
        return true;
    }

    public static void cancel(final ServerPlayer player) {
        UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).scenes.m_128473_(QUEUE);
    }

    /** Quiet time before the next director cycle; now and then a much longer pause. */
    public static int quiet(final RandomSource random, final int finale) {
        final int roll = random.m_188503_(10);
        // With finale 6 the base is 130, with finale 2 or less it is 65, otherwise 40. A roll
        // below 2 adds 180 plus up to m_188503_(180); for example, finale 6 with an extra of 0
        // gives 310.
        final int base = finale == 6 ? 130 : finale <= 2 ? 65 : 40;
        if (roll < 2) return base + 180 + random.m_188503_(180);
        if (roll < 5) return base + 75 + random.m_188503_(120);
        return base + random.m_188503_(85);
    }
}
