/*
 * Registers the mod's server commands when Forge fires RegisterCommandsEvent. Most are
 * operator-only (permission level 2) debug tools: they remove ritual-boss tentacles, toggle
 * recording, inspect or trigger multiplayer dread cues, start story scenes and other probes, set a
 * stored pressure value, and spawn or pose preview entities. patch_memory has no permission check,
 * so any player can clear their own behaviour memory. Every handler resolves its target with
 * getPlayerOrException, so running these from a non-player source throws. The private exhibit
 * helper spawns the apparition previews for both patch_art choir and patch_art redactor.
 */
package dev.zenlalor.uprising.system;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.zenlalor.uprising.content.ApparitionEntity;
import dev.zenlalor.uprising.content.BehaviorMemory;
import dev.zenlalor.uprising.content.Content;
import dev.zenlalor.uprising.content.HorrorDirector;
import dev.zenlalor.uprising.content.HunterEntity;
import dev.zenlalor.uprising.content.MultiplayerConfig;
import dev.zenlalor.uprising.content.MultiplayerDread;
import dev.zenlalor.uprising.content.PresenceIndex;
import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.content.RitualEvents;
import dev.zenlalor.uprising.content.StoryDirector;
import dev.zenlalor.uprising.content.VeilDirector;
import dev.zenlalor.uprising.presentation.InkRig;

