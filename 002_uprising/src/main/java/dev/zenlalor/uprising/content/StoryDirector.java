/*
 * Runs short timed scenes for each player. A scene kind is picked from those that fit the player's
 * surroundings. It becomes a queue of NBT rows in the player's saved scene data, and each row is
 * played once the player's seconds counter reaches its due time. start builds the queue and writes
 * story_until, story_quiet_until, story_last, story_previous and story_seen. tick must be called
 * again and again to take due rows and pass them to execute, which plays a sound, sends a pulse
 * packet, spawns a figure, darkens a block or plays a step. cancel clears a running scene, and
 * recording mode shortens rests and reweights kinds.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.network.ModNetwork;
import dev.zenlalor.uprising.network.StoryPulsePacket;
import dev.zenlalor.uprising.system.UprisingSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class StoryDirector {
    /**
     * Scene kind k is bit 1 << k in every mask here, so the 0x3FF mask in choose covers exactly
     * kinds 0 to 9.
     */
    public static final int COUNT = 10;
    /**
     * Both start and tick cut rows beyond this count from the end of the list.
     */
    public static final int QUEUE_LIMIT = 12;
    public static final String QUEUE = "story_queue";

    public static boolean recording(ServerPlayer player) {
        return UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).youtube;
    }

    /**
     * Does nothing when the flag already matches and clears reply_due otherwise. Turning on pulls
     * the next event to no later than 18 to 30 seconds away. Turning off cancels any running scene
     * and pushes the next event at least one non-film quiet gap away.
     */
    public static void recording(ServerPlayer player, boolean enabled) {
        var data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        if (data.youtube == enabled) return;
        data.youtube = enabled;
        data.scenes.m_128473_("reply_due");
        if (enabled) data.nextEvent = Math.min(data.nextEvent, data.seconds + 18L + player.m_217043_().m_188503_(13));
        else {
            cancel(player);
            data.nextEvent = Math.max(data.nextEvent, data.seconds + quiet(player.m_217043_(), false));
        }
    }

    /**
     * nextInt(31) gives 0..30 and nextInt(106) gives 0..105, so the rest is 30 to 60 seconds when
     * filming and 75 to 180 seconds otherwise.
     */
    public static int quiet(net.minecraft.util.RandomSource random, boolean film) {
        return film ? 30 + random.m_188503_(31) : 75 + random.m_188503_(106);
    }

    /**
     * A missing story_until reads as 0, so with no scene stored this only holds if seconds is
     * negative.
     */
    public static boolean active(ServerPlayer player) {
        var data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        return data.scenes.m_128454_("story_until") > data.seconds;
    }

    /**
     * Same test against story_quiet_until, the end of the rest period that follows a scene.
     */
    public static boolean resting(ServerPlayer player) {
        var data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        return data.scenes.m_128454_("story_quiet_until") > data.seconds;
    }

    /**
     * Narrows the allowed set before a weighted roll. Unseen kinds win if any remain, then the
     * last two kinds are removed if anything is left. Example: allowed 0b1011 (kinds 0, 1, 3),
     * seen 0b0001, last 1, previous -1 gives fresh 0b1010, then varied 0b1000, so kind 3 is
     * returned every time.
     */
    public static int choose(net.minecraft.util.RandomSource random, int allowed, int seen, int last, int previous, boolean film) {
        int mask = allowed & 0x3FF;
        if (mask == 0) return -1;
        int fresh = mask & ~seen; if (fresh != 0) mask = fresh;
        int varied = mask;
        if (last >= 0 && last < COUNT) varied &= ~(1 << last);
        if (previous >= 0 && previous < COUNT) varied &= ~(1 << previous);
        if (varied != 0) mask = varied;
        // mask is non-zero here and every weight is at least 2, so total is never zero when passed
        // to nextInt.
        int total = 0;
        for (int k = 0; k < COUNT; k++) if ((mask & (1 << k)) != 0) total += weight(k, film);
        int roll = random.m_188503_(total);
        // Walks kinds in order and subtracts each weight until the roll goes negative, which picks
        // each kind in proportion to its weight.
        for (int k = 0; k < COUNT; k++) if ((mask & (1 << k)) != 0) { roll -= weight(k, film); if (roll < 0) return k; }
        return -1;
    }

    private static int weight(int k, boolean film) {
        // Kinds 0 and 1 weigh 3. While filming, kinds 2, 5, 8 and 9 weigh 4, and all others weigh
        // 2. Example: filming with mask {0, 2} gives total 7, where rolls 0 to 2 pick kind 0 and
        // rolls 3 to 6 pick kind 2.
        return film && (k == 2 || k == 5 || k == 8 || k == 9) ? 4 : k == 0 || k == 1 ? 3 : 2;
    }

    // One bit per scene kind that fits the player's current surroundings.
    public static int contextMask(ServerPlayer player) {
        // Kinds 0 and 3 are always allowed. Kind 1 is added when the sky check above the head
        // fails, kind 2 after 90 seconds, and kind 4 when the checked game rule is on. Kinds 5 and
        // 9 need open sky. Kind 8 also needs the compared dimension, 150 seconds and the
        // giant_after time. Kind 6 needs a known home, and kind 7 needs a route of at least three
        // points after 180 seconds.
        var data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        boolean cave = !player.m_9236_().m_45527_(player.m_20183_().m_7494_());
        int mask = 1 | 8;
        if (cave) mask |= 2;
        if (data.seconds >= 90L) mask |= 4;
        if (player.m_9236_().m_46469_().m_46207_(GameRules.f_46132_)) mask |= 16;
        if (!cave) {
            mask |= 32 | 512;
            if (player.m_9236_().m_46472_() == Level.f_46428_ && data.seconds >= 150L
                    && data.seconds >= data.scenes.m_128454_("giant_after"))
                mask |= 256;
        }
        if (HabitConfig.enabled() && data.homeKnown
                && data.homeDimension.equals(player.m_9236_().m_46472_().m_135782_().toString())
                && BlockPos.m_122022_(data.homePos).m_123331_(player.m_20183_()) <= 1600) mask |= 64;
        if (HabitConfig.enabled() && TraceMemory.route(player).size() >= 3 && data.seconds >= 180L) mask |= 128;
        return mask;
    }

    public static boolean tryScene(ServerPlayer player) {
        // Only 75 percent of calls go on while recording and 55 percent otherwise. Up to three
        // picks follow, and a kind whose start fails is masked out so the next pick differs.
        if (player.m_217043_().m_188503_(100) >= (recording(player) ? 75 : 55)) return false;
        var data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        int mask = contextMask(player);
        for (int attempt = 0; attempt < 3; attempt++) {
            int k = choose(player.m_217043_(), mask, data.scenes.m_128451_("story_seen"),
                    data.scenes.m_128441_("story_last") ? data.scenes.m_128451_("story_last") : -1,
                    data.scenes.m_128441_("story_previous") ? data.scenes.m_128451_("story_previous") : -1,
                    data.youtube);
            if (k < 0) break;
            if (start(player, k)) return true;
            mask &= ~(1 << k);
        }
        // Kind 0 is the fallback, but it can still fail on the shared checks at the top of start.
        return start(player, 0);
    }

    public static void onboarding(ServerPlayer player) {
        var data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        // Runs only while recording, between 25 and 90 seconds, with no active scene. The flag is
        // set only when kind 3 really started, so a refused start is tried again later.
        if (!data.youtube || data.seconds < 25L || data.seconds >= 90L || data.scenes.m_128471_("story_onboarded")
                || active(player)) return;
        if (start(player, 3)) data.scenes.m_128379_("story_onboarded", true);
    }

    private static Vec3 flat(ServerPlayer player) {
        // The look vector with y dropped is normalized. When the player looks almost straight up
        // or down (squared length 0.01 or less), +z is used so the offsets below stay defined.
        Vec3 dir = player.m_20154_().m_82542_(1, 0, 1);
        return dir.m_82556_() > 0.01 ? dir.m_82541_() : new Vec3(0, 0, 1);
    }

    public static boolean start(ServerPlayer player, int kind) {
        var data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        // Refused while another encounter, scene or presence is running, for an out-of-range or
        // context-disallowed kind, or with a RitualBossEntity inside the box grown by 160.
        // Branches that return false do so before any scene data is written, since the queue is
        // only stored after the chain.
        if (PaintEncounters.active(player) || kind < 0 || kind >= COUNT || !VeilDirector.eligible(player)
                || active(player) || PresenceIndex.active(player) || PresenceIndex.crowded(player)
                || (contextMask(player) & (1 << kind)) == 0
                || !player.m_284548_().m_45976_(
                        RitualBossEntity.class, player.m_20191_().m_82400_(160)).isEmpty()) return false;
        var scenes = data.scenes; var queue = new ListTag();
        Vec3 at = player.m_20182_(); Vec3 dir = flat(player);
        // side is dir turned 90 degrees in the horizontal plane. duration is the scene length in
        // seconds, and each branch may override it.
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_); int duration = 16;
        if (kind == 0) {
            // Five steps lie on a 9-block circle, starting straight ahead and each 1.1 radians
            // further round. They are due at +2, +5, +8, +11 and +14, and only even-indexed steps
            // are shared.
            double angle = Math.atan2(dir.f_82481_, dir.f_82479_);
            for (int i = 0; i < 5; i++) {
                sound(queue, data.seconds + 2 + i * 3L, "single_step", at.m_82520_(Math.cos(angle + i * 1.1) * 9, 0,
                        Math.sin(angle + i * 1.1) * 9), 0.18f, i % 2 == 0);
            }
            sound(queue, data.seconds + 15L, "breath_close", at.m_82549_(side.m_82490_(-10)).m_82520_(0, 1, 0), 0.14f, false);
            duration = 18;
        } else if (kind == 1) {
            // Knocks come from 5 blocks ahead unless a learned mine spot applies. That spot must
            // be in this dimension, recorded under 1800 time units ago, within 32 blocks (1024
            // squared) and pass the level check.
            Vec3 mine = at.m_82549_(dir.m_82490_(5)); var learned = HabitConfig.enabled() ? BehaviorMemory.profile(player) : new CompoundTag();
            if (learned.m_128461_("mine_dimension").equals(player.m_9236_().m_46472_().m_135782_().toString())
                    && player.f_8924_.m_129783_().m_46467_() - learned.m_128454_("mine_tick") < 1800) {
                var pos = BlockPos.m_122022_(learned.m_128454_("mine_pos"));
                if (pos.m_123331_(player.m_20183_()) <= 1024 && player.m_284548_().m_46805_(pos)) mine = Vec3.m_82512_(pos);
            }
            sound(queue, data.seconds + 2L, "knock_wall", mine, 0.22f, true);
            sound(queue, data.seconds + 5L, "knock_wall", mine.m_82549_(side.m_82490_(3)), 0.19f, false);
            sound(queue, data.seconds + 9L, "underfloor", at.m_82520_(0, -2, 0), 0.23f, true);
            pulse(queue, data.seconds + 10L, 0, at, 160); duration = 19;
        } else if (kind == 2) {
            // Needs a standing spot 18 to 26 blocks out, turned 0.45 radians from the facing. Its
            // op 2 row at +4 spawns the figure there, and no spot means no scene.
            BlockPos root = EncounterGeometry.findStanding(player, player.m_20183_(),
                    18 + player.m_217043_().m_188503_(9), Math.atan2(dir.f_82481_, dir.f_82479_) + 0.45, 4.1f);
            if (root == null) return false;
            sound(queue, data.seconds + 2L, "shadow_rustle", Vec3.m_82512_(root), 0.22f, false);
            add(queue, data.seconds + 4L, 2, Vec3.m_82539_(root));
            sound(queue, data.seconds + 12L, "watcher_retreat", Vec3.m_82512_(root), 0.20f, false);
            duration = 16;
        } else if (kind == 3) {
            // The pulse variant here is 2 lasting 240, with a bell 18 blocks ahead and 4 up.
            pulse(queue, data.seconds + 1L, 2, at, 240);
            sound(queue, data.seconds + 3L, "buried_bell", at.m_82549_(dir.m_82490_(18)).m_82520_(0, 4, 0), 0.22f, true);
            sound(queue, data.seconds + 12L, "whisper", at.m_82549_(side.m_82490_(8)).m_82520_(0, 1, 0), 0.12f, false); duration = 17;
        } else if (kind == 4) {
            // Scans the 11 by 6 by 11 box around the player for up to three blocks of either
            // listed type. Each one found gets an op 3 row at +3, +7 and +11, and finding none
            // refuses the scene.
            int found = 0;
            for (BlockPos pos : BlockPos.m_121940_(player.m_20183_().m_7918_(-5, -2, -5),
                    player.m_20183_().m_7918_(5, 3, 5))) {
                if (found == 3) break;
                if (!player.m_284548_().m_46805_(pos)) continue;
                var state = player.m_9236_().m_8055_(pos);
                if (!state.m_60713_(Blocks.f_50081_) && !state.m_60713_(Blocks.f_50082_)) continue;
                add(queue, data.seconds + 3L + found * 4L, 3, Vec3.m_82512_(pos)); found++;
            }
            if (found == 0) return false;
            sound(queue, data.seconds + 1L, "glass_stress", at.m_82520_(0, 1, 0), 0.16f, false);
            sound(queue, data.seconds + 13L, "knock_wall", at.m_82549_(side.m_82490_(7)), 0.18f, true); duration = 18;
        } else if (kind == 5) {
            // The point 12 blocks ahead is moved to the heightmap surface at its column before the
            // pulse and sounds.
            Vec3 center = at.m_82549_(dir.m_82490_(12));
            if (!player.m_284548_().m_46805_(BlockPos.m_274446_(center))) return false;
            center = new Vec3(center.f_82479_, player.m_284548_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mth.m_14107_(center.f_82479_), Mth.m_14107_(center.f_82481_)), center.f_82481_);
            pulse(queue, data.seconds + 2L, 1, center, 200);
            sound(queue, data.seconds + 1L, "rift_ground_tension", center, 0.24f, true);
            sound(queue, data.seconds + 6L, "rift_vein_flare", center, 0.18f, true); duration = 16;
        } else if (kind == 6) {
            // contextMask already demanded a known home within 40 blocks in this dimension. Only
            // the level check at the spot is left.
            Vec3 home = Vec3.m_82512_(BlockPos.m_122022_(data.homePos));
            if (!player.m_284548_().m_46805_(BlockPos.m_274446_(home))) return false;
            sound(queue, data.seconds + 2L, "home_latch", home, 0.22f, false);
            sound(queue, data.seconds + 7L, "underfloor", home.m_82520_(0, -1, 0), 0.17f, false);
            sound(queue, data.seconds + 12L, "single_step", home.m_82549_(side.m_82490_(4)), 0.20f, false); duration = 17;
        } else if (kind == 7) {
            var route = TraceMemory.route(player);
            if (route.size() < 3) return false;
            // Samples the route at index i*(n-1)/3, clamped to the last index. For n = 5 this
            // gives indices 0, 1, 2 and 4. Each row keeps its floor string so op 4 can play a
            // matching step.
            for (int i = 0; i < 4; i++) {
                var row = route.m_128728_(Math.min(route.size() - 1, i * (route.size() - 1) / 3));
                var entry = add(queue, data.seconds + 2L + i * 3L, 4, TraceMemory.point(row));
                entry.m_128359_("floor", row.m_128461_("floor"));
            }
            sound(queue, data.seconds + 14L, "breath_close",
                    TraceMemory.point(route.m_128728_(route.size() - 1)).m_82520_(0, 1, 0), 0.14f, false); duration = 18;
        } else if (kind == 8) {
            // The content comes from VeilDirector.spawnHorizon. The queue holds one pulse, and the
            // scene runs 44 seconds.
            if (!VeilDirector.spawnHorizon(player)) return false;
            pulse(queue, data.seconds + 2L, 2, at, 240); duration = 44;
        } else if (kind == 9) {
            // The point is 32 blocks ahead and 12 to the side, and its height is never below the
            // player's.
            Vec3 far = at.m_82549_(dir.m_82490_(32)).m_82549_(side.m_82490_(12));
            if (!player.m_284548_().m_46805_(BlockPos.m_274446_(far))) return false;
            far = new Vec3(far.f_82479_, Math.max(at.f_82480_, player.m_284548_().m_6924_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(far.f_82479_), Mth.m_14107_(far.f_82481_))), far.f_82481_);
            pulse(queue, data.seconds + 3L, 3, far, 120);
            sound(queue, data.seconds + 4L, "glass_stress", far, 0.23f, true); duration = 13;
        }
        while (queue.size() > QUEUE_LIMIT) queue.remove(queue.size() - 1);
        for (var value : queue) {
            var row = (CompoundTag) value;
            // Every row is stamped with the current dimension so tick can skip it elsewhere.
            // Pulses are always marked shared.
            row.m_128359_("dimension", player.m_9236_().m_46472_().m_135782_().toString());
            if (row.m_128451_("op") == 1) row.m_128379_("shared", true);
        }
        scenes.m_128365_(QUEUE, queue); scenes.m_128359_("story_dimension", player.m_9236_().m_46472_().m_135782_().toString());
        // story_until bounds playback, and story_quiet_until adds a rest gap. nextEvent is pushed
        // to no earlier than the end of that rest.
        scenes.m_128356_("story_until", data.seconds + duration);
        scenes.m_128356_("story_quiet_until", data.seconds + duration + quiet(player.m_217043_(), data.youtube));
        data.nextEvent = Math.max(data.nextEvent, scenes.m_128454_("story_quiet_until"));
        // The old last kind moves to previous, so choose can avoid both of the two most recent
        // kinds.
        scenes.m_128405_("story_previous", scenes.m_128441_("story_last") ? scenes.m_128451_("story_last") : -1);
        // Once every kind available here has been seen, start a new round.
        scenes.m_128405_("story_last", kind); int mask = contextMask(player); int seen = scenes.m_128451_("story_seen");
        // mask is computed fresh here. Example: mask 0b1001 with seen 0b1001 resets seen to 0,
        // then adds the started kind's bit. Bits outside the current mask are kept.
        if ((seen & mask) == mask) seen &= ~mask; scenes.m_128405_("story_seen", seen | (1 << kind));
        VeilDirector.remember(player, 1); return true;
    }

    private static CompoundTag add(ListTag queue, long due, int op, Vec3 at) {
        // Every row has due, op and x, y, z. The row is returned so callers can add fields.
        var row = new CompoundTag(); row.m_128356_("due", due); row.m_128405_("op", op);
        row.m_128347_("x", at.f_82479_); row.m_128347_("y", at.f_82480_); row.m_128347_("z", at.f_82481_);
        queue.add(row); return row;
    }

    private static void sound(ListTag queue, long due, String sound, Vec3 at, float gain, boolean shared) {
        // An op 0 row. Its gain is clamped again when played.
        var row = add(queue, due, 0, at); row.m_128359_("sound", sound);
        row.m_128350_("gain", gain); row.m_128379_("shared", shared);
    }

    private static void pulse(ListTag queue, long due, int kind, Vec3 at, int duration) {
        // An op 1 row. Here kind is the pulse variant, which execute accepts only from 0 to 3, and
        // not the scene kind.
        var row = add(queue, due, 1, at); row.m_128405_("kind", kind); row.m_128405_("duration", duration);
    }

    public static void tick(ServerPlayer player) {
        // With no queue this does nothing. It cancels if the player becomes ineligible, changes
        // dimension or is being hunted.
        var data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
        var scenes = data.scenes;
        if (!scenes.m_128441_(QUEUE)) return;
        if (!VeilDirector.eligible(player) || !scenes.m_128461_("story_dimension").equals(player.m_9236_().m_46472_().
                m_135782_().toString()) || HunterEntity.isHunting(player)) { cancel(player); return; }
        // List type 10 is the NBT compound id, so every row reads back as a CompoundTag.
        var queue = scenes.m_128437_(QUEUE, 10); int delivered = 0;
        while (queue.size() > QUEUE_LIMIT) queue.remove(queue.size() - 1);
        // Due entries are always consumed; stale, far or excess ones are dropped without playing.
        for (int i = 0; i < queue.size();) {
            var row = queue.m_128728_(i); long due = row.m_128454_("due");
            if (data.seconds < due) { i++; continue; } queue.remove(i);
            Vec3 at = TraceMemory.point(row);
            // A row plays only if it is at most 3 seconds late, has finite coordinates within 96
            // blocks (9216 is 96 squared), matches the dimension and passes the level check. At
            // most three play per tick. delivered++ comes last, so rejected rows use up no slot,
            // but due rows beyond the third are removed unplayed.
            if (data.seconds - due <= 3 && TraceMemory.finite(at) && !(at.m_82557_(player.m_20182_()) > 9216)
                    && row.m_128461_("dimension").equals(player.m_9236_().m_46472_().m_135782_().toString())
                    && player.m_284548_().m_46805_(BlockPos.m_274446_(at)) && delivered++ < 3) execute(player, row, at);
        }
        // Stores the list without the rows taken this tick.
        scenes.m_128365_(QUEUE, queue);
        // Once story_until has passed, rows not yet due are thrown away with the scene keys.
        if (data.seconds >= scenes.m_128454_("story_until")) { scenes.m_128473_(QUEUE); scenes.m_128473_("story_until"); scenes.m_128473_("story_dimension"); }
    }

    private static void execute(ServerPlayer player, CompoundTag row, Vec3 at) {
        int op = row.m_128451_("op");
        if (op == 0) {
            String sound = row.m_128461_("sound");
            if (!Uprising.SOUNDS.containsKey(sound)) return;
            // Unknown sound names are skipped before any cue. Gain is clamped to 0 to 0.35.
            float gain = Math.max(0f, Math.min(0.35f, row.m_128457_("gain")));
            MultiplayerDread.cue(player, sound, at, gain, 0.82f);
            // Sharing needs both the row flag and the group events setting. Each companion must
            // pass shareable.
            if (row.m_128471_("shared") && MultiplayerConfig.GROUP_EVENTS.get())
                for (var buddy : MultiplayerDread.companions(player)) if (shareable(buddy)) MultiplayerDread.cue(buddy, sound, at, gain, 0.82f);
        } else if (op == 1) {
            // Duration is clamped to 40 to 300. One seed is drawn and reused for every recipient,
            // so all clients get the same value.
            int kind = row.m_128451_("kind"); int duration = Math.max(40, Math.min(300, row.m_128451_("duration")));
            if (PaintEncounters.active(player) || kind < 0 || kind > 3) return;
            long seed = player.m_217043_().m_188505_(); sendPulse(player, kind, duration, seed, at);
            if (row.m_128471_("shared") && MultiplayerConfig.GROUP_EVENTS.get())
                for (var buddy : MultiplayerDread.companions(player)) if (shareable(buddy)) sendPulse(buddy, kind, duration, seed, at);
        } else if (op == 2) {
            var data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
            // A spawn needs 90 seconds, a free lane, the border check and a clear 0.8 by 4.1 box
            // at the spot, and MultiplayerDread must admit the player.
            if (data.seconds < 90L || !VeilDirector.laneAvailable(player) || !player.m_9236_().m_6857_().m_61937_(BlockPos.m_274446_(at))
                    || !player.m_9236_().m_45772_(new AABB(at.f_82479_ - 0.4, at.f_82480_, at.f_82481_ - 0.4, at.f_82479_ + 0.4, at.f_82480_ + 4.1, at.f_82481_ + 0.4))
                    || !MultiplayerDread.admit(player)) return;
            HunterEntity shadow = (HunterEntity) ((EntityType<?>) Content.ERROR.get()).m_20615_(player.m_284548_());
            if (shadow == null) return; shadow.m_146884_(at);
            // Subtracting 90 degrees from the atan2 angle of dz over dx gives the entity yaw that
            // faces the player.
            float yaw = (float) (Math.toDegrees(Math.atan2(player.m_20189_() - at.f_82481_, player.m_20185_() - at.f_82479_)) - 90.0);
            shadow.m_146922_(yaw); shadow.m_5618_(yaw); shadow.m_5616_(yaw); shadow.projection(player.m_20148_());
            // The echo lifetime is 140 to 179 and the pose is 2 or 3.
            shadow.setHabitEchoLifetime(140 + player.m_217043_().m_188503_(40)); shadow.setPreviewPose(2 + player.m_217043_().m_188503_(2)); shadow.m_20242_(true);
            player.m_284548_().m_7967_(shadow);
        } else if (op == 3) {
            EncounterGeometry.darken(player, BlockPos.m_274446_(at));
        } else if (op == 4 && HabitConfig.enabled() && MultiplayerDread.reserveCue(player)) {
            // The floor string saved by kind 7 selects the step sound, and a cue slot must be
            // reserved first.
            HorrorDirector.materialStep(player, row.m_128461_("floor"), at, 0.65f);
        }
    }

    private static boolean shareable(ServerPlayer player) {
        // A companion is skipped while its own scene or presence runs, or with a RitualBossEntity
        // inside the box grown by 160.
        return !active(player) && !PresenceIndex.active(player) && player.m_284548_()
                .m_45976_(RitualBossEntity.class, player.m_20191_().m_82400_(160)).isEmpty();
    }

    private static void sendPulse(ServerPlayer player, int kind, int duration, long seed, Vec3 at) {
        // Nothing is sent when reserveCue refuses, so each pulse uses one reservation per
        // recipient.
        if (MultiplayerDread.reserveCue(player)) ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() ->
                player), new StoryPulsePacket(kind, duration, seed, at.f_82479_, at.f_82480_, at.f_82481_, player.m_9236_().m_46472_().m_135782_().toString()));
    }

    public static void cancel(ServerPlayer player) {
        var scenes = UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).scenes;
        // The stop packet with kind -1 goes out only when a queue or story_until existed, so
        // repeated cancels send nothing.
        boolean had = scenes.m_128441_(QUEUE) || scenes.m_128441_("story_until");
        scenes.m_128473_(QUEUE); scenes.m_128473_("story_until"); scenes.m_128473_("story_dimension");
        if (had) ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new StoryPulsePacket(-1, 0, 0, 0, 0, 0, player.m_9236_().m_46472_().m_135782_().toString()));
    }
}
