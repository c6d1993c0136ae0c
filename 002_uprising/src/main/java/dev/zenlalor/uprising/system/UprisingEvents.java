/*
 * Connects Forge events to the mod's directors and memories. Player lifecycle handlers call
 * MultiplayerDread.depart whenever a player entity leaves, dies, is replaced or changes dimension.
 * On login, respawn and dimension change, ritual bosses are handed the player entity again through
 * participantReturned. The server tick runs per-tick steps for every player. Once every 20 ticks,
 * at a per-player phase offset, it runs the heavier director work, gated by eligibility and by
 * nearby ritual bosses. Block, interaction, food and chat handlers feed player actions into
 * TraceMemory and BehaviorMemory under category strings.
 */
package dev.zenlalor.uprising.system;

import dev.zenlalor.uprising.content.BehaviorMemory;
import dev.zenlalor.uprising.content.D18Xr20;
import dev.zenlalor.uprising.content.FleshPit;
import dev.zenlalor.uprising.content.GlitchDirector;
import dev.zenlalor.uprising.content.HabitMemory;
import dev.zenlalor.uprising.content.HorrorDirector;
import dev.zenlalor.uprising.content.HunterEntity;
import dev.zenlalor.uprising.content.LegacyReturn;
import dev.zenlalor.uprising.content.MultiplayerDread;
import dev.zenlalor.uprising.content.PresenceIndex;
import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.content.RitualCreditsGuard;
import dev.zenlalor.uprising.content.SeamDirector;
import dev.zenlalor.uprising.content.SleepParalysis;
import dev.zenlalor.uprising.content.StoryDirector;
import dev.zenlalor.uprising.content.TerrainCorrection;
import dev.zenlalor.uprising.content.TraceMemory;
import dev.zenlalor.uprising.content.VeilDirector;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class UprisingEvents {
	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent e) {
		if (!(e.getEntity() instanceof ServerPlayer p)) return;
		LegacyReturn.migrate(p);
		FleshPit.login(p);
		MultiplayerDread.invalidate(p.server);
		// Every entity in every level is scanned, so a boss in any dimension can re-adopt the
		// returning player.
		for (var level : p.server.getAllLevels()) for (Entity entity : level.getAllEntities())
			if (entity instanceof RitualBossEntity boss) boss.participantReturned(p);
	}
	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
		if (e.getEntity() instanceof ServerPlayer p) { MultiplayerDread.depart(p); FleshPit.logout(p); SeamDirector.logout(p); }
	}
	@SubscribeEvent
	public static void clone(PlayerEvent.Clone e) {
		// The player entity is being replaced by a new one.
		if (e.getEntity() instanceof ServerPlayer p) MultiplayerDread.depart(p);
	}
	@SubscribeEvent
	public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
		// Let ritual bosses in the respawn level take the new entity back.
		if (e.getEntity() instanceof ServerPlayer p) {
			MultiplayerDread.invalidate(p.server);
			// Only the respawn level is scanned here, unlike login, which walks all levels.
			for (Entity entity : p.serverLevel().getAllEntities())
				if (entity instanceof RitualBossEntity boss) boss.participantReturned(p);
		}
	}
	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
		if (e.getEntity() instanceof ServerPlayer p) {
			MultiplayerDread.depart(p);
			var scenes = UprisingSavedData.get(p.server).get(p.getUUID()).scenes;
			// Along with dropping the "mp_was_group" flag, this cancels HabitMemory and takes a
			// fresh TraceMemory sample in the new dimension.
			TraceMemory.sample(p); HabitMemory.cancel(p); scenes.remove("mp_was_group");
			for (Entity entity : p.serverLevel().getAllEntities()) if (entity instanceof RitualBossEntity boss) boss.participantReturned(p);
		}
	}
	@SubscribeEvent
	public static void death(LivingDeathEvent e) {
		if (e.getEntity() instanceof ServerPlayer p) MultiplayerDread.depart(p);
	}
	@SubscribeEvent
	public static void rescue(AttackEntityEvent e) {
		// When the hunter's assist accepts the player, the attack is cancelled and the hunter
		// takes no hit.
		if (e.getEntity() instanceof ServerPlayer p && e.getTarget() instanceof HunterEntity h && h.assist(p)) e.setCanceled(true);
	}
	@SubscribeEvent
	public static void stopping(ServerStoppingEvent e) { HunterEntity.stop(e.getServer()); }
	@SubscribeEvent
	public static void stopped(ServerStoppedEvent e) {
		PresenceIndex.stop(e.getServer()); MultiplayerDread.stop(e.getServer()); RitualCreditsGuard.stop(e.getServer());
	}
	@SubscribeEvent
	public static void tick(TickEvent.ServerTickEvent e) {
		// Only the END phase runs, so each of these steps fires once per server tick.
		if (e.phase != TickEvent.Phase.END) return;
		HunterEntity.serverTick(e.getServer());
		int tick = e.getServer().getTickCount();
		for (ServerPlayer p : e.getServer().getPlayerList().getPlayers()) {
			// Every tick: sessions and countdowns that advance one step per tick.
			SleepParalysis.tick(p); D18Xr20.tick(p); FleshPit.tick(p); GlitchDirector.tick(p); SeamDirector.stepTick(p);
			// The 20-tick work runs when tick % 20 equals this phase, which spreads players across
			// the cycle; phase 7 runs at ticks 7, 27 and 47.
			int phase = MultiplayerDread.phase(p.getUUID(), 20);
			if (tick % 20 == phase) {
				// Pruning happens before the eligibility check, so ineligible players are still
				// pruned.
				PresenceIndex.prune(p);
				// continue also skips echoStep for this player on this tick.
				if (!VeilDirector.eligible(p)) { HorrorDirector.clearPersonal(p); continue; }
				// While a ritual boss is near, story scenes are cancelled and nothing else runs.
				if (!p.serverLevel().getEntitiesOfClass(RitualBossEntity.class, p.getBoundingBox().inflate(160)).isEmpty()) {
					// This continue likewise skips echoStep.
					StoryDirector.cancel(p); continue;
				}
				TraceMemory.sample(p);
				BehaviorMemory.tick(p);
				HabitMemory.tick(p);
				VeilDirector.tick(p);
				MultiplayerDread.tick(p);
				SeamDirector.tick(p);
			}
			// Runs every 10 ticks; phase 7 gives ticks 7, 17, 27, so every other echo step falls
			// on the 20-tick slot.
			if (tick % 10 == phase % 10)
				VeilDirector.echoStep(p);
		}
	}
	@SubscribeEvent(priority=EventPriority.LOWEST)
	public static void broken(BlockEvent.BreakEvent e) {
		// Lowest priority lets other handlers cancel first; breaks made while
		// TerrainCorrection.authoredBreak() is true are ignored.
		if (!e.isCanceled() && !TerrainCorrection.authoredBreak() && e.getPlayer() instanceof ServerPlayer p) { VeilDirector.mining(p, e.getPos()); SeamDirector.broken(p, e.getPos(), e.getState()); }
	}
	@SubscribeEvent
	public static void placed(BlockEvent.EntityPlaceEvent e) {
		if (e.getEntity() instanceof ServerPlayer p && !e.isCanceled()) {
			UprisingSavedData.get(p.server).recordPursuitBlock(p, e.getPos(), e.getPlacedBlock());
			TraceMemory.action(p, 3);
			// Any block that emits light, such as a torch, counts as "lights"; every other placed
			// block counts as "built".
			if (e.getPlacedBlock().getLightEmission() > 0) BehaviorMemory.action(p, "lights");
			else BehaviorMemory.action(p, "built");
		}
	}
	@SubscribeEvent
	public static void sleep(PlayerSleepInBedEvent e) {
		if (e.getEntity() instanceof ServerPlayer p) { VeilDirector.home(p, e.getPos()); BehaviorMemory.action(p, "sleep"); }
	}
	@SubscribeEvent
	public static void wake(PlayerWakeUpEvent e) { if (e.getEntity() instanceof ServerPlayer p) VeilDirector.wake(p); }
	@SubscribeEvent(priority=EventPriority.LOWEST)
	public static void use(PlayerInteractEvent.RightClickBlock e) {
		if (!e.isCanceled() && e.getEntity() instanceof ServerPlayer p) {
			BlockState s = p.level().getBlockState(e.getPos());
			// Doors record trace action 2; any other block with a block entity counts as
			// "containers".
			if (s.getBlock() instanceof DoorBlock) { TraceMemory.action(p, 2); BehaviorMemory.action(p, "doors"); }
			else if (s.hasBlockEntity()) BehaviorMemory.action(p, "containers");
		}
	}
	@SubscribeEvent
	public static void food(LivingEntityUseItemEvent.Finish e) {
		if (e.getEntity() instanceof ServerPlayer p && e.getItem().isEdible()) BehaviorMemory.action(p, "meals");
	}
	@SubscribeEvent
	public static void chat(ServerChatEvent e) {
		// VeilDirector sees every message, including ones the twin's reply later cancels.
		VeilDirector.chat(e.getPlayer());
		// The twin's answer replaces the player's message.
		if (GlitchDirector.chat(e.getPlayer(), e.getRawText())) e.setCanceled(true);
	}
}
