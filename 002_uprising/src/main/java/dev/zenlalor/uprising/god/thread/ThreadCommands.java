/*
 * Exposes the optional replay trials to players through a `patch_god` command tree and through
 * right-clicking the trophy item. Both the trophy and `patch_god trials` end in `open`, which
 * sends the player a codex packet listing the playable trials with that player's stored records.
 * `patch_god trial <id>` goes through `start`, which checks config, unlock state and the trial
 * before handing off to `GodEvents.start`. The `attack` and `status` subcommands need permission
 * level 2 and act on the god entity that `find` locates for the calling player.
 */
package dev.zenlalor.uprising.god.thread;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.zenlalor.uprising.god.GodArena;
import dev.zenlalor.uprising.god.GodContent;
import dev.zenlalor.uprising.god.GodEvents;
import dev.zenlalor.uprising.god.WorldGodEntity;
import dev.zenlalor.uprising.network.ThreadCodexPacket;
import dev.zenlalor.uprising.network.ThreadNetwork;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Player command and trophy entry point for optional trials. */
@Mod.EventBusSubscriber(modid = "uprising")
public final class ThreadCommands {

    private ThreadCommands() {
    }

    /**
     * A player counts as unlocked if their own `m_7500_()` check passes or if the "godDefeated"
     * flag is set in their `GodArena` state; both the codex packet and `start` rely on this.
     */
    public static boolean unlocked(ServerPlayer p) {
        return p.m_7500_() || GodArena.state(p).m_128471_("godDefeated");
    }

    /**
     * Sent even when the player is locked or trials are disabled, because the packet carries both
     * flags for the client to act on.
     */
    public static void open(ServerPlayer p) {
        CompoundTag records = ThreadPlayers.records(p);
        // Keeps the order of `ThreadTrials.all()` and drops unplayable trials before the cap, so
        // at most 96 playable entries are sent.
        List<ThreadCodexPacket.Entry> catalogue = ThreadTrials.all().stream().filter(ThreadTrials::playable).limit(96)
                .map(t -> {
                    CompoundTag record = records.m_128469_(t.id());
                    // `Math.max(0, ...)` clamps negative stored counts to 0, so a stored -5 for
                    // wins shows as 0.
                    return new ThreadCodexPacket.Entry(t.id(), t.chapter(), t.difficulty(), t.lesson(),
                            t.targetSeconds(), Math.max(0, record.m_128451_("bestTicks")),
                            Math.max(0, record.m_128451_("wins")), record.m_128461_("grade"));
                }).toList();
        ThreadNetwork.send(p, new ThreadCodexPacket(unlocked(p), ThreadConfig.trials(), catalogue));
    }

    /**
     * Checks run in a fixed order, so the first failing one decides the message: with trials
     * disabled and the player locked, only "thread.trial.disabled" is sent.
     */
    public static int start(ServerPlayer p, String id) {
        if (!ThreadConfig.trials())
            return fail(p, "thread.trial.disabled");
        if (!unlocked(p))
            return fail(p, "thread.trial.locked");
        ThreadTrials.Trial t = ThreadTrials.get(id);
        if (!ThreadTrials.playable(t))
            return fail(p, "thread.trial.missing");
        // A false result from `GodEvents.start` is always reported as a busy ritual.
        if (!GodEvents.start(p, false, true, t))
            return fail(p, "god.ritual.busy");
        return 1;
    }

    /**
     * Returns 0 so the command reports no success after the translated message is shown.
     */
    private static int fail(ServerPlayer p, String key) {
        p.m_213846_(Component.m_237115_(key));
        return 0;
    }

    /**
     * Returns the first non-omen `WorldGodEntity` in the player's level that lists the player's
     * UUID as a participant, or null if there is none.
     */
    private static WorldGodEntity find(ServerPlayer p) {
        for (Entity e : p.m_284548_().m_8583_())
            if (e instanceof WorldGodEntity g && !g.omen && g.participant(p.m_20148_()))
                return g;
        return null;
    }

    @SubscribeEvent
    public static void trophy(PlayerInteractEvent.RightClickItem e) {
        if (!e.getItemStack().m_150930_(GodContent.TROPHY.get()))
            return;
        // Cancels on both sides with SUCCESS so the trophy's normal use never runs, but only a
        // `ServerPlayer` gets the codex.
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);
        if (e.getEntity() instanceof ServerPlayer p)
            open(p);
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.m_82127_("patch_god")
                .then(Commands.m_82127_("trials").executes(c -> {
                    open(c.getSource().m_81375_());
                    return 1;
                }))
                .then(Commands.m_82127_("trial")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider
                                        .m_82981_(
                                                ThreadTrials.all().stream()
                                                        .map(ThreadTrials.Trial::id),
                                                b))
                                .executes(c -> start(c.getSource().m_81375_(),
                                        StringArgumentType.getString(c, "id")))))
                .then(Commands.m_82127_("attack").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider
                                        .m_82981_(
                                                ThreadPatterns.all().stream()
                                                        .map(ThreadPattern::id),
                                                b))
                                .executes(c -> {
                                    ServerPlayer p = c.getSource().m_81375_();
                                    WorldGodEntity g = find(p);
                                    // Reports 0 when no god is found or `force` refuses the
                                    // pattern id.
                                    return g != null
                                            && g.thread().force(StringArgumentType.getString(c, "id"), p) ? 1 : 0;
                                })))
                .then(Commands.m_82127_("status").requires(s -> s.m_6761_(2)).executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    WorldGodEntity g = find(p);
                    // Prints the pattern and trial counts, then either "inactive" or the found
                    // god's phase, attack, attack tick and trial.
                    c.getSource().m_288197_(() -> Component.m_237113_("Threadholder: " + ThreadPatterns.size()
                            + " attacks, " + ThreadTrials.size() + " trials"
                            + (g == null ? " | inactive"
                                    : " | phase=" + g.phase() + " | attack=" + g.thread().attackId() + " | tick="
                                            + g.thread().attackTick() + " | trial=" + g.thread().trialId())),
                            false);
                    return 1;
                })));
    }
}
