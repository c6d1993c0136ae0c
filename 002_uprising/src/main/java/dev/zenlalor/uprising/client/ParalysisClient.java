package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.ComfortConfig;
import dev.zenlalor.uprising.content.Content;
import dev.zenlalor.uprising.content.SleepParalysis;
import dev.zenlalor.uprising.network.HellAnswer;
import dev.zenlalor.uprising.network.HellNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.InBedChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Client side of a sleep paralysis episode: the eyelids, the figure approaching the bed, the
 * clamped camera and the screen overlay. Closing the eyes while not facing the figure builds
 * escape progress; staring at it with open eyes lets it come closer.
 */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class ParalysisClient {
private static final int WAKE = 40;

/** How far the view may turn from the bed's direction, and the pitch limits. */
private static final float YAW = 75, UP = -70, DOWN = 35;
/** Total stare ticks spread over the steps of the path. */
private static final int BUDGET = 112;
/** Ticks the figure is held in the face before the catch is reported. */
private static final int CATCH = 14;
/** Eye height above the bed block, for the camera fallback and sight rays. */
private static final double EYE = 1.1875;
/** Eyelid colour with zero alpha: the transparent end of the lid gradients. */
private static final int LID_COLOR = 0x0B0303;
/** Overlays hidden while an episode runs. */
private static final Set<ResourceLocation> HIDDEN = new HashSet<>();

static {
	for (VanillaGuiOverlay layer : new VanillaGuiOverlay[]{VanillaGuiOverlay.SLEEP_FADE,
			VanillaGuiOverlay.HOTBAR, VanillaGuiOverlay.CROSSHAIR, VanillaGuiOverlay.PLAYER_HEALTH,
			VanillaGuiOverlay.ARMOR_LEVEL, VanillaGuiOverlay.FOOD_LEVEL, VanillaGuiOverlay.AIR_LEVEL,
			VanillaGuiOverlay.EXPERIENCE_BAR, VanillaGuiOverlay.ITEM_NAME,
			VanillaGuiOverlay.POTION_ICONS, VanillaGuiOverlay.MOUNT_HEALTH, VanillaGuiOverlay.JUMP_BAR})
		HIDDEN.add(layer.id());
}

/* ---- Mode ---- */
private static boolean active, near, creaked, escaping;
private static int limit, ticks, progress, stare, step, stepTicks;
private static int beatIn;
/** Tick of the last "turn away" hint; keeps it from repeating. */
private static int warnAt = -1000, notSleeping, catchIn = -1;
/** Reported outcome (1 escaped, 2 caught), -1 until one is sent; then ticks waited for the server. */
private static int result = -1, resultWait;
/** Ticks left of the glide toward PATH[step]; 0 = still. */
private static int glide;
/** Client-only entity ids, counted down from a negative start. */
private static int nextId = -4660000;
private static BlockPos bed = BlockPos.f_121853_;
private static Direction facing = Direction.NORTH;
/** Yaw the player faces lying in the bed; the view window is centred on it. */
private static float baseYaw, camYaw, camPitch;
/** Eyelid closure: 1 = shut, 0 = open. */
private static float lid = 1, lidO = 1;
/** Dread level driving the overlay, the heartbeat and the camera sway. */
private static float fear, fearO;
/** Heartbeat pulse, set on each beat and step and decaying every tick. */
private static float pulse;
/** 0-1 full-screen flash when caught. */
private static float flash, flashO;
/** Fade after the episode ends: how it ended, ticks left and the starting tick count. */
private static int afterKind = -1, after, afterMax = 1;
private static Vec3 eye = Vec3.f_82478_;
private static Vec3 glideFrom = Vec3.f_82478_, glideTo = Vec3.f_82478_;
/** Approach path of the figure, ending near the foot of the bed. */
private static final List<Vec3> PATH = new ArrayList<>();
/** The client-only figure entity. */
private static Entity figure;
private static ClientLevel level;
private static CameraType camera;

private ParalysisClient() {
}

public static boolean active() {
	return active;
}

/* ================================================================ incoming =========== */

/** Handles episode packets: kind 30 starts one, kind 31 ends it. */
public static void packet(int kind, int value, long pos) {
	if (kind == 30)
		start(value, BlockPos.m_122022_(pos));
	else if (kind == 31)
		stop(value);
}

/**
 * Episode start. Does nothing without a player and a level, so an episode never runs half set up.
 */
private static void start(int length, BlockPos at) {
	Minecraft mc = Minecraft.m_91087_();
	LocalPlayer player = mc.f_91074_;
	if (player == null || mc.f_91073_ == null)
		return;

	// Runs while any earlier episode is still active, so the camera mode saved below is the
	// player's own and not the forced first person.
	clear(mc);
	active = true;
	level = mc.f_91073_;
	// The length is never below 400 ticks; a request of 250 becomes 400.
	limit = Math.max(400, length);
	bed = at;

	BlockState state = mc.f_91073_.m_8055_(bed);
	Direction bedWall = state.m_60734_() instanceof BedBlock ? state.m_61143_(BedBlock.f_54117_)
			: player.m_21259_();
	// Falls back to the opposite of the player's current direction when neither the bed block nor
	// the player gives one.
	facing = bedWall == null ? player.m_6350_().m_122424_() : bedWall;
	baseYaw = facing.m_122435_() - 180.0f;
	eye = new Vec3(bed.m_123341_() + 0.5, bed.m_123342_() + EYE, bed.m_123343_() + 0.5);

	// Current and previous rotation fields are both set, as look() does with now, so the first
	// frame does not turn in from the old view.
	player.m_146922_(baseYaw);
	player.m_146926_(0.0f);
	player.f_19859_ = baseYaw;
	player.f_19860_ = 0.0f;
	camYaw = baseYaw;
	camPitch = 0.0f;
	// Saved so clear() can put it back; clear() restores it only while active is still true.
	camera = mc.f_91066_.m_92176_();
	mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
	if (mc.f_91080_ instanceof InBedChatScreen)
		mc.m_91152_(null);

	plan(mc.f_91073_, player);
	// PATH is never empty here: plan() always adds the end point.
	spawn(mc, PATH.get(0));
	beatIn = 30;

	// Open with a held breath close by, and the heart counting.
	sound(mc, "breath_close", PATH.get(0).m_82520_(0, 1.5, 0), 0.5f, 0.75f);
	sound(mc, "heart_irregular", eye, 0.4f, 0.8f);
}

private static void stop(int how) {
	Minecraft mc = Minecraft.m_91087_();
	if (!active)
		return;
	// clear() leaves after and afterKind alone, so the fade set below outlives the reset.
	clear(mc);
	if (how == SleepParalysis.End.QUIET.ordinal())
		return; // quiet end: no after-fade
	afterKind = how;
	// Escape fades over 40 ticks, a catch over 60.
	afterMax = after = how == SleepParalysis.End.ESCAPED.ordinal() ? 40 : 60;
}

/** Reset all client state and remove the figure. */
private static void clear(Minecraft mc) {
	if (figure != null && level != null && !figure.m_213877_())
		level.m_171642_(figure.m_19879_(), Entity.RemovalReason.DISCARDED);
	figure = null;
	// Restores only a saved mode that differs from the current one, and only while an episode is
	// active.
	if (active && camera != null && mc.f_91066_.m_92176_() != camera)
		mc.f_91066_.m_92157_(camera);
	camera = null;
	escaping = false;
	creaked = false;
	near = false;
	// beatIn is not reset here; start() sets it again.
	resultWait = notSleeping = glide = step = stare = 0;
	active = false;
	progress = ticks = 0;
	result = catchIn = -1;
	warnAt = -1000;
	lid = lidO = 1.0f;
	fear = fearO = pulse = flash = flashO = 0.0f;
	PATH.clear();
	level = null;
}

/* ================================================================ approach path ====== */

/**
 * Build the figure's path: a far visible stand point out from the foot of the bed, two points
 * between it and the end, and an end point next to the foot of the bed.
 */
private static void plan(ClientLevel world, LocalPlayer player) {
	PATH.clear();
	Direction along = facing.m_122424_();
	BlockPos foot = bed.m_121945_(along);
	Vec3 dir = Vec3.m_82528_(along.m_122436_());

	// Far point: step inward from 4.6 blocks, trying a few angles, until a visible stand appears.
	Vec3 far = null;
	// Reaches tried are 4.6, 4.2, 3.8, 3.4, 3.0 and 2.6, each at five angles, so up to 30 probes.
	// The 2.59 bound keeps 2.6 despite rounding drift.
	outer:
	for (double reach = 4.6; reach >= 2.59; reach -= 0.4)
		for (int angle : new int[]{0, 16, -16, 30, -30}) {
			Vec3 probe = eye.m_82549_(dir.m_82524_((float) Math.toRadians(angle)).m_82490_(reach));
			Vec3 spot = stand(world, probe.f_82479_, probe.f_82481_, bed.m_123342_());
			// The stand must also be more than 2.3 blocks from the eye.
			if (spot != null && spot.m_82554_(eye) > 2.3 && sees(world, player, eye, spot)) {
				far = spot;
				break outer;
			}
		}

	// End point: a visible stand past the foot of the bed or to either side of it.
	Vec3 end = null;
	for (BlockPos c : new BlockPos[]{foot.m_121945_(along),
			foot.m_121945_(along.m_122427_()), foot.m_121945_(along.m_122428_())}) {
		Vec3 spot = stand(world, c.m_123341_() + 0.5, c.m_123343_() + 0.5, bed.m_123342_());
		if (spot != null && sees(world, player, eye, spot)) {
			end = spot;
			break;
		}
	}
	// Fallback: on the foot of the bed itself.
	if (end == null)
		end = new Vec3(foot.m_123341_() + 0.5, foot.m_123342_() + 0.5625, foot.m_123343_() + 0.5);

	// A far point closer than 0.9 to the end is dropped, so the path has either four points or
	// only the end.
	if (far != null && far.m_82554_(end) > 0.9) {
		PATH.add(far);
		for (double f : new double[]{1 / 3.0, 2 / 3.0}) {
			Vec3 mid = far.m_165921_(end, f);
			// Searches around the interpolated height, rounded after a 0.2 lift so a point just
			// under a block top stays on that level.
			Vec3 step = stand(world, mid.f_82479_, mid.f_82481_, (int) Math.floor(mid.f_82480_ + 0.2));
			// Keeps the straight-line x and z even when a stand is found, taking only its height.
			PATH.add(step == null ? mid : new Vec3(mid.f_82479_, step.f_82480_, mid.f_82481_));
		}
	}
	PATH.add(end);
	// Four points give max(20, 112 / 4) = 28 ticks per step; a single point gives 112.
	stepTicks = Math.max(20, BUDGET / PATH.size());
}

/** A clear stand point at column (x, z) at height y0, one above or one below, or {@code null}. */
private static Vec3 stand(ClientLevel world, double x, double z, int y0) {
	// Same level first, then one up, then one down.
	for (int dy : new int[]{0, 1, -1}) {
		BlockPos pos = BlockPos.m_274561_(x, y0 + dy, z);
		double floor = floor(world, pos);
		// The cell above must have no collision shape at all; a tall shape gives NaN, which also
		// fails the test.
		if (Double.isNaN(floor) || !world.m_6425_(pos).m_76178_() || floor(world, pos.m_7494_()) != 0)
			continue;
		double y = pos.m_123342_() + floor;
		// Empty cell: it needs solid ground below to stand on.
		if (floor == 0.0) {
			BlockPos under = pos.m_7495_();
			VoxelShape deck = world.m_8055_(under).m_60812_(world, under);
			if (deck.m_83281_())
				continue;
			// Shapes reaching above one block count as a full block, so the figure stands at most
			// one block above the cell below.
			y = under.m_123342_() + Math.min(1.0, deck.m_83297_(Direction.Axis.Y));
		}
		return new Vec3(pos.m_123341_() + 0.5, y, pos.m_123343_() + 0.5);
	}
	return null;
}

/** Height of the collision shape in the cell (0 when empty), or NaN when it is taller than 0.25. */
private static double floor(ClientLevel world, BlockPos pos) {
	VoxelShape shape = world.m_8055_(pos).m_60812_(world, pos);
	if (shape.m_83281_())
		return 0.0;
	double top = shape.m_83297_(Direction.Axis.Y);
	// A shape topping at 0.125 puts the stand 0.125 up the cell; one topping at 0.5 rejects the
	// cell.
	return top <= 0.25 ? top : Double.NaN;
}

/** @return true if a ray from {@code from} reaches the body above {@code feet} at either test height. */
private static boolean sees(ClientLevel world, Entity by, Vec3 from, Vec3 feet) {
	// A clear ray to either height counts as visible.
	for (double height : new double[]{1.5, 0.9}) {
		Vec3 to = feet.m_82520_(0, height, 0);
		if (world.m_45547_(new ClipContext(from, to, ClipContext.Block.VISUAL,
				ClipContext.Fluid.NONE, by)).m_6662_() == HitResult.Type.MISS)
			return true;
	}
	return false;
}

/* ================================================================ figure ============ */

private static void spawn(Minecraft mc, Vec3 at) {
	Entity e = Content.BLACK_VISITOR.get().m_20615_(mc.f_91073_);
	if (e == null)
		return;
	e.m_20234_(nextId--); // negative ids never collide with the server's
	e.m_20225_(true);
	e.f_19794_ = true;
	e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, baseYaw + 180.0f, 0.0f);
	look(e, eye, true);
	mc.f_91073_.m_104627_(e.m_19879_(), e);
	figure = e;
	glideTo = glideFrom = at;
}

