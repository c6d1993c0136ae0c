/*
 * Keeps, per player, a capped list of recent positions and the latest noise spot inside the
 * player's scenes tag from UprisingSavedData. sample adds a row when the player has moved or an
 * action is waiting, and it also records footstep noise. action stores a one-shot action code that
 * the next sample writes into its row. audible tells whether a point lies within reach of a noise
 * made in the last 35 ticks in the same dimension, and route pulls out a connected stretch of the
 * trace.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Short movement trace and last noise of a player, kept in the player's saved scene data. */
public final class TraceMemory {
    /**
     * Rows beyond this are dropped oldest first at the end of sample.
     */
    public static final int LIMIT = 96;

    public static void action(ServerPlayer p, int value) {
        if (!VeilDirector.eligible(p)) return;
        CompoundTag t = UprisingSavedData.get(p.server).get(p.getUUID()).scenes;
        t.putInt("trace_action", Math.max(0, Math.min(4, value)));
        // Noise reach follows the raw value, not the clamped one: 1 gives 28, 2 gives 16 and
        // anything else 12, and noise then clamps it to 0..48.
        noise(p, value == 1 ? 28 : value == 2 ? 16 : 12);
    }

    public static void noise(ServerPlayer p, int power) {
        if (!VeilDirector.eligible(p)) return;
        CompoundTag t = UprisingSavedData.get(p.server).get(p.getUUID()).scenes;
        t.putLong("noise_at", p.getServer().overworld().getGameTime());
        t.putString("noise_dimension", p.level().dimension().location().toString());
        t.putDouble("noise_x", p.getX());
        t.putDouble("noise_y", p.getY());
        t.putDouble("noise_z", p.getZ());
        t.putInt("noise_reach", Math.max(0, Math.min(48, power)));
    }

    public static Vec3 audible(ServerPlayer p, Vec3 point) {
        CompoundTag t = UprisingSavedData.get(p.server).get(p.getUUID()).scenes;
        // Ages use overworld game time, so one clock serves every dimension; a missing noise_at
        // reads as 0 and is rejected just below.
        long age = p.getServer().overworld().getGameTime() - t.getLong("noise_at");
        if (!t.contains("noise_at") || age < 0 || age > 35
                || !t.getString("noise_dimension").equals(p.level().dimension().location().toString())) return null;
        Vec3 noise = new Vec3(t.getDouble("noise_x"), t.getDouble("noise_y"), t.getDouble("noise_z"));
        int reach = t.getInt("noise_reach");
        // The distance is squared: a reach of 12 accepts points up to 144 squared, that is 12
        // blocks away.
        return noise.distanceToSqr(point) <= reach * reach ? noise : null;
    }

    public static void sample(ServerPlayer p) {
        if (!VeilDirector.eligible(p)) return;
        CompoundTag t = UprisingSavedData.get(p.server).get(p.getUUID()).scenes;
        String world = p.level().dimension().location().toString();
        // A change of dimension starts a fresh trace, so rows from two worlds never mix.
        if (!t.getString("trace_dimension").equals(world)) { t.putString("trace_dimension", world); t.put("trace", new ListTag()); }
        ListTag trace = t.getList("trace", 10);
        int action = t.getInt("trace_action");
        // 0.36 is 0.6 squared, so a player who moved less than 0.6 blocks adds no row unless an
        // action is waiting.
        if (!trace.isEmpty() && point(trace.getCompound(trace.size() - 1)).distanceToSqr(p.position()) < 0.36 && action == 0) return;
        CompoundTag row = new CompoundTag();
        row.putDouble("x", p.getX()); row.putDouble("y", p.getY()); row.putDouble("z", p.getZ());
        row.putFloat("yaw", p.getYRot()); row.putBoolean("crouch", p.isCrouching()); row.putInt("action", action);
        row.putString("floor", BuiltInRegistries.BLOCK.getKey(p.level().getBlockState(p.blockPosition().below()).getBlock()).toString());
        trace.add(row);
        while (trace.size() > LIMIT) trace.remove(0);
        t.put("trace", trace);
        // The action is consumed here, so it lands in exactly one row.
        t.remove("trace_action");
        // Sprinting makes noise of reach 30 and walking 12, while crouching makes none.
        if (p.isSprinting()) noise(p, 30);
        else if (!p.isCrouching()) noise(p, 12);
    }

    public static Vec3 point(CompoundTag tag) {
        return new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"));
    }

    /** Recent trace points from the first loaded one 10 to 48 blocks away, cut at the first gap over 12 blocks. */
    public static ListTag route(ServerPlayer p) {
        CompoundTag t = UprisingSavedData.get(p.server).get(p.getUUID()).scenes;
        ListTag out = new ListTag();
        if (!t.getString("trace_dimension").equals(p.level().dimension().location().toString())) return out;
        ListTag trace = t.getList("trace", 10);
        int entry = -1;
        // Only the newest 40 of up to 96 rows are scanned, and non-finite rows are skipped rather
        // than ending the route.
        for (int i = Math.max(0, trace.size() - 40); i < trace.size(); i++) {
            CompoundTag row = trace.getCompound(i);
            Vec3 point = point(row);
            if (!finite(point)) continue;
            double d = point.distanceToSqr(p.position());
            // 100 and 2304 are 10 and 48 squared, and the starting row must also be in a loaded
            // chunk.
            if (entry < 0 && d >= 100 && d <= 2304 && p.serverLevel().isLoaded(BlockPos.containing(point))) entry = i;
            if (entry < 0) continue;
            // 144 is 12 squared, so a jump of 13 blocks between kept rows ends the route at the
            // row before it.
            if (out.size() > 0 && point(out.getCompound(out.size() - 1)).distanceToSqr(point) > 144) return out;
            out.add(row.copy());
        }
        return out;
    }

    public static boolean finite(Vec3 point) {
        return Double.isFinite(point.x) && Double.isFinite(point.y) && Double.isFinite(point.z);
    }
}
