/*
 * Keeps a per-player behaviour profile as a compound under KEY inside the player's saved scene
 * data, made of capped counters and a few last-seen values. tick feeds periodic position, light
 * and movement samples through sample; action, mining and reaction count discrete events; and
 * affinity turns the counters into 0 to 12 scores per theme. Every entry point except affinity and
 * forget is skipped unless the player passes VeilDirector.eligible and HabitConfig is enabled;
 * reaction grants its advancement before the HabitConfig check. forget clears this profile
 * together with the related trace, noise, step, home and group entries.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Persistent per-player movement, reaction and activity profile. */
public final class BehaviorMemory {
    public static final String KEY = "behavior_v1";

    public static CompoundTag profile(ServerPlayer player) {
        return UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).scenes.m_128469_(KEY);
    }

    public static void increment(CompoundTag tag, String key) {
        // Counters stop at 1,000,000, so a counter already at that value stays there.
        tag.m_128405_(key, Math.min(1_000_000, tag.m_128451_(key) + 1));
    }

    /**
     * The first accepted sample only records position, yaw and time; the stillness and turn checks
     * start from the second sample, because they compare against the stored "x", "y", "z" and
     * "yaw".
     */
    public static void sample(CompoundTag tag, Vec3 pos, float yaw, boolean cave, boolean dark,
                              boolean sprinting, boolean sneaking, boolean airborne, long seconds) {
        if (!TraceMemory.finite(pos) || !Float.isFinite(yaw)) return;
        increment(tag, "samples");
        if (cave) increment(tag, "cave");
        if (dark) increment(tag, "dark");
        if (sprinting) increment(tag, "sprint");
        if (sneaking) increment(tag, "sneak");
        if (airborne) increment(tag, "airborne");
        if (tag.m_128441_("x")) {
            Vec3 previous = new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"));
            // A squared distance under 0.09 means the player moved less than 0.3 blocks since the
            // previous sample.
            if (pos.m_82557_(previous) < 0.09D) increment(tag, "still");
            // The yaw difference is wrapped into -180..180 before taking its size, so a turn from
            // 350 to 10 degrees counts as 20 and is not a look back.
            float turn = Math.abs(Mth.m_14177_(yaw - tag.m_128457_("yaw")));
            if (turn > 95F) increment(tag, "checks_back");
        }
        tag.m_128347_("x", pos.f_82479_); tag.m_128347_("y", pos.f_82480_); tag.m_128347_("z", pos.f_82481_);
        tag.m_128350_("yaw", yaw); tag.m_128356_("last", seconds);
    }

    public static void tick(ServerPlayer player) {
        if (!VeilDirector.eligible(player) || !HabitConfig.enabled()) return;
        UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        CompoundTag tag = data.scenes.m_128469_(KEY);
        // cave is true when the block position fails the level's sky check, and dark when the
        // light value read there is below 7.
        boolean cave = !player.m_9236_().m_45527_(player.m_20183_());
        boolean dark = player.m_9236_().m_46803_(player.m_20183_()) < 7;
        sample(tag, player.m_20182_(), player.m_146908_(), cave, dark,
                player.m_20142_(), player.m_6047_(), !player.m_20096_(), data.seconds);
        // Stores the tag back under KEY so the sampled values are kept in scenes.
        data.scenes.m_128365_(KEY, tag);
    }

    public static void action(ServerPlayer player, String key) {
        if (!VeilDirector.eligible(player) || !HabitConfig.enabled()) return;
        CompoundTag scenes = UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).scenes;
        CompoundTag tag = scenes.m_128469_(KEY); increment(tag, key);
        // Meals also record when they happened, using the player's saved seconds counter rather
        // than level time.
        if (key.equals("meals")) tag.m_128356_("meal_at",
                UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).seconds);
        scenes.m_128365_(KEY, tag);
    }

    public static void mining(ServerPlayer player, BlockPos pos) {
        if (!VeilDirector.eligible(player) || !HabitConfig.enabled()) return;
        // action runs first and writes the profile compound into scenes, so profile() below reads
        // the stored compound.
        action(player, "mined");
        CompoundTag tag = profile(player);
        // The time comes from the same server level on every call, so intervals do not depend on
        // which dimension the player mines in.
        long now = player.f_8924_.m_129783_().m_46467_();
        if (tag.m_128441_("mine_tick")) {
            long elapsed = now - tag.m_128454_("mine_tick");
            // Only gaps of 1 to 200 ticks are kept, clamped to 10..60: a 5-tick gap records 10,
            // 150 records 60, and 250 records nothing but still resets mine_tick.
            if (elapsed > 0 && elapsed <= 200) {
                // 3 is the NBT int tag type
                ListTag beats = tag.m_128437_("mining_beats", 3);
                beats.add(IntTag.m_128679_((int) Math.max(10, Math.min(60, elapsed))));
                while (beats.size() > 8) beats.remove(0);
                tag.m_128365_("mining_beats", beats);
            }
        }
        tag.m_128356_("mine_tick", now); tag.m_128356_("mine_pos", pos.m_121878_());
        tag.m_128359_("mine_dimension", player.m_9236_().m_46472_().m_135782_().toString());
        BlockState state = player.m_9236_().m_8055_(pos);
        // A block counts as ore if its state is in any one of these eight block tags.
        if (state.m_204336_(BlockTags.f_144259_) || state.m_204336_(BlockTags.f_144258_)
                || state.m_204336_(BlockTags.f_13043_)
                || state.m_204336_(BlockTags.f_144262_)
                || state.m_204336_(BlockTags.f_144264_)
                || state.m_204336_(BlockTags.f_144260_)
                || state.m_204336_(BlockTags.f_144261_)
                || state.m_204336_(BlockTags.f_144263_)) increment(tag, "ore_mined");
    }

    public static void reaction(ServerPlayer player, UUID presence, double distance, boolean watching) {
        if (watching && VeilDirector.eligible(player)) PatchAdvancements.award(player, "witness");
        if (!VeilDirector.eligible(player) || !HabitConfig.enabled()) return;
        CompoundTag tag = profile(player);
        if (watching) increment(tag, "watched_presence");
        // Movement is judged only against the last distance to the same presence: last 10 then 12
        // is a retreat, 10 then 8.5 an approach, 10 then 10.5 a wait. A new presence only sets the
        // baseline.
        if (tag.m_128403_("reaction_source") && presence.equals(tag.m_128342_("reaction_source"))
                && tag.m_128441_("reaction_distance")) {
            double last = tag.m_128459_("reaction_distance");
            if (distance - last > 1.0D) increment(tag, "retreats");
            else if (last - distance > 1.0D) increment(tag, "approaches");
            else increment(tag, "waits");
        }
        tag.m_128362_("reaction_source", presence); tag.m_128347_("reaction_distance", distance);
    }

    /**
     * Each score is capped at 12; for example mined 60 and ore_mined 10 give 5 + 2 = 7 for
     * "mining". Any unlisted theme falls back to the look-back count.
     */
    public static int affinity(CompoundTag tag, String theme) {
        return switch (theme) {
            case "mining" -> Math.min(12, tag.m_128451_("mined") / 12 + tag.m_128451_("ore_mined") / 4);
            case "light" -> Math.min(12, tag.m_128451_("lights") / 4);
            case "route" -> Math.min(12, tag.m_128451_("home_returns") * 2 + tag.m_128451_("doors") / 8);
            default -> Math.min(12, tag.m_128451_("checks_back") / 8);
        };
    }

    public static void forget(ServerPlayer player) {
        UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        HabitMemory.forget(data.scenes); data.scenes.m_128473_(KEY);
        data.scenes.m_128473_("trace"); data.scenes.m_128473_("trace_dimension");
        data.scenes.m_128473_("noise_at"); data.scenes.m_128473_("mine_at"); data.scenes.m_128473_("mine_pos");
        // Iterates over a copy of the key set, so removing keys does not change the set being
        // looped over.
        for (String key : Set.copyOf(data.scenes.m_128431_())) if (key.startsWith("noise_")
                || key.startsWith("trace_") || key.startsWith("step_")) data.scenes.m_128473_(key);
        data.homeKnown = false; data.homePos = 0; data.scenes.m_128473_("mp_was_group");
        data.scenes.m_128473_("mp_has_group");
        data.scenes.m_128473_("mp_last_group"); HorrorDirector.clearPersonal(player);
    }
}