/** Move the figure to {@code at} at once, without interpolation, ending any glide. */
private static void place(Vec3 at) {
	if (figure == null)
		return;
	figure.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
	// Both fields of each axis are set so the figure appears at the new spot without sliding from
	// the old one.
	figure.f_19854_ = figure.f_19790_ = at.f_82479_;
	figure.f_19855_ = figure.f_19791_ = at.f_82480_;
	figure.f_19856_ = figure.f_19792_ = at.f_82481_;
	glideTo = glideFrom = at;
	glide = 0;
}

/** Turn the figure toward {@code at}; {@code now} also sets the previous rotations, so it doesn't interpolate. */
private static void look(Entity e, Vec3 at, boolean now) {
	Vec3 eyes = e.m_146892_();
	double dx = at.f_82479_ - eyes.f_82479_, dy = at.f_82480_ - eyes.f_82480_, dz = at.f_82481_ - eyes.f_82481_;
	// The factor turns radians into degrees; the 90-degree offset matches the entity yaw
	// convention.
	float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0f;
	float pitch = (float) -(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * 57.2957763671875);
	e.m_146922_(yaw);
	// Pitch is held to -60..70 so the head never tips fully up or down.
	e.m_146926_(Mth.m_14036_(pitch, -60.0f, 70.0f));
	if (e instanceof LivingEntity living) {
		living.m_5616_(yaw);
		living.f_20883_ = yaw;
	}
	if (now) {
		e.f_19859_ = yaw;
		e.f_19860_ = e.m_146909_();
		if (e instanceof LivingEntity living) {
			living.f_20886_ = yaw;
			living.f_20884_ = yaw;
		}
	}
}

