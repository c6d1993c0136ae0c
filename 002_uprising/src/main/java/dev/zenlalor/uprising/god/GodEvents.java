/*
 * Starts and polices the god trial. The altar right-click and the operator start command both lead
 * to start, which gathers up to eight nearby players, builds the arena, spawns and binds the boss,
 * records its UUID in GodTrialData and teleports the cohort in. The server tick handler pumps
 * queued boss voices each tick. Every 40 ticks it also clears a recorded trial whose boss can no
 * longer be found, hands out pending trophies, and sends players back or out of arenas according
 * to their godActive flag. The patch_god commands let a participant leave and let operators start,
 * stop or force a phase.
 */
package dev.zenlalor.uprising.god;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import dev.zenlalor.uprising.content.HorrorDirector;
import dev.zenlalor.uprising.content.ThreadGate;
import dev.zenlalor.uprising.god.thread.ThreadPlayers;
import dev.zenlalor.uprising.god.thread.ThreadTrials;

import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The ritual, the per-tick duties, and the operator console. */
@Mod.EventBusSubscriber(modid = "uprising")
public final class GodEvents {
    public static boolean start(ServerPlayer challenger, boolean operator) {
        return start(challenger, operator, false);
    }

    public static boolean start(ServerPlayer challenger, boolean operator, boolean skipFortress) {
        return start(challenger, operator, skipFortress, null);
    }

    public static boolean start(ServerPlayer challenger, boolean operator, boolean skipFortress,
                                ThreadTrials.Trial forcedTrial) {
        // Challengers already inside an arena dimension, or failing the m_6084_ or m_5833_ checks,
        // are refused before anything is touched.
        if (GodArena.isArena(challenger.m_9236_().m_46472_()) || !challenger.m_6084_() || challenger.m_5833_()) {
            return false;
        }

        MinecraftServer server = challenger.f_8924_;
        ServerLevel arena = server.m_129880_(GodArena.KEY);
        if (arena == null) {
            return false;
        }
        GodTrialData data = GodTrialData.get(server);
        // Only one trial may run at a time; data.active holds the live boss's UUID until it is
        // cleared.
        if (data.active != null) {
            return false;
        }

        // A leftover boss entity in the arena blocks a new start even when data.active is empty.
        for (Entity entity : arena.m_8583_()) {
            if (entity instanceof WorldGodEntity) {
                return false;
            }
        }

        // The cohort is every qualifying player in the challenger's level within 48 blocks (the
        // value is compared with 48 squared), nearest first, capped at eight; the challenger
        // passed the same checks above and sits at distance zero.
        List<ServerPlayer> cohort = challenger.m_284548_().m_6907_().stream()
                .filter(player -> player.m_6084_() && !player.m_5833_()
                        && player.m_20280_(challenger) < 48D * 48D)
                .sorted(Comparator.comparingDouble(player -> player.m_20280_(challenger)))
                .limit(8)
                .toList();

        // From here on, each failure path reverses this with force(arena, false) before returning
        // false.
        GodArena.force(arena, true);
        GodArena.build(arena);
        WorldGodEntity boss = GodContent.GOD.get().m_20615_(arena);
        if (boss == null) {
            GodArena.force(arena, false);
            return false;
        }

        boss.m_6034_(0, 65, -30);
        // Binding and any forced trial are applied before the entity is added, so the boss enters
        // the level with its participants and trial already set.
        boss.bind(cohort);
        if (forcedTrial != null) {
            boss.thread().selectTrial(forcedTrial);
        }
        if (!arena.m_7967_(boss)) {
            GodArena.force(arena, false);
            return false;
        }

        // The UUID is recorded only after the add succeeds, so a failed spawn never leaves a stale
        // active trial.
        data.active = boss.m_20148_();
        data.m_77762_();
        // skipFortress moves the new boss straight to phase 1.
        if (skipFortress) {
            boss.changePhase(1);
        }
        int slot = 0;
        for (ServerPlayer player : cohort) {
            // remember runs before the teleport, while the player is still at their origin.
            GodArena.remember(player);
            HorrorDirector.clearPersonal(player);
            player.m_8127_();
            // Players land in a row of five at z 34: slots 0 to 4 give x = -4, -2, 0, 2, 4, and
            // slot 5 wraps back to -4 because % binds before * 2.0; motion and f_19789_ are then
            // zeroed.
            player.m_8999_(arena, -4 + slot++ % 5 * 2.0D, 65.0D, 34.0D, 180.0F, -16.0F);
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0F;
        }
        return true;
    }

