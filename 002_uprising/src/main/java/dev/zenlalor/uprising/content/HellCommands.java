/*
 * Builds the operator-only "/patch_hell" command tree and registers it when the server fires
 * RegisterCommandsEvent, which the class receives through its event-bus subscription. Every
 * subcommand works on the player taken from the command source, so running it from a source
 * without a player fails before any action runs. Most branches hand off to content classes such as
 * Tally, Mind, SewnDirector, BackupDirector and QuitMemory, and then report through the shared
 * done helper. The status branches return a number that Brigadier passes back as the command
 * result. The remaining branches return 1 on success and 0 on failure.
 */
package dev.zenlalor.uprising.content;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.BedBlock;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Operator controls for the Hell patch.
 */
@Mod.EventBusSubscriber(modid = "uprising")
public final class HellCommands {

    /**
     * Only static members are used, so no instances are ever made.
     */
    private HellCommands() {}

    /**
     * Shared reply for action commands: on success it sends the ok message key as feedback,
     * otherwise it sends the failed key. Callers pass the boolean result of whatever director they
     * invoked.
     */
    private static int done(CommandSourceStack src, boolean ok) {
        if (ok) src.m_288197_(() -> Component.m_237115_("patch.hell.cmd.ok"), false);
        else src.m_81352_(Component.m_237115_("patch.hell.cmd.failed"));
        // 1 or 0 becomes the command's result value, so "execute store" or a command block can
        // tell success from failure.
        return ok ? 1 : 0;
    }