/* ================================================================ ticking =========== */

@SubscribeEvent
public static void tick(TickEvent.ClientTickEvent e) {
	Minecraft mc = Minecraft.m_91087_();
	if (e.phase == TickEvent.Phase.START) {
		// Swallow queued presses of these keys while the episode runs.
		if (active) {
			// Empty loops: each pass consumes one queued press until none is left.
			while (mc.f_91066_.f_92094_.m_90859_()) {
			}
			while (mc.f_91066_.f_92093_.m_90859_()) {
			}
			while (mc.f_91066_.f_92103_.m_90859_()) {
			}
		}
		return;
	}
	flashO = flash;
	// The after-fade counts down once the episode is over.
	if (!active) {
		// The fade stops while the game is paused.
		if (after > 0 && !mc.m_91104_())
			after--;
		return;
	}

	LocalPlayer me = mc.f_91074_;
	// A changed level ends the episode locally with no packet and no fade.
	if (me == null || mc.f_91073_ == null || mc.f_91073_ != level) {
		clear(mc);
		return;
	}
	// While paused nothing advances, ticks included.
	if (mc.m_91104_())
		return;
	ticks++;

	if (!me.m_5803_()) {
		// Short grace before giving up once the player is out of bed.
		if (++notSleeping > 10)
			clear(mc);
		return;
	}
	notSleeping = 0;
	// An outcome was sent but the server has not ended the episode yet: end it here.
	if (result >= 0 && ++resultWait > 100) {
		stop(result == 1 ? SleepParalysis.End.ESCAPED.ordinal() : SleepParalysis.End.CAUGHT.ordinal());
		return;
	}

	if (mc.f_91066_.m_92176_() != CameraType.FIRST_PERSON)
		mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
	mc.f_91066_.f_92062_ = false;
	if (mc.f_91080_ instanceof InBedChatScreen)
		mc.m_91152_(null);

	lidO = lid;
	fearO = fear;
	// A full pulse is gone in about 15 ticks, a full flash in about 12.
	pulse = Math.max(0.0f, pulse - 0.07f);
	flash = Math.max(0.0f, flash - 0.09f);
	Vec3 cam = cam(mc);

	// Escaped: eyes stay shut while the fear fades.
	if (escaping) {
		lid = 1.0f;
		fear = Math.max(0.0f, fear - 0.03f);
		return;
	}
	// Caught: the figure stays in the face until the catch is reported.
	if (catchIn >= 0) {
		lid = 0.0f;
		fear = 1.0f;
		inFace(cam);
		// Reaches 0 after 14 ticks and then stays there, so the catch is sent once.
		if (catchIn > 0 && --catchIn == 0)
			answer(2);
		return;
	}

	// Eyelids: they open over the first 40 ticks; after that, holding the key closes them.
	boolean hold = ticks > 40 && mc.f_91066_.f_92095_.m_90857_();
	if (ticks <= 40)
		lid = ticks < 12 ? 1 : 1 - smooth((ticks - 12) / 28.0f);
	else
		lid = hold ? Math.min(1, lid + 0.14f) : Math.max(0, lid - 0.20f);
	boolean shut = lid >= 0.95f;

	Vec3 look = Vec3.m_82498_(camPitch, camYaw);
	double rayDot = figure == null ? -1 : dot(cam, look, figure);
	boolean los = figure != null && sees(mc.f_91073_, me, cam, figure.m_20182_());
	// A dot above 0.90 means the figure is within about 26 degrees of the view centre.
	boolean watching = los && rayDot > 0.90;

	// Staring at the figure with open eyes lets it advance one step at a time.
	if (watching && lid < 0.5f) {
		stare++;
		// Beside the bed the steps are half as long, but never below 10 ticks: 28 becomes 14.
		int beat = near ? Math.max(10, stepTicks / 2) : stepTicks;
		if (stare >= beat) {
			stare = 0;
			// Already beside the bed or at the last step: it catches the player.
			if (near || step >= PATH.size() - 1) {
				caught(mc, cam);
				return;
			}
			step++;
			glideFrom = figure.m_20182_();
			glideTo = PATH.get(step);
			glide = 8;
			footstep(mc, glideTo);
			pulse = 1.0f;
			sound(mc, "heart_irregular", cam, 0.3f, 0.9f + step * 0.05f);
		}
	} else if (stare > 0 && ticks % 4 == 0) {
		stare--;
	}

	// Shut eyes while not facing the figure build escape progress; open eyes lose it.
	if (shut && (!los || rayDot < 0.75))
		progress++;
	else if (!shut)
		progress = Math.max(0, progress - 1);

	// Eyes shut but still facing the figure: hint to turn away.
	if (shut && watching && ticks - warnAt > 160) {
		warnAt = ticks;
		me.m_5661_(Component.m_237115_("patch.paralysis.turn")
				.m_130940_(ChatFormatting.GRAY), true);
	}
	if (!near && progress >= 48)
		beside(mc, me);
	// Creaks at the foot of the bed once progress is well along.
	if (!creaked && progress >= 90) {
		creaked = true;
		Vec3 foot = Vec3.m_82512_(bed.m_121945_(facing.m_122424_()));
		mc.f_91073_.m_7785_(foot.f_82479_, foot.f_82480_, foot.f_82481_, SoundEvents.f_12591_, SoundSource.HOSTILE, 0.9f, 0.55f, false);
		mc.f_91073_.m_7785_(foot.f_82479_, foot.f_82480_, foot.f_82481_, SoundEvents.f_12628_, SoundSource.HOSTILE, 0.12f, 0.5f, false);
	}
	if (progress >= 120) {
		escape(mc, cam);
		return;
	}

	// Move the figure along its glide and keep it looking at the camera.
	if (figure != null) {
		if (glide > 0) {
			glide--;
			// The factor runs from 1 down to 0 as glide counts down from 8, so the last tick lands
			// exactly on glideTo.
			Vec3 at = glideTo.m_165921_(glideFrom, smooth(glide / 8.0f));
			figure.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
		}
		look(figure, cam, false);
	}

	// Fear target: path progress, being beside the bed, being looked at, staring, minus escape progress.
	float linger = PATH.size() <= 1 ? 1 : (float) step / (PATH.size() - 1);
	float want = 0.25f + 0.35f * linger + (near ? 0.30f : 0)
			+ (shut || rayDot <= 0.5 || !los ? 0 : 0.20f)
			+ 0.20f * stare / Math.max(1, stepTicks)
			- (shut ? 0.35f * progress / 120 : 0);
	// Moves 8% of the way toward the target each tick; the target is held to 0.05-1.
	fear += (Mth.m_14036_(want, 0.05f, 1.0f) - fear) * 0.08f;
	// Heartbeat, faster as fear rises.
	if (--beatIn <= 0) {
		// Beat interval runs from 28 ticks at no fear to 9 at full fear.
		beatIn = (int) Mth.m_14179_(fear, 28f, 9f);
		pulse = 1.0f;
		mc.f_91073_.m_7785_(cam.f_82479_, cam.f_82480_, cam.f_82481_, SoundEvents.f_215762_, SoundSource.HOSTILE,
				0.25f + 0.55f * fear, 0.95f, false);
	}
}

