package dev.zenlalor.uprising.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * False ores. Breaking an ore marked in {@link FalseOres} removes it without
 * drops and, after a short delay, drags the miner into the Flesh Pit.
 * Ordinary underground mining in the overworld with a fitting tool now and
 * then plants new false ores nearby.
 */
@Mod.EventBusSubscriber(modid = "uprising")
public final class D18Xr20 {

	/**
	 * Holds only static state and event handlers, so it is never instantiated.
	 */
	private D18Xr20() {}

	/** Percent chance per qualifying break to plant new false ores. */
	private static final int CHANCE = 6;

	/** Players being pulled, by UUID, with the ticks left before the Flesh Pit. */
	private static final java.util.Map<UUID, Pending> PENDING = new java.util.HashMap<>();

	/**
	 * LOWEST so handlers that cancel the break (e.g. claim protection) run first.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void broken(BlockEvent.BreakEvent event) {
		if (event.isCanceled()) return;
		if (!(event.getPlayer() instanceof ServerPlayer player)) return;
		ServerLevel level = player.serverLevel();
		BlockPos pos = event.getPos();

		FalseOres fo = FalseOres.get(player.server);
		// Only a position for which consume returns true counts as a false ore; every other break
		// falls through to the planting roll below.
		if (fo.consume(level, pos)) {
			// a marked false ore: it vanishes without drops
			event.setCanceled(true);
			BlockState state = event.getState();
			level.removeBlock(pos, false);
			// block break effect for nearby clients
			level.levelEvent(2001, pos, Block.getId(state));
			// Queues the pull and returns, so a false-ore break never also rolls for planting.
			drag(player, pos);
			return;
		}

		// Not a false ore: maybe plant new ones near underground overworld mining.
		if (level.dimension() != Level.OVERWORLD) return;
		if (level.canSeeSky(pos)) return;
		if (player.getMainHandItem().isEmpty()
				|| !player.getMainHandItem().isCorrectToolForDrops(event.getState())) return;
		if (BossHomeData.get(level).inside(player.position())) return;
		if (SleepParalysis.active(player)) return;
		if (player.level().dimension().equals(FleshPit.KEY)) return;
		// nextInt(100) gives 0..99, so a value below 6 is a 6 in 100 chance; nextInt(3) + 1 asks
		// for 1 to 3 ores.
		if (player.getRandom().nextInt(100) < CHANCE) {
			plant(level, pos, player.getRandom().nextInt(3) + 1);
		}
	}

	/**
	 * Plants up to {@code count} false ores in exposed stone or deepslate near
	 * {@code origin}: diamond below y=100, iron at 100 and above. Nothing is
	 * planted at y ≤ 20. Returns how many were placed.
	 */
	public static int plant(ServerLevel level, BlockPos origin, int count) {
		if (origin.getY() <= 20) return 0;
		boolean iron = origin.getY() >= 100;
		List<BlockPos> spots = new ArrayList<>();
		// At most 14 random tries, so fewer than count ores may be placed. Offsets are -3..3 on x
		// and z and -2..2 on y, a 7x5x7 box around the origin.
		for (int i = 0; i < 14 && spots.size() < count; i++) {
			BlockPos c = origin.offset(
					level.random.nextInt(7) - 3,
					level.random.nextInt(5) - 2,
					level.random.nextInt(7) - 3);
			BlockState st = level.getBlockState(c);
			// Skips a spot already chosen, so each ore gets its own position.
			if (spots.contains(c)) continue;
			if (!(st.is(Blocks.STONE) || st.is(Blocks.DEEPSLATE))) continue;
			if (!exposed(level, c)) continue;       // needs a face open to air
			spots.add(c.immutable());
		}
		FalseOres fo = FalseOres.get(level.getServer());
		for (BlockPos c : spots) {
			// Read again at placement time. The spots are distinct, so no earlier placement in
			// this loop has changed this block.
			boolean deep = level.getBlockState(c).is(Blocks.DEEPSLATE);
			Block ore = deep ? (iron ? Blocks.DEEPSLATE_IRON_ORE : Blocks.DEEPSLATE_DIAMOND_ORE)
					: (iron ? Blocks.IRON_ORE : Blocks.DIAMOND_ORE);
			level.setBlock(c, ore.defaultBlockState(), 3);
			fo.mark(level, c);
		}
		return spots.size();
	}

	private static boolean exposed(ServerLevel level, BlockPos c) {
		for (Direction d : Direction.values())
			if (level.getBlockState(c.relative(d)).isAir()) return true;
		return false;
	}

	/**
	 * Starts the pull: a hand reaches out of the seam, sounds and a visual
	 * play, and the player is queued for the Flesh Pit in 24 ticks.
	 */
	private static void drag(ServerPlayer player, BlockPos pos) {
		SeamHandEntity.reach(player, pos);
		HorrorDirector.sound(player, "rift_body_pull", 0.6f, 0.7f);
		HorrorDirector.sound(player, "wet_drag", 0.5f, 0.55f);
		HorrorDirector.visual(player, 3, 40);
		player.displayClientMessage(Component.translatable("patch.d18.begin"), true);
		// A second pull for the same player replaces the first and restarts the count at 24.
		PENDING.put(player.getUUID(), new Pending(24));
	}

	/**
	 * Counts down a pending pull and sends the player into the Flesh Pit when
	 * it runs out. Paused during sleep paralysis; dropped if the player is dead
	 * or removed.
	 */
	public static void tick(ServerPlayer player) {
		Pending p = PENDING.get(player.getUUID());
		if (p == null) return;
		if (!player.isAlive() || player.isRemoved()) {
			PENDING.remove(player.getUUID());
			return;
		}
		if (SleepParalysis.active(player)) return;
		// Starting from 24, the 24th unpaused call reaches 0. A call during paralysis returns
		// early and does not count down.
		if (--p.ticks > 0) return;
		// Removed before entering, so the pull is dropped even when enter returns false and is not
		// retried.
		PENDING.remove(player.getUUID());
		if (FleshPit.enter(player, 1200)) {
			PatchAdvancements.award(player, "not_real");
			HorrorDirector.sound(player, "rift_flesh_hit", 0.55f, 0.65f);
			player.displayClientMessage(Component.translatable("patch.d18.taken"), true);
		}
	}

	/** Cancels any pending pull for the player. */
	public static void forget(ServerPlayer player) {
		// Keyed by UUID in a static map, so an entry not removed here would resume if the same
		// player returns.
		PENDING.remove(player.getUUID());
	}

	@SubscribeEvent
	public static void logout(net.minecraftforge.event.entity.player.PlayerEvent
			.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) forget(player);
	}

	/** Mutable countdown. */
	private static final class Pending {
		/**
		 * Mutable so tick can count down in place without putting the entry back.
		 */
		int ticks;
		Pending(int ticks) { this.ticks = ticks; }
	}
}