    @SubscribeEvent
    public static void ritual(PlayerInteractEvent.RightClickBlock event) {
        // Only a MONOLITH used on an ALTAR block is handled; the event is cancelled with SUCCESS
        // on both sides before any server-only check, so the block's own use never runs.
        if (!event.getItemStack().m_150930_(GodContent.MONOLITH.get())
                || !event.getLevel().m_8055_(event.getPos()).m_60713_(GodContent.ALTAR.get())) {
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        GodTrialData data = GodTrialData.get(player.f_8924_);
        // The altar must be the recorded site in the Level.f_46428_ dimension; a null site always
        // counts as wrong.
        if (player.m_9236_().m_46472_() != Level.f_46428_ || data.site == null
                || !data.site.equals(event.getPos())) {
            player.m_213846_(Component.m_237115_("god.ritual.wrong"));
            return;
        }
        // Players passing m_7500_ skip the ThreadGate requirement and also keep their monolith
        // below.
        if (!player.m_7500_() && !ThreadGate.done(player)) {
            player.m_213846_(Component.m_237115_("god.ritual.threads"));
            return;
        }

        // Every refusal from start, whatever its cause, is reported as busy.
        if (start(player, false)) {
            if (!player.m_7500_()) {
                event.getItemStack().m_41774_(1);
            }
        } else {
            player.m_213846_(Component.m_237115_("god.ritual.busy"));
        }
    }

    /**
     * Hands out the trophy once per pending flag: the flag is cleared first, and when m_36356_
     * cannot take the stack it goes to m_36176_ instead.
     */
    public static void reward(ServerPlayer player) {
        CompoundTag tag = GodArena.state(player);
        if (!tag.m_128471_("godReward")) {
            return;
        }

        tag.m_128379_("godReward", false);
        ItemStack stack = new ItemStack(GodContent.TROPHY.get());
        if (!player.m_36356_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = event.getServer();
        GodTrialData data = GodTrialData.get(server);
        // This level is pumped here and skipped in the loop, so its queue is not pumped twice in
        // one tick; it is also not searched for the boss.
        GodSound.pump(server.m_129783_());
        WorldGodEntity boss = null;
        for (ResourceKey<Level> key : GodArena.REALMS) {
            ServerLevel realm = server.m_129880_(key);
            if (realm == null || realm == server.m_129783_()) {
                continue;
            }
            GodSound.pump(realm);
            // Looks up the recorded boss by UUID in each realm and keeps the first match.
            if (boss == null && data.active != null && realm.m_8791_(data.active) instanceof WorldGodEntity b) {
                boss = b;
            }
        }

        // Everything below runs on ticks divisible by 40, e.g. 40, 80, 120.
        if (server.m_129921_() % 40 != 0) {
            return;
        }

        GodArena.homeNote(server.m_129783_());
        GodArena.homeNeedle(server.m_129783_());

        // An active trial whose boss is found in no realm is cleared.
        if (data.active != null && boss == null && server.m_129921_() > 200) {
            // Clearing waits until past tick 200, so during the first 200 ticks a missing boss
            // does not end the trial.
            data.active = null;
            data.m_77762_();
            GodArena.release(server.m_129783_());
        }

        // A godActive player who is alive but outside an arena, or inside one while no trial is
        // recorded, is handed to GodArena.returnPlayer.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            reward(player);
            CompoundTag tag = GodArena.state(player);
            if (tag.m_128471_("godActive") && player.m_6084_()
                    && (!GodArena.isArena(player.m_9236_().m_46472_()) || data.active == null)) {
                GodArena.returnPlayer(player);
            } else if (GodArena.isArena(player.m_9236_().m_46472_()) && !tag.m_128471_("godActive")
                    && !player.m_5833_()) {
                // Anyone in an arena outside a trial is sent to the world spawn.
                BlockPos spawn = server.m_129783_().m_220360_();
                // Lands on the centre of the spawn block, one block above it.
                player.m_8999_(server.m_129783_(), spawn.m_123341_() + 0.5D, spawn.m_123342_() + 1D,
                        spawn.m_123343_() + 0.5D, 0F, 0F);
            }
        }
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // leave is open to every player; start, stop and phase require permission level 2.
        event.getDispatcher().register(Commands.m_82127_("patch_god")
                .then(Commands.m_82127_("leave")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().m_81375_();
                            // Returns 0 and does nothing for a player without the godActive flag.
                            if (!GodArena.state(player).m_128471_("godActive")) {
                                return 0;
                            }
                            if (GodArena.isArena(player.m_9236_().m_46472_())) {
                                for (Entity entity : player.m_284548_().m_8583_()) {
                                    // Only the first boss listing this player as a participant is
                                    // told, and ThreadPlayers.complete records the run with false,
                                    // the boss's elapsed time and its trial id.
                                    if (entity instanceof WorldGodEntity boss && boss.participant(player.m_20148_())) {
                                        boss.leave(player);
                                        ThreadPlayers.complete(player, boss.thread().elapsed(), false,
                                                boss.thread().trialId());
                                        break;
                                    }
                                }
                            }
                            // The return happens even when the player is outside the arena, as
                            // long as godActive is set.
                            GodArena.returnPlayer(player);
                            return 1;
                        }))
                .then(Commands.m_82127_("start").requires(source -> source.m_6761_(2))
                        .executes(context -> start(context.getSource().m_81375_(), true) ? 1 : 0))
                .then(Commands.m_82127_("stop").requires(source -> source.m_6761_(2))
                        .executes(context -> {
                            // Ends only the first boss found across all realms with finish(false)
                            // and returns 1; returns 0 when none exists.
                            for (ResourceKey<Level> key : GodArena.REALMS) {
                                ServerLevel realm = context.getSource().m_81377_().m_129880_(key);
                                if (realm == null) {
                                    continue;
                                }
                                for (Entity entity : realm.m_8583_()) {
                                    if (entity instanceof WorldGodEntity boss) {
                                        boss.finish(false);
                                        return 1;
                                    }
                                }
                            }
                            return 0;
                        }))
                .then(Commands.m_82127_("phase").requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("number", IntegerArgumentType.integer(1, 4))
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().m_81375_();
                                    // Forces the given phase, 1 to 4, on the first boss in the
                                    // operator's own level; returns 0 when none is there.
                                    for (Entity entity : player.m_284548_().m_8583_()) {
                                        if (entity instanceof WorldGodEntity boss) {
                                            boss.changePhase(IntegerArgumentType.getInteger(context, "number"));
                                            return 1;
                                        }
                                    }
                                    return 0;
                                }))));
    }
}