/** Move the figure right beside the bed, on the side the player is looking away from if possible. */
private static void beside(Minecraft mc, LocalPlayer me) {
	near = true;
	Direction along = facing.m_122424_();
	float off = Mth.m_14177_(camYaw - baseYaw);
	// The sign of the wrapped yaw offset from baseYaw picks the side.
	Direction head = off >= 0 ? along.m_122428_() : along.m_122427_();
	Vec3 at = null;
	for (Direction d : new Direction[]{head, head.m_122424_()}) {
		BlockPos c = bed.m_121945_(d);
		Vec3 spot = stand(mc.f_91073_, c.m_123341_() + 0.5, c.m_123343_() + 0.5, bed.m_123342_());
		if (spot != null) {
			at = spot;
			break;
		}
	}
	if (at == null)
		at = PATH.get(PATH.size() - 1);
	// Marks the path as finished so the next full stare catches.
	step = PATH.size() - 1;
	stare = 0;
	place(at);

	Vec3 eyes = at.m_82520_(0, 1.5, 0);
	sound(mc, "whisper", eyes, 0.75f, 0.85f);
	sound(mc, "breath_close", eyes, 0.45f, 0.70f);
	pulse = 1.0f;
}

/** The figure catches the player: flash, open eyes, figure in the face. */
private static void caught(Minecraft mc, Vec3 cam) {
	catchIn = CATCH;
	flashO = flash = 1.0f;
	lidO = lid = 0.0f;
	fear = 1.0f;
	inFace(cam);
	if (figure != null) {
		// Previous position equals current, so the figure does not slide into the face.
		figure.f_19854_ = figure.f_19790_ = figure.m_20185_();
		figure.f_19855_ = figure.f_19791_ = figure.m_20186_();
		figure.f_19856_ = figure.f_19792_ = figure.m_20189_();
	}
	sound(mc, "pursuit_scream", cam, 0.6f, 0.9f);
	sound(mc, "static_burst", cam, 0.45f, 0.7f);
}