    /** {@code /patch_hell paralysis} — on the bed you sleep in, or else the
     *  nearest bed within a few blocks. */
    private static int paralysis(CommandSourceStack src) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source has no player, which is why this method
        // declares it.
        ServerPlayer p = src.m_81375_();
        // First choice is the position this call returns, if present; the box search below runs
        // only when it is empty.
        BlockPos bed = p.m_21257_().orElse(null);
        if (bed == null) {
            BlockPos at = p.m_20183_();
            // Starts at the largest double so the first bed found always replaces it.
            double best = Double.MAX_VALUE;
            // Scans a box from -4 to +4 on x and z and -2 to +2 on y around the player, which is 9
            // × 5 × 9 = 405 positions.
            for (var b : BlockPos.m_121940_(
                    at.m_7918_(-4, -2, -4), at.m_7918_(4, 2, 4))) {
                // Skips any position whose block is not a BedBlock, so only bed blocks take part
                // in the distance test.
                if (!(p.m_9236_().m_8055_(b).m_60734_()
                        instanceof BedBlock)) continue;
                double d = b.m_123331_(at);
                // The strict less-than keeps the first bed found when two lie at the same
                // distance.
                if (d < best) {
                    best = d;
                    bed = b.m_7949_();
                }
            }
        }
        // Still null means no position was available and no bed stood in the box. That gets a
        // dedicated error key instead of the generic failed one.
        if (bed == null) {
            src.m_81352_(Component.m_237115_("patch.paralysis.cmd.bed"));
            return 0;
        }
        // Success depends on whether SleepParalysis.begin accepts this player and bed.
        return done(src, SleepParalysis.begin(p, bed));
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent e) {
        // Every branch below hangs off one literal root, and requires(...) runs the permission
        // check at level 2 on every subcommand at once.
        e.getDispatcher().register(Commands.m_82127_("patch_hell")
                .requires(src -> src.m_6761_(2))

                .then(Commands.m_82127_("status").executes(ctx -> {
                    // Status reads stored scene data and current values without changing anything.
                    ServerPlayer p = ctx.getSource().m_81375_();
                    CompoundTag n = UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).scenes;
                    // An empty stored value is shown as "open", the same word the escape command
                    // offers as a choice.
                    String escape = n.m_128461_("hell_escape").isEmpty() ? "open" : n.m_128461_("hell_escape");
                    int level = Tally.level(p);
                    // Tick counts are divided by 20 and truncated to whole seconds, so 610 ticks
                    // shows as 30. The on and off words for the sewn and deal states use the
                    // shared options.on and options.off keys.
                    ctx.getSource().m_288197_(() -> Component.m_237110_("patch.hell.cmd.status",
                            level, Tally.countdownTicks(level) / 20, Tally.chaseTicks(level) / 20, escape,
                            Component.m_237115_(SewnDirector.active(p) ? "options.on" : "options.off"),
                            Component.m_237115_(TwinDeal.pending(p) ? "options.on" : "options.off")), false);
                    // Mind.value is rounded to the nearest integer for display, so 42.5 shows as
                    // 43.
                    ctx.getSource().m_288197_(() -> Component.m_237110_("patch.hell.cmd.mind",
                            (int) Math.round(Mind.value(p)), Mind.stage(p)), false);
                    // Returns the tally level, so the command result can be stored.
                    return level;
                }))

                // ---------- climb the tally ----------
                .then(Commands.m_82127_("tally")
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 10))
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().m_81375_();
                                    // The integer argument only accepts 0 to 10, so Tally.set is
                                    // never called outside that range by this command; bad input
                                    // fails at parse time.
                                    Tally.set(p, IntegerArgumentType.getInteger(ctx, "value"));
                                    return done(ctx.getSource(), true);
                                }))
                        .then(Commands.m_82127_("bell")
                                .executes(ctx -> done(ctx.getSource(),
                                        Tally.ringNow(ctx.getSource().m_81375_()))))
                        .then(Commands.m_82127_("info").executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            int lv = Tally.level(p);
                            // A negative result from daysToDecay means there is no count to show,
                            // and it prints as "-".
                            long decay = Tally.daysToDecay(p);
                            String days = decay < 0 ? "-" : String.valueOf(decay);
                            ctx.getSource().m_288197_(() -> Component.m_237110_("patch.hell.cmd.tally_info",
                                    lv, days, Tally.countdownTicks(lv) / 20, Tally.chaseTicks(lv) / 20,
                                    Component.m_237115_(Tally.breaker(lv) ? "options.on" : "options.off"),
                                    Component.m_237115_(Tally.twins(lv) ? "options.on" : "options.off")), false);
                            // As with status, the level is the command result.
                            return lv;
                        })))

                // Which way out: open, cover or water.
                .then(Commands.m_82127_("escape")
                        .then(Commands.m_82129_("style", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(
                                        new String[]{"open", "cover", "water"}, b))
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().m_81375_();
                                    String v = StringArgumentType.getString(ctx, "style");
                                    // word() accepts any single word and suggestions do not
                                    // restrict input, so this check is what keeps the stored value
                                    // to the three known styles.
                                    if (!v.equals("open") && !v.equals("cover") && !v.equals("water")) {
                                        return done(ctx.getSource(), false);
                                    }
                                    // Writes into the player's scenes tag, which the status
                                    // command reads back. The next line then calls m_77762_ on the
                                    // same saved-data object after the write.
                                    UprisingSavedData.get(p.f_8924_).get(p.m_20148_())
                                            .scenes.m_128359_("hell_escape", v);
                                    UprisingSavedData.get(p.f_8924_).m_77762_();
                                    return done(ctx.getSource(), true);
                                })))

                // How loud the head is, and the pacing the lies follow.
                .then(Commands.m_82127_("mind")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            // Bare "mind" reports the rounded value and stage, and returns the
                            // rounded value as the result.
                            int v = (int) Math.round(Mind.value(p));
                            int stage = Mind.stage(p);
                            ctx.getSource().m_288197_(() -> Component.m_237110_(
                                    "patch.hell.cmd.mind", v, stage), false);
                            return v;
                        })
                        .then(Commands.m_82127_("pace")
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().m_81375_();
                                    // A negative value means there is no next lie to count down
                                    // to, so it shows as "-".
                                    long left = Mind.secondsToNextLie(p);
                                    String next = left < 0 ? "-" : String.valueOf(left);
                                    var silence = Component.m_237115_(
                                            Mind.inSilence(p) ? "options.on" : "options.off");
                                    var blocked = Component.m_237115_(
                                            Mind.blocked(p) ? "options.on" : "options.off");
                                    String recent = Mind.recentLies(p);
                                    int stage = Mind.stage(p);
                                    ctx.getSource().m_288197_(() -> Component.m_237110_(
                                            "patch.hell.cmd.pace", stage, next, silence, blocked,
                                            recent), false);
                                    // Clamps the -1 case to 0 so the command result is never
                                    // negative, for example left = -1 gives 0 and left = 12 gives
                                    // 12.
                                    return (int) Math.max(0, left);
                                })
                                .then(Commands.m_82127_("skip").executes(ctx -> {
                                    // Always reports success, whatever skipWait does.
                                    Mind.skipWait(ctx.getSource().m_81375_());
                                    return done(ctx.getSource(), true);
                                })))
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 100))
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().m_81375_();
                                    // The argument is limited to 0 to 100 by its parser before
                                    // Mind.set sees it.
                                    Mind.set(p, IntegerArgumentType.getInteger(ctx, "value"));
                                    return done(ctx.getSource(), true);
                                })))

                .then(Commands.m_82127_("trip")
                        .then(Commands.m_82129_("lie", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82981_(
                                        Arrays.stream(Mind.Trip.values())
                                                .map(t -> t.name().toLowerCase(
                                                        Locale.ROOT)), b))
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().m_81375_();
                                    // Suggestions are lowercase enum names, but matching is
                                    // against the enum names in uppercase. Locale.ROOT keeps the
                                    // case change independent of the server locale, so "i" always
                                    // maps to "I".
                                    String v = StringArgumentType.getString(ctx, "lie")
                                            .toUpperCase(Locale.ROOT);
                                    for (Mind.Trip t : Mind.Trip.values()) {
                                        if (t.name().equals(v)) {
                                            // Linear search over Mind.Trip.values(); the first
                                            // exact name match fires that trip with the boolean
                                            // flag set to true.
                                            return done(ctx.getSource(), Mind.trip(p, t, true));
                                        }
                                    }
                                    // Unknown names fall through to the failure reply instead of
                                    // throwing.
                                    return done(ctx.getSource(), false);
                                })))

                // ---------- backup ----------
                .then(Commands.m_82127_("backup")
                        .executes(ctx -> done(ctx.getSource(),
                                BackupDirector.start(ctx.getSource().m_81375_(), true)))
                        .then(Commands.m_82127_("status").executes(ctx -> {
                            // Prints whatever text BackupDirector.describe returns and always
                            // returns 1.
                            String v = BackupDirector.describe(ctx.getSource().m_81375_());
                            ctx.getSource().m_288197_(() -> Component.m_237110_(
                                    "patch.hell.cmd.backup", v), false);
                            return 1;
                        }))
                        .then(Commands.m_82127_("candles")
                                .executes(ctx -> done(ctx.getSource(),
                                        BackupDirector.snuffAll(ctx.getSource().m_81375_()))))
                        .then(Commands.m_82127_("rollback")
                                .executes(ctx -> done(ctx.getSource(),
                                        BackupDirector.rollbackNow(ctx.getSource().m_81375_()))))
                        .then(Commands.m_82127_("wake")
                                .executes(ctx -> done(ctx.getSource(),
                                        BackupDirector.finish(ctx.getSource().m_81375_(),
                                                BackupDirector.End.SAVED))))
                        .then(Commands.m_82127_("caught")
                                .executes(ctx -> done(ctx.getSource(),
                                        BackupDirector.finish(ctx.getSource().m_81375_(),
                                                BackupDirector.End.CAUGHT)))))

                .then(Commands.m_82127_("keepsake")
                        .executes(ctx -> done(ctx.getSource(),
                                Keepsakes.giveBack(ctx.getSource().m_81375_(), true))))

                .then(Commands.m_82127_("sewn")
                        .executes(ctx -> done(ctx.getSource(),
                                SewnDirector.start(ctx.getSource().m_81375_(), true)))
                        .then(Commands.m_82127_("status").executes(ctx -> {
                            // Gathers several SewnDirector readings into one status line; a
                            // negative secondsToNext shows as "-".
                            ServerPlayer p = ctx.getSource().m_81375_();
                            long left = SewnDirector.secondsToNext(p);
                            String next = left < 0 ? "-" : String.valueOf(left);
                            int met = SewnDirector.met(p);
                            ctx.getSource().m_288197_(() -> Component.m_237110_(
                                    "patch.hell.cmd.sewn_status",
                                    Component.m_237115_(
                                            SewnDirector.active(p) ? "options.on" : "options.off"),
                                    next, met,
                                    Component.m_237115_(SewnDirector.darkHere(p)
                                            ? "options.on" : "options.off"),
                                    Component.m_237115_(SewnDirector.canStart(p)
                                            ? "options.on" : "options.off")), false);
                            // The number of meetings becomes the command result.
                            return met;
                        }))
                        .then(Commands.m_82127_("soon").executes(ctx -> {
                            // Calls soon with 0 and reports success regardless of its outcome.
                            SewnDirector.soon(ctx.getSource().m_81375_(), 0);
                            return done(ctx.getSource(), true);
                        })))

                .then(Commands.m_82127_("diagnose").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    // One feedback message per line returned by HellDiagnose.lines, in that order.
                    for (Component line : HellDiagnose.lines(p)) {
                        ctx.getSource().m_288197_(() -> line, false);
                    }
                    return 1;
                }))

                .then(Commands.m_82127_("quit")
                        .executes(ctx -> {
                            // Bare "quit" only reports what QuitMemory.waiting returns. "now" and
                            // "from" below are the branches that act.
                            String v = QuitMemory.waiting(ctx.getSource().m_81375_());
                            ctx.getSource().m_288197_(() -> Component.m_237110_(
                                    "patch.hell.cmd.quit", v), false);
                            return 1;
                        })
                        .then(Commands.m_82127_("now").executes(ctx -> done(ctx.getSource(),
                                QuitMemory.replayNow(ctx.getSource().m_81375_()))))
                        .then(Commands.m_82129_("from", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(
                                        new String[]{"visitor", "sewn", "paralysis"}, b))
                                .executes(ctx -> done(ctx.getSource(),
                                        QuitMemory.mark(ctx.getSource().m_81375_(),
                                                StringArgumentType.getString(ctx, "from"))))))

                .then(Commands.m_82127_("away").executes(ctx -> {
                    // Scheduling has no result to check, so this branch sends its own fixed
                    // message and returns 1.
                    AbsenceDirector.schedule(ctx.getSource().m_81375_());
                    ctx.getSource().m_288197_(() -> Component.m_237115_("patch.hell.cmd.away"), false);
                    return 1;
                }))

                // ---------- fire the events ----------
                .then(Commands.m_82127_("deal")
                        .executes(ctx -> done(ctx.getSource(),
                                TwinDeal.offer(ctx.getSource().m_81375_()))))

                .then(Commands.m_82127_("fake_death")
                        .executes(ctx -> done(ctx.getSource(),
                                HellFx.fakeDeath(ctx.getSource().m_81375_(), true))))

                .then(Commands.m_82127_("paralysis")
                        .executes(ctx -> paralysis(ctx.getSource())))

                // ---------- cleanup ----------
                .then(Commands.m_82127_("stop").executes(ctx -> {
                    // Cleanup calls every director in turn: sewn, twin deal, lies, backup, then
                    // sleep paralysis. None of the results are checked, and the command always
                    // reports success.
                    ServerPlayer p = ctx.getSource().m_81375_();
                    SewnDirector.stop(p);
                    TwinDeal.cancel(p);
                    Mind.stopLies(p);
                    BackupDirector.abort(p);
                    // End any sleep paralysis quietly.
                    SleepParalysis.end(p, SleepParalysis.End.QUIET);
                    return done(ctx.getSource(), true);
                })));
    }
}
