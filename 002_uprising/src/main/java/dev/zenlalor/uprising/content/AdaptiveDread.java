/*
 * Times the scare cues for one player from counters kept in that player's saved data. `early` runs
 * the scripted opening until 90 seconds. `intent`, `mayContact` and `choose` then pick pursuit and
 * scene indexes by weighted rolls. Habit counters from `BehaviorMemory` raise some of those
 * weights, but only while `HabitConfig` is enabled; otherwise an empty tag leaves the base
 * weights. `contextCue` and `giantAftermath` write scene keys and push `nextEvent` later, which
 * later calls read.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class AdaptiveDread {
	public static final int FIRST_PURSUIT_SECONDS = 300;
	public static final int WARNING_TICKS = 140;
	public static final int SWING_TICKS = 24;

	/**
	 * Returns false from 90 seconds on, so callers can fall through to the normal events. The
	 * first cue's due time is stored once, so later calls keep the same time.
	 */
	public static boolean early(ServerPlayer player) {
		UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
		if (data.seconds >= 90)
			return false;
		var scene = data.scenes;
		if (!scene.m_128441_("first_cue_due"))
			scene.m_128356_("first_cue_due", 7 + player.m_217043_().m_188503_(14));
		if (data.seconds >= scene.m_128454_("first_cue_due") && !scene.m_128471_("first_cue_done")) {
			scene.m_128379_("first_cue_done", true);
			Vec3 b = player.m_20182_().m_82549_(player.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(-14)).m_82520_(0, 1, 0);
			HorrorDirector.spatial(player, "single_step", b, .12f, .86f);
			// The second cue is only set up after the first one plays, and its key is removed once
			// it fires, so each cue plays once.
			scene.m_128356_("early_second", data.seconds + 30 + player.m_217043_().m_188503_(25));
		}
		if (scene.m_128441_("early_second") && data.seconds >= scene.m_128454_("early_second")) {
			scene.m_128473_("early_second");
			contextCue(player, .16f);
		}
		// Math.max only ever moves the next event later, never earlier.
		data.nextEvent = Math.max(data.nextEvent, 90 + player.m_217043_().m_188503_(40));
		return true;
	}

	public static int intent(ServerPlayer player) {
		UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
		long tick = player.f_8924_.m_129783_().m_46467_();
		// Before 300 seconds, or while the cooldown tick has not passed, only 0 or 1 can come
		// back.
		if (data.seconds < FIRST_PURSUIT_SECONDS || tick < data.pursuitCooldownUntil)
			return player.m_217043_().m_188499_() ? 0 : 1;
		var profile = HabitConfig.enabled() ? BehaviorMemory.profile(player) : new CompoundTag();
		// A habit count adds one weight per 5, capped at 4. For example, 20 approaches raise index
		// 1 from 3 to 7.
		int[] w = {5, 3 + Math.min(4, profile.m_128451_("approaches") / 5), 2, 2 + Math.min(4, profile.m_128451_("retreats") / 5)};
		int r = player.m_217043_().m_188503_(Arrays.stream(w).sum());
		// Subtracts the weights in turn until the roll goes negative. With {5,3,2,2} and r = 9:
		// 9-5=4, 4-3=1, 1-2=-1, so it returns 2.
		for (int i = 0; i < w.length; i++) {
			r -= w[i];
			if (r < 0)
				return i;
		}
		return 0;
	}

	public static boolean mayContact(ServerPlayer player) {
		UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
		return !HorrorDirector.protectedAt(player) && data.seconds >= FIRST_PURSUIT_SECONDS
				&& player.f_8924_.m_129783_().m_46467_() >= data.pursuitCooldownUntil;
	}

	public static float contactDamage(float health) {
		// Takes 2 off the health and keeps the result between 0 and 4. Health 5 gives 3, 10 gives
		// 4, 1.5 gives 0, and NaN or infinity gives 0.
		return Float.isFinite(health) ? Math.max(0, Math.min(4, health - 2)) : 0;
	}

	public static int choose(ServerPlayer player, int last, boolean cave, boolean home) {
		CompoundTag habits = HabitConfig.enabled() ? BehaviorMemory.profile(player) : new CompoundTag();
		// Indexes 2 and 6 start at 0 and get nothing added, so they are never picked. With cave
		// true, home false and no habits, the weights are {2,0,0,6,2,2,0}.
		int[] weights = {2, cave ? 0 : 2, 0, cave ? 6 : 2, home ? 4 : 2, 2, 0};
		weights[0] += Math.min(3, habits.m_128451_("giant_episodes"));
		weights[3] += BehaviorMemory.affinity(habits, "mining") + Math.min(4, habits.m_128451_("dark") / 45);
		weights[4] += BehaviorMemory.affinity(habits, "light")
				+ Math.min(4, (habits.m_128451_("built") + habits.m_128451_("containers")) / 15);
		weights[5] += BehaviorMemory.affinity(habits, "checks") + BehaviorMemory.affinity(habits, "route")
				+ Math.min(4, habits.m_128451_("sneak") / 40);
		// never repeat the previous choice
		if (last >= 0 && last < weights.length)
			weights[last] = 0;
		int total = Arrays.stream(weights).sum();
		int roll = player.m_217043_().m_188503_(Math.max(1, total));
		for (int i = 0; i < weights.length; i++) {
			roll -= weights[i];
			if (roll < 0)
				return i;
		}
		// Reached when the loop finds no index, for example when every weight is zero.
		return 5;
	}

	public static void contextCue(ServerPlayer player, float gain) {
		UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
		CompoundTag habits = HabitConfig.enabled() ? BehaviorMemory.profile(player) : new CompoundTag();
		Vec3 b = player.m_20182_().m_82549_(player.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(-12));
		String sound = "single_step";
		// A recent meal takes priority and returns at once, before any mining or habit cue.
		if (habits.m_128451_("meals") >= 3 && data.seconds - habits.m_128454_("meal_at") < 35) {
			HorrorDirector.spatial(player, "breath_close", b.m_82520_(0, 1, 0), gain * HabitConfig.gain(), .8f);
			return;
		}
		// The habit continuation below is only tried when this combined check fails. If the check
		// passes but the anchor is out of range, the default step sound plays at the default
		// point.
		if (BehaviorMemory.affinity(habits, "mining") > 0
				&& player.f_8924_.m_129783_().m_46467_() - habits.m_128454_("mine_tick") <= 1800
				&& habits.m_128461_("mine_dimension").equals(player.m_9236_().m_46472_().m_135782_().toString())) {
			BlockPos anchor = BlockPos.m_122022_(habits.m_128454_("mine_pos"));
			// Compares against 48*48, the squared form of a 48-block radius.
			if (anchor.m_123331_(player.m_20183_()) < 48 * 48 && player.m_284548_().m_46805_(anchor)) {
				int index = data.scenes.m_128451_("echo_sequence");
				// The counter wraps at 16, which is not a multiple of 3. So indexes 14, 15, 0, 1
				// give underfloor, knock, knock, knock at the wrap.
				data.scenes.m_128405_("echo_sequence", (index + 1) % 16);
				b = Vec3.m_82512_(index % 3 == 2 ? anchor.m_6625_(2) : anchor);
				sound = index % 3 == 2 ? "underfloor" : "knock_wall";
			}
		} else if (HabitConfig.enabled()) {
			CompoundTag anchor = HabitMemory.continuation(data.scenes, player.m_20182_(), data.seconds);
			if (anchor != null) {
				b = HabitMemory.point(anchor);
				HorrorDirector.materialStep(player, anchor.m_128461_("floor"), b, gain * HabitConfig.gain());
				return;
			}
		}
		HorrorDirector.spatial(player, sound, b, gain * (HabitConfig.enabled() ? HabitConfig.gain() : 1), .8f);
	}

	public static void giantAftermath(ServerPlayer player) {
		UprisingSavedData.PlayerData data = UprisingSavedData.get(player.f_8924_).get(player.m_20148_());
		// The YouTube flag picks a shorter base delay of 140 instead of 240.
		data.scenes.m_128356_("giant_after",
				data.seconds + (data.youtube ? 140 + player.m_217043_().m_188503_(101) : 240 + player.m_217043_().m_188503_(240)));
		data.nextEvent = Math.max(data.nextEvent, data.seconds + (data.youtube ? StoryDirector.quiet(player.m_217043_(), true)
				: 60 + player.m_217043_().m_188503_(90)));
		VeilDirector.remember(player, 1);
		BehaviorMemory.action(player, "giant_episodes");
	}
}