/** Put the figure's head just in front of the camera, looking at it. */
private static void inFace(Vec3 cam) {
	if (figure == null)
		return;
	Vec3 look = Vec3.m_82498_(camPitch, camYaw);
	Vec3 head = cam.m_82549_(look.m_82490_(0.62));
	// Eye height is subtracted so the head, not the feet, sits 0.62 in front of the camera.
	figure.m_6034_(head.f_82479_, head.f_82480_ - figure.m_20192_(), head.f_82481_);
	look(figure, cam, true);
}

/** The player escaped: remove the figure and report it. */
private static void escape(Minecraft mc, Vec3 cam) {
	escaping = true;
	lid = 1.0f;
	if (figure != null && level != null && !figure.m_213877_())
		level.m_171642_(figure.m_19879_(), Entity.RemovalReason.DISCARDED);
	figure = null;

	sound(mc, "borrowed_exhale", cam, 0.45f, 0.8f);
	answer(1);
}

/** Send the outcome to the server (1 escaped, 2 caught). */
private static void answer(int outcome) {
	result = outcome;
	resultWait = 0;
	HellNetwork.toServer(new HellAnswer(1, outcome));
}

/* ================================================================ render camera ===== */

/** The main camera's position when it follows the player, else the eye point above the bed. */
private static Vec3 cam(Minecraft mc) {
	Camera c = mc.f_91063_.m_109153_();
	// Without a camera following the local player, the fixed point above the bed stands in.
	return c.m_90593_() && c.m_90592_() == mc.f_91074_ ? c.m_90583_() : eye;
}

