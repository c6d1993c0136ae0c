/*
 * Loads validated choreography clips from "thread_motion" JSON resources and turns them into
 * per-bone pose values for the boss renderer. reload parses every file into a local map and
 * publishes it as one immutable map, and clip triggers that load lazily on first use. sample,
 * impact and channel read a clip by linear interpolation between whole-tick frames, and time picks
 * which clock drives them. pose maps the 20 channels onto rotation triples for 173 bones through
 * the WorldGodBinding tables, and advance then eases only the tendril bones toward that pose with
 * a spring.
 */
package dev.zenlalor.uprising.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zenlalor.uprising.client.thread.ThreadClient;
import dev.zenlalor.uprising.god.WorldGodEntity;
import dev.zenlalor.uprising.network.ThreadPlanPacket;
import dev.zenlalor.uprising.network.ThreadStatePacket;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ThreadMotion {
    /**
     * Each sample row holds a frame index followed by exactly this many values, and the channel
     * indices used below (6, 8, 15 to 19) follow the NAMES order.
     */
    public static final int CHANNELS = 20;
    /**
     * 519, the slot where root offsets start in a pose array, right after 173 bones with three
     * rotations each.
     */
    public static final int ROOT = 173 * 3;
    /**
     * A file's "channels" array must list these names in exactly this order, because pose and the
     * tethers read channels by fixed index.
     */
    private static final String[] NAMES = {
            "left_arm", "right_arm", "spine_pitch", "spine_yaw", "head_pitch", "head_yaw",
            "tendrils", "root_sway", "eye_open", "left_roll", "right_roll", "left_elbow",
            "right_elbow", "left_yaw", "right_yaw", "pelvis_y", "pelvis_z",
            "left_contact", "right_contact", "impact"
    };
    /**
     * frames has duration + 1 rows, so tick values from 0 up to duration itself each have a stored
     * frame.
     */
    private record Clip(int duration, float[][] frames) {}
    /**
     * Stays null until the first reload, then is replaced whole, never edited in place.
     */
    private static Map<String, Clip> clips;

    private ThreadMotion() {}

    /** Uses the synced attack clock when the known plan matches the boss's motion, else the wind-up counter. */
    public static double time(WorldGodEntity boss, float partialTick) {
        // The attack clock is used only when both packets exist, the state names this boss's id,
        // the serials match and the plan's pattern equals the boss's current motion; otherwise the
        // result is wind plus the partial tick.
        ThreadStatePacket state = ThreadClient.state();
        ThreadPlanPacket plan = ThreadClient.plan();
        return state != null && plan != null && state.boss() == boss.m_19879_()
                && state.serial() == plan.serial() && plan.pattern().equals(boss.motion())
                ? ThreadClient.attackTime(partialTick) : boss.wind() + partialTick;
    }

    /**
     * Builds into a local map and assigns clips only after every file passes, so one bad file
     * throws and leaves the previously loaded clips in place.
     */
    public static synchronized void reload(ResourceManager manager) {
        Map<String, Clip> loaded = new HashMap<>();
        for (Map.Entry<ResourceLocation, Resource> entry : manager.m_214159_("thread_motion",
                name -> name.m_135815_().endsWith(".json")).entrySet()) {
            try (BufferedReader in = entry.getValue().m_215508_()) {
                JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
                String id = root.get("id").getAsString();
                int duration = root.get("duration").getAsInt();
                JsonArray samples = root.getAsJsonArray("samples");
                JsonArray channelsJson = root.getAsJsonArray("channels");
                // A clip must be 1 to 1400 ticks long at version 2 and 20 samples per second, with
                // one more sample than its duration; for example, duration 40 requires 41 rows.
                if (duration < 1 || duration > 70 * 20 || samples.size() != duration + 1
                        || root.get("version").getAsInt() != 2 || root.get("sample_rate").getAsInt() != 20
                        || channelsJson.size() != CHANNELS) throw new IOException("Invalid motion header: " + id);
                for (int c = 0; c < CHANNELS; c++) {
                    if (!NAMES[c].equals(channelsJson.get(c).getAsString())) {
                        throw new IOException("Invalid anatomical channel: " + id);
                    }
                }
                float[][] frames = new float[samples.size()][CHANNELS];
                for (int frame = 0; frame < samples.size(); frame++) {
                    JsonArray row = samples.get(frame).getAsJsonArray();
                    // The leading index must equal the row's position, so rows that are missing,
                    // repeated or out of order are rejected.
                    if (row.size() != CHANNELS + 1 || row.get(0).getAsInt() != frame) {
                        throw new IOException("Invalid pose frame: " + id);
                    }
                    for (int channel = 0; channel < CHANNELS; channel++) {
                        float value = row.get(channel + 1).getAsFloat();
                        // Channels 15 and 16 (pelvis_y and pelvis_z) may reach ±6, all others ±3;
                        // NaN and infinity fail the finite check.
                        float limit = channel == 15 || channel == 16 ? 6F : 3F;
                        if (!Float.isFinite(value) || Math.abs(value) > limit) {
                            throw new IOException("Invalid motion channel: " + id);
                        }
                        frames[frame][channel] = value;
                    }
                }
                // Two files declaring the same id stop the whole load rather than one silently
                // replacing the other.
                if (loaded.put(id, new Clip(duration, frames)) != null) {
                    throw new IOException("Duplicate motion: " + id);
                }
            } catch (IOException | RuntimeException exception) {
                throw new IllegalStateException("Cannot load Threadholder choreography " + entry.getKey(), exception);
            }
        }
        clips = Map.copyOf(loaded);
    }

    private static Clip clip(String id) {
        // Loads through the client's resource manager if reload has not run yet; an unknown id
        // gives null.
        if (clips == null) reload(Minecraft.m_91087_().m_91098_());
        return clips.get(id);
    }

    public static float[] sample(String id, double ticks) {
        // Empty or unknown ids get all zeros except channel 8 (eye_open) at 0.92.
        float[] result = new float[CHANNELS]; result[8] = 0.92F;
        if (id.isEmpty()) return result;
        Clip clip = clip(id); if (clip == null) return result;
        // Ticks are clamped to the clip; with duration 40, ticks 12.25 gives frames 12 and 13
        // mixed at 0.25, ticks 40 or more uses frame 40 alone, and negative ticks use frame 0.
        double clamped = Math.max(0, Math.min(clip.duration, ticks));
        int lower = (int) clamped, upper = Math.min(clip.duration, lower + 1);
        float mix = (float) (clamped - lower);
        for (int c = 0; c < CHANNELS; c++)
            result[c] = clip.frames[lower][c] + (clip.frames[upper][c] - clip.frames[lower][c]) * mix;
        return result;
    }

    /**
     * Only channel 19 is read, returning 0 for an empty or unknown id.
     */
    public static float impact(String id, double ticks) {
        if (id.isEmpty()) return 0;
        Clip clip = clip(id); return clip == null ? 0 : channel(clip, ticks, 19);
    }

    /**
     * Same clamping and mixing as sample, for one channel; out-of-range ticks such as the negative
     * tendril delays hold the first or last frame.
     */
    private static float channel(Clip clip, double ticks, int channel) {
        double clamped = Math.max(0, Math.min(clip.duration, ticks));
        int lower = (int) clamped, upper = Math.min(clip.duration, lower + 1);
        return clip.frames[lower][channel] + (clip.frames[upper][channel]
                - clip.frames[lower][channel]) * (float) (clamped - lower);
    }

    /** Three rotation values per bone, followed by the root offsets. */
    public static float[] pose(WorldGodEntity boss, double ticks, float walk, float[] m) {
        // Channels shorter than 20 are padded with zeros; the last slot, ROOT + 2, is never
        // written and stays 0.
        float[] result = new float[ROOT + 3], channels = Arrays.copyOf(m, 20);
        // While exposed is above zero, these fixed values override the supplied channels for both
        // arms, spine, head and pelvis.
        if (boss.exposed() > 0) {
            channels[1] = channels[0] = -0.22F; channels[2] = 0.48F; channels[4] = -0.24F;
            channels[10] = channels[9] = 0.35F; channels[12] = channels[11] = -0.35F;
            channels[15] = -2.8F; channels[16] = 1.2F;
        }
        Clip clip = boss.motion().isEmpty() ? null : clip(boss.motion());
        // Read with partial tick 1, and used only by the tendril branch below.
        double attackTime = time(boss, 1);
        for (int id = 0; id < 173; id++) {
            // Group 0 gives side +1 and any other group −1; limb bones read channels[group], [9 +
            // group], [11 + group] and [13 + group], so group 0 picks the left_ channels and group
            // 1 the right_ ones.
            int kind = WorldGodBinding.KIND[id], group = WorldGodBinding.GROUP[id];
            int base = id * 3; float u = WorldGodBinding.U[id], side = group == 0 ? 1 : -1;
            if (kind == 1) {
                // Spine pitch is split over the bones, for example 38% to bone 1 and 30% to bone
                // 2, plus a slow breathing sine of ±0.014.
                float weight = switch (id) { case 1 -> 0.38F; case 2 -> 0.30F;
                    case 3 -> 0.22F; default -> 0.10F; };
                result[base] = (channels[2] + 0.075F + (float) Math.sin(ticks * 0.037) * 0.014F) * weight;
                result[base + 1] = channels[3] * weight; result[base + 2] = channels[7] * weight;
            } else if (kind == 2) {
                float weight = id == 5 ? 0.4F : 0.6F;
                result[base] = (channels[4] + 0.055F) * weight; result[base + 1] = channels[5] * weight;
            } else if (kind == 3 && u == 0F) {
                // Walk swing is added only while attack() is 0, and mirrored by side, so the two
                // limbs swing opposite ways.
                result[base] = -0.12F + channels[group] + (boss.attack() == 0 ? walk * side : 0); result[base + 1] = channels[13 + group];
                result[base + 2] = (channels[9 + group] + 0.12F) * side;
            } else if (kind == 3 && u == 0.5F) {
                result[base] = -0.14F + channels[11 + group];
            } else if (kind == 3 && u == 1F) {
                // The impact channel pulls this bone back by up to a tenth of its value.
                result[base] = -0.07F - channels[19] * 0.10F;
            } else if (kind == 7) {
                // Tendril segments further along lag behind the clip's tendril energy.
                double delayed = attackTime - 2 - u * 7 - (group % 5) * 0.35;
                // For u 0.5 in group 3, delayed is attackTime − 2 − 3.5 − 1.05, that is 6.55 ticks
                // behind the attack clock.
                float hit = clip == null ? 0 : channel(clip, delayed, 6);
                double wave = ticks * 0.065 - u * 2.2 + group * 0.67;
                result[base] = (float) Math.sin(wave) * (0.012F + u * 0.022F)
                        + hit * (float) Math.sin(delayed * 0.25 - u * 1.8) * (0.016F + u * 0.075F);
                result[base + 2] = (float) Math.cos(wave * 0.8) * (0.010F + u * 0.019F)
                        + hit * (group % 2 == 0 ? 1 : -1) * (0.012F + u * 0.040F);
            }
        }
        // Root offsets come from the pelvis channels 15 and 16.
        result[ROOT] = channels[15]; result[ROOT + 1] = channels[16];
        return result;
    }

    /** Critically damped client springing for tendril bones; all other values snap to the target. */
    public static void advance(float[] current, float[] velocity, float[] target) {
        // 21 is close to 2√110 ≈ 20.98, the critical damping for stiffness 110 at unit mass; four
        // steps of 1/80 cover 0.05 seconds per call.
        float stiffness = 110F, delta = 1F / 80F;
        for (int axis = 0; axis < target.length; axis++) {
            // axis / 3 is the bone id; slots from ROOT on are root offsets and always snap.
            // velocity and current must be at least as long as target.
            if (axis < ROOT && WorldGodBinding.KIND[axis / 3] == 7) {
                for (int iteration = 0; iteration < 4; iteration++) {
                    velocity[axis] += (stiffness * (target[axis] - current[axis])
                            - 21F * velocity[axis]) * delta;
                    current[axis] += velocity[axis] * delta;
                }
            } else { current[axis] = target[axis]; velocity[axis] = 0; }
        }
    }
}