import java.util.Comparator;
import java.util.Locale;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class UprisingCommands {
	@SubscribeEvent
	public static void register(RegisterCommandsEvent e) {
// The count argument only accepts 1 to 4; Brigadier rejects other values before this code runs.
e.getDispatcher().register(Commands.literal("patch_tentacles")
	.requires(s -> s.hasPermission(2))
	.then(Commands.argument("count", IntegerArgumentType.integer(1, 4)).executes(c -> {
		ServerPlayer p = c.getSource().getPlayerOrException();
		// Only stage-1 bosses within 160 blocks of the player's bounding box qualify, and the
		// nearest one by squared distance wins; with bosses at 30 and 90 blocks, the one at 30 is
		// used.
		RitualBossEntity boss = p.serverLevel().getEntitiesOfClass(RitualBossEntity.class,
			p.getBoundingBox().inflate(160.0), b -> b.stage() == 1).stream()
			.min(Comparator.comparingDouble(b -> b.distanceToSqr(p))).orElse(null);
		// With no qualifying boss nothing is removed; otherwise the boss reports how many
		// tentacles it destroyed.
		int removed = boss == null ? 0 : boss.destroyTentacles(p, IntegerArgumentType.getInteger(c, "count"));
		c.getSource().sendSuccess(() -> Component.translatable("patch.command.tentacles", removed), false);
		// The removed count becomes the command result, so 0 signals that nothing happened.
		return removed;
	})));
// The bare command behaves the same as "on"; only "off" passes false.
e.getDispatcher().register(Commands.literal("patch_Youtube")
	.requires(s -> s.hasPermission(2))
	.executes(c -> { StoryDirector.recording(c.getSource().getPlayerOrException(), true); return 1; })
	.then(Commands.literal("on").executes(c -> { StoryDirector.recording(c.getSource().getPlayerOrException(), true); return 1; }))
	.then(Commands.literal("off").executes(c -> { StoryDirector.recording(c.getSource().getPlayerOrException(), false); return 1; })));
e.getDispatcher().register(Commands.literal("patch_mp")
	.requires(s -> s.hasPermission(2))
	.then(Commands.literal("status").executes(c -> {
		ServerPlayer p = c.getSource().getPlayerOrException();
		// Reports four values: online player count, the PresenceIndex count, the MultiplayerConfig
		// ACTIVE setting and the number of companions found for the caller.
		c.getSource().sendSuccess(() -> Component.translatable("patch.mp.status",
			p.server.getPlayerList().getPlayerCount(), PresenceIndex.count(p.server),
			MultiplayerConfig.ACTIVE.get(), MultiplayerDread.companions(p).size()), false);
		return 1;
	}))
	.then(Commands.literal("echo").executes(c -> MultiplayerDread.debug(c.getSource().getPlayerOrException(), 0)))
	.then(Commands.literal("knock").executes(c -> MultiplayerDread.debug(c.getSource().getPlayerOrException(), 1)))
	.then(Commands.literal("breath").executes(c -> MultiplayerDread.debug(c.getSource().getPlayerOrException(), 2))));
// No requires clause here, unlike the other commands.
e.getDispatcher().register(Commands.literal("patch_memory")
	.then(Commands.literal("forget").executes(c -> {
		ServerPlayer p = c.getSource().getPlayerOrException(); BehaviorMemory.forget(p);
		c.getSource().sendSuccess(() -> Component.translatable("patch.memory.cleared"), false); return 1;
	})));
// A scene's kind number is its index in this array.
String[] scenes = {"orbit","mine","observer","eclipse","lamps","fault","home","route","choir","arc"};
// The scene subtree is built before patch_probe registers it, one literal per scene name.
var sceneTree = Commands.literal("scene");
for (int i = 0; i < scenes.length; i++) {
	// The loop index is copied so each lambda captures its own value; "eclipse" starts kind 3.
	int kind = i;
	sceneTree.then(Commands.literal(scenes[i])
		.executes(c -> StoryDirector.start(c.getSource().getPlayerOrException(), kind) ? 1 : 0));
}
// ritual starts 32 blocks along +z from the player; presence picks a random variant from 0 to 3;
// choir and redactor are apparition forms 0 and 1, each with a random variant from 0 to 2.
e.getDispatcher().register(Commands.literal("patch_probe").requires(s -> s.hasPermission(2))
	.then(sceneTree)
	.then(Commands.literal("ritual").executes(c -> { ServerPlayer p = c.getSource().getPlayerOrException(); return RitualEvents.start(p, p.blockPosition().offset(0,0,32)) ? 1 : 0; }))
	.then(Commands.literal("presence").executes(c -> { ServerPlayer p = c.getSource().getPlayerOrException(); return VeilDirector.presence(p, p.getRandom().nextInt(4)) == null ? 0 : 1; }))
	.then(Commands.literal("choir").executes(c -> { ServerPlayer p = c.getSource().getPlayerOrException(); return VeilDirector.apparition(p, 0, p.getRandom().nextInt(3)) ? 1 : 0; }))
	.then(Commands.literal("redactor").executes(c -> { ServerPlayer p = c.getSource().getPlayerOrException(); return VeilDirector.apparition(p, 1, p.getRandom().nextInt(3)) ? 1 : 0; }))
	.then(Commands.literal("evidence").executes(c -> VeilDirector.evidence(c.getSource().getPlayerOrException()) ? 1 : 0))
	.then(Commands.literal("clear").executes(c -> { HorrorDirector.clear(c.getSource().getPlayerOrException()); return 1; }))
	.then(Commands.literal("pressure").then(Commands.argument("value", IntegerArgumentType.integer(0, 12)).executes(c -> {
		ServerPlayer p = c.getSource().getPlayerOrException();
		// Overwrites the caller's "pressure" entry in saved scene data with a value from 0 to 12.
		UprisingSavedData.get(p.server).get(p.getUUID()).scenes.putInt("pressure", IntegerArgumentType.getInteger(c, "value"));
		return 1;
	}))));
// Inspection tools for the visual layer: stage, pose and clear entities.
var art = Commands.literal("patch_art").requires(s -> s.hasPermission(2))
	.then(Commands.literal("clear").executes(c -> { HorrorDirector.clear(c.getSource().getPlayerOrException()); return 1; }))
	.then(Commands.literal("spindle").executes(c -> {
		ServerPlayer p = c.getSource().getPlayerOrException();
		// Spawns the HunterEntity type registered as Content.ERROR; a failed create returns 0
		// without spawning.
		HunterEntity h = Content.ERROR.get().create(p.serverLevel());
		if (h == null) return 0;
		// The point lies 12 blocks along the look vector, but the entity is placed at the player's
		// own Y, so looking straight up puts it at the player's x and z.
		var at = p.position().add(p.getLookAngle().scale(12.0));
		h.moveTo(at.x, p.getY(), at.z, 0.0F, 0.0F);
		// Marking it as the player's projection lets the pose command below find it; no gravity
		// keeps it at the chosen height.
		h.projection(p.getUUID()); h.setNoGravity(true);
		return p.serverLevel().addFreshEntity(h) ? 1 : 0;
	}))
	.then(Commands.literal("choir").executes(c -> exhibit(c.getSource().getPlayerOrException(), 0)))
	.then(Commands.literal("redactor").executes(c -> exhibit(c.getSource().getPlayerOrException(), 1)))
	.then(Commands.literal("pose").then(Commands.argument("pose", StringArgumentType.word()).executes(c -> {
		ServerPlayer p = c.getSource().getPlayerOrException();
		String key = StringArgumentType.getString(c, "pose");
		// Pose 0 means "auto"; a named InkRig.Activity maps to its ordinal plus one, so the first
		// constant gives 1. An unknown name returns 0.
		int pose = 0;
		if (!key.equals("auto")) try { pose = InkRig.Activity.valueOf(key.toUpperCase(Locale.ROOT)).ordinal() + 1; }
			catch (IllegalArgumentException ex) { return 0; }
		// One shared minimum runs over both entity kinds, so whichever owned entity is nearest
		// wins. The comparison is strict, so on equal distances the hunter scanned first keeps the
		// slot.
		Entity closest = null; double range = Double.MAX_VALUE;
		for (HunterEntity h : p.serverLevel().getEntitiesOfClass(HunterEntity.class, p.getBoundingBox().inflate(140),
				h -> h.belongs(p.getUUID()) && h.isProjection())) {
			if (h.distanceToSqr(p) < range) { closest = h; range = h.distanceToSqr(p); }
		}
		for (ApparitionEntity a : p.serverLevel().getEntitiesOfClass(ApparitionEntity.class, p.getBoundingBox().inflate(140),
				a -> a.belongs(p.getUUID()))) {
			if (a.distanceToSqr(p) < range) { closest = a; range = a.distanceToSqr(p); }
		}
		// If nothing owned is within the search box, closest stays null and the command returns 0.
		return closest instanceof HunterEntity h ? h.setPreviewPose(pose) ? 1 : 0
			: closest instanceof ApparitionEntity a ? a.setPreviewPose(pose) ? 1 : 0 : 0;
	})));
e.getDispatcher().register(art);
	}
	/**
	 * Form 0 (choir) is placed 40 blocks ahead and form 1 (redactor) 10 blocks ahead, at the
	 * player's Y, and bound to the player before spawning.
	 */
	private static int exhibit(ServerPlayer p, int form) {
		ApparitionEntity e = Content.APPARITION.get().create(p.serverLevel());
		if (e == null) return 0;
		var at = p.position().add(p.getLookAngle().scale(form == 0 ? 40.0 : 10.0));
		e.moveTo(at.x, p.getY(), at.z, 0.0F, 0.0F);
		e.bind(p, form, true); e.setNoGravity(true);
		return p.serverLevel().addFreshEntity(e) ? 1 : 0;
	}
}