/** Best dot product between the look vector and the directions to three heights on the figure. */
private static double dot(Vec3 cam, Vec3 look, Entity e) {
	double best = -1;
	for (double height : new double[]{1.5, 0.95, 0.4}) {
		Vec3 to = e.m_20182_().m_82520_(0, height, 0).m_82546_(cam);
		// The camera nearly inside that point counts as looking straight at it.
		if (to.m_82556_() < 1.0e-4)
			return 1;
		best = Math.max(best, to.m_82541_().m_82526_(look));
	}
	return best;
}

/** Step sound of the block under the given point, quieter and lower. */
private static void footstep(Minecraft mc, Vec3 at) {
	BlockPos under = BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.2, at.f_82481_);
	SoundType kind = mc.f_91073_.m_8055_(under).m_60827_();
	mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, kind.m_56776_(), SoundSource.HOSTILE,
			kind.m_56773_() * 0.9f, kind.m_56774_() * 0.7f, false);
}

/** Play one of the mod's sounds at a position; does nothing if it isn't registered. */
private static void sound(Minecraft mc, String name, Vec3 at, float volume, float pitch) {
	RegistryObject<SoundEvent> reg = Uprising.SOUNDS.get(name);
	if (reg == null || !reg.isPresent())
		return;
	SoundEvent event = reg.get();
	mc.m_91106_().m_120367_(new SimpleSoundInstance(event, SoundSource.HOSTILE, volume, pitch,
			RandomSource.m_216327_(), at.f_82479_, at.f_82480_, at.f_82481_));
}

/**
 * Smoothstep 3t² - 2t³ after clamping t to 0..1: 0.25 gives 0.15625, 0.5 gives 0.5.
 */
private static float smooth(float t) {
	t = Mth.m_14036_(t, 0, 1);
	return t * t * (3 - 2 * t);
}

/* ================================================================ camera + input ==== */

/**
 * Clamp the view to a window around the bed's direction and, unless turned off in the comfort
 * config, add a fear-scaled sway, shaking harder while caught.
 */
@SubscribeEvent(priority = EventPriority.LOW)
public static void camera(ViewportEvent.ComputeCameraAngles e) {
	if (!active)
		return;
	Minecraft mc = Minecraft.m_91087_();
	LocalPlayer me = mc.f_91074_;
	if (me == null || e.getCamera().m_90592_() != me || !me.m_5803_())
		return;

	// Yaw is kept within 75 degrees of baseYaw after wrapping: with baseYaw 0, a yaw of 100
	// becomes 75.
	float yaw = baseYaw + Mth.m_14036_(Mth.m_14177_(me.m_146908_() - baseYaw), -YAW, YAW);
	float pitch = Mth.m_14036_(me.m_146909_(), UP, DOWN);
	// While escaping, the view stays where it was.
	if (escaping) {
		yaw = camYaw;
		pitch = camPitch;
	}
	// Clamped angles are written back so mouse movement cannot pile up past the window.
	me.m_146922_(yaw);
	me.m_146926_(pitch);
	me.f_19859_ = yaw;
	me.f_19860_ = pitch;

	camYaw = yaw;
	camPitch = pitch;

	float f = Mth.m_14179_((float) e.getPartialTick(), fearO, fear);
	// A missing config counts as the sway being on.
	if (ComfortConfig.CAMERA == null || ComfortConfig.CAMERA.get()) {
		float t = ticks + (float) e.getPartialTick();
		// The stronger shake is added only during a catch.
		float raised = catchIn >= 0 ? 1F : 0F;
		yaw += 0.35F * Mth.m_14031_(t * 1.9F) * f + 1.4F * Mth.m_14031_(t * 6.1F) * raised;
		pitch += 0.25F * Mth.m_14031_(t * 1.3F + 1) * f + 1.0F * Mth.m_14089_(t * 5.3F) * raised;
		e.setRoll(e.getRoll() + 1.1F * Mth.m_14031_(t * 0.7F) * f);
	}
	// The sway reaches only the rendered view, not camYaw and camPitch.
	e.setYaw(yaw);
	e.setPitch(pitch);
}

/** Block the in-bed chat, chat without permission level 2, and container screens during an episode. */
@SubscribeEvent
public static void opening(ScreenEvent.Opening e) {
	if (!active)
		return;
	Screen screen = e.getNewScreen();
	Minecraft mc = Minecraft.m_91087_();
	if (screen instanceof InBedChatScreen)
		e.setCanceled(true);
	else if (screen instanceof ChatScreen && mc.f_91074_ != null && !mc.f_91074_.m_20310_(2)) {
		e.setCanceled(true);
		mc.f_91074_.m_5661_(Component.m_237115_("patch.paralysis.mute")
				.m_130940_(ChatFormatting.GRAY), true);
	} else if (screen instanceof AbstractContainerScreen<?> && mc.f_91074_ != null) {
		e.setCanceled(true);
		mc.f_91074_.m_5661_(Component.m_237115_("patch.paralysis.begin")
				.m_130940_(ChatFormatting.GRAY), true);
	}
}

/** Cancel interaction key actions, without swinging the hand. */
@SubscribeEvent
public static void interact(InputEvent.InteractionKeyMappingTriggered e) {
	if (!active)
		return;
	e.setCanceled(true);
	e.setSwingHand(false);
}

/** Hide two head parts of the local player's model during an episode. */
@SubscribeEvent
public static void self(RenderPlayerEvent.Pre e) {
	if (active && e.getEntity() == Minecraft.m_91087_().f_91074_) {
		e.getRenderer().m_7200_().f_102808_.f_104207_ = false;
		e.getRenderer().m_7200_().f_102809_.f_104207_ = false;
	}
}

@SubscribeEvent
public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut e) {
	clear(Minecraft.m_91087_());
	// clear() keeps the fade, so logging out drops it here.
	after = 0;
}

/* ================================================================ frame ============= */

/** Hide HUD overlays during an episode and draw the effect in place of the vanilla vignette. */
@SubscribeEvent
public static void overlay(RenderGuiOverlayEvent.Pre e) {
	ResourceLocation id = e.getOverlay().id();
	if (active && HIDDEN.contains(id)) {
		e.setCanceled(true);
		return;
	}
	// Drawing hangs on the vignette layer, so the effect is drawn once per frame at that layer's
	// position.
	if (!id.equals(VanillaGuiOverlay.VIGNETTE.id()))
		return;

	GuiGraphics g = e.getGuiGraphics();
	float pt = e.getPartialTick();
	if (active) {
		g.m_286007_(() -> draw(g, pt));
	} else if (after > 0)
		g.m_286007_(() -> afterglow(g, pt));
}

private static void draw(GuiGraphics g, float pt) {
	int w = g.m_280182_(), h = g.m_280206_();
	float eye = Mth.m_14179_(pt, lidO, lid);
	float f = Mth.m_14179_(pt, fearO, fear);
	float fl = Mth.m_14179_(pt, flashO, flash);

	// Darkening and a vignette that grow with fear.
	g.m_280509_(0, 0, w, h, argb(0.16f + 0.14f * f, 0x000000));
	vignette(g, w, h, 0.55f + 0.35f * f, 0x000000);

	// Red heartbeat pulse.
	if (pulse > 0)
		vignette(g, w, h, pulse * (0.12f + 0.30f * f), 0x5A0000);

	lids(g, w, h, eye);

	// Escape progress bar at the bottom, shown while the eyes are nearly shut.
	if (eye > 0.85f && progress > 0 && !escaping) {
		// At most 28% of the screen wide; alpha rises from 0 at eye 0.85 to 0.45 at fully shut.
		int len = (int) (w * 0.28f * Math.min(1, progress / 120f));
		g.m_280509_(w / 2 - len / 2, h - 7, w / 2 + len / 2, h - 6,
				argb(0.45f * (eye - 0.85f) / 0.15f, 0x7A2020));
	}

	// Catch flash: red tint with random grain.
	if (fl > 0) {
		g.m_280509_(0, 0, w, h, argb(fl * 0.55f, 0x4A0000));
		// Seeded from ticks, so the grain holds still within a tick and changes on the next.
		RandomSource rnd = RandomSource.m_216335_(ticks * 31L);
		for (int i = 0; i < (int) (160 * fl); i++) {
			int x = rnd.m_188503_(w), y = rnd.m_188503_(h), s = 1 + rnd.m_188503_(3);
			g.m_280509_(x, y, x + s * 3, y + s, argb(fl * 0.6f, rnd.m_188499_() ? 0xD0D0D0 : 0x202020));
		}
	}
}

/** Fade after the episode: dark red when caught, black otherwise. */
private static void afterglow(GuiGraphics g, float pt) {
	int w = g.m_280182_(), h = g.m_280206_();
	// Squared remaining share: 20 of 40 ticks left gives 0.25.
	float a = Mth.m_14036_((after - pt) / afterMax, 0, 1);
	a *= a;
	if (afterKind == SleepParalysis.End.CAUGHT.ordinal()) {
		g.m_280509_(0, 0, w, h, argb(0.85f * a, 0x050000));
		vignette(g, w, h, a, 0x4A0000);
	} else
		g.m_280509_(0, 0, w, h, argb(0.95f * a, 0x000000));
}

/**
 * Eyelids drawn as 6-pixel columns: solid above and below an eye-shaped opening, with a soft
 * gradient edge that widens as the eyes close.
 */
private static void lids(GuiGraphics g, int w, int h, float eye) {
	// Nearly open draws nothing and nearly shut fills the screen, skipping the column loop.
	if (eye <= 0.005f)
		return;
	if (eye >= 0.995f) {
		g.m_280509_(0, 0, w, h, 0xFF0B0303);
		return;
	}
	// At eye 0 the centre half-opening is 0.62 h, more than half the screen, so no lid shows
	// there.
	float open = h * 0.62f * (1 - eye);
	// The soft edge grows from 6 pixels when open to 32 when almost shut.
	int edge = 6 + (int) (26 * (1 - eye));
	int sw = 6;
	int lidColor = 0xFF0B0303;
	int clear = LID_COLOR;
	for (int x = 0; x < w; x += sw) {
		float nx = (x + sw * 0.5f - w * 0.5f) / (w * 0.5f);
		// nx runs from -1 to 1 across the screen; at the sides the opening is about 0.63 of its
		// centre size.
		float bulge = open * Mth.m_14116_(Math.max(0, 1 - nx * nx * 0.6f));
		int top = (int) (h * 0.5f - bulge), bottom = (int) (h * 0.5f + bulge);
		if (top > 0)
			g.m_280509_(x, 0, x + sw, top, lidColor);
		g.m_280024_(x, top, x + sw, top + edge, lidColor, clear);
		if (bottom < h)
			g.m_280509_(x, bottom, x + sw, h, lidColor);
		g.m_280024_(x, bottom - edge, x + sw, bottom, clear, lidColor);
	}
}

/** Gradient bands at the top and bottom and stepped bands at the sides, fading toward the centre. */
private static void vignette(GuiGraphics g, int w, int h, float strength, int rgb) {
	if (strength <= 0.01f)
		return;
	int band = (int) (h * 0.34f), side = (int) (w * 0.26f);
	// clear is the same colour with zero alpha, the far end of each gradient.
	int solid = argb(Math.min(1, strength), rgb), clear = rgb & 0xFFFFFF;
	g.m_280024_(0, 0, w, band, solid, clear);
	g.m_280024_(0, h - band, w, h, clear, solid);
	int steps = 18;
	for (int i = 0; i < steps; i++) {
		// Squared alpha makes the side bands fall off quickly toward the centre.
		float a = strength * (1 - i / (float) steps);
		a *= a;
		int x0 = side * i / steps, x1 = side * (i + 1) / steps;
		g.m_280509_(x0, 0, x1, h, argb(a, rgb));
		g.m_280509_(w - x1, 0, w - x0, h, argb(a, rgb));
	}
}

private static int argb(float a, int rgb) {
	// Alpha is held to 0..255: 0.5 gives 127, 1.2 gives 255.
	return Mth.m_14045_((int) (a * 255), 0, 255) << 24 | (rgb & 0xFFFFFF);
}
}
