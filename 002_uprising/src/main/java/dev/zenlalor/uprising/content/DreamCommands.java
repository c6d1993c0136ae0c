/*
 * Registers the operator-only /patch_dream command (permission level 2) with five subcommands.
 * Three of them force a dream of a given kind through DreamDirector.forceStart. One finds a bed
 * and starts SleepParalysis at it, and one wakes the player through DreamDirector.forceWake. Each
 * executor needs a player source, since getPlayerOrException throws for others. It returns 1 on
 * success and 0 after sending a translated failure message.
 */
package dev.zenlalor.uprising.content;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.BedBlock;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Operator test commands for the dream layer.
 *   /patch_dream liminal    — force a liminal dream
 *   /patch_dream flesh      — force a flesh world dream
 *   /patch_dream visitors   — force a flesh world dream with visitors
 *   /patch_dream paralysis  — start sleep paralysis at the bed you sleep in
 *                             or the nearest bed around you
 *   /patch_dream wake       — wake from the dream
 */
@Mod.EventBusSubscriber(modid = "uprising")
public final class DreamCommands {

    private DreamCommands() {}

    /**
     * Shared by the liminal, flesh and visitors subcommands. The result is 1 only when forceStart
     * accepts the start; a refusal is reported as busy. The success message is built lazily
     * through a supplier, and false keeps it from being broadcast to other operators.
     */
    private static int start(CommandSourceStack source, DreamPlan.Kind kind)
            throws CommandSyntaxException {
        ServerPlayer p = source.getPlayerOrException();
        boolean ok = DreamDirector.forceStart(p, kind);
        if (ok) {
            source.sendSuccess(() -> Component.translatable("patch.dream.test.start"), false);
        } else {
            source.sendFailure(Component.translatable("patch.dream.test.busy"));
        }
        return ok ? 1 : 0;
    }

    private static int paralysis(CommandSourceStack source)
            throws CommandSyntaxException {
        ServerPlayer p = source.getPlayerOrException();
        // Refused up front when the player is already claimed or their current level is a dream
        // level, so paralysis never stacks on a running dream.
        if (DreamDirector.claimed(p)
                || DreamDirector.inDream(p.level())) {
            source.sendFailure(Component.translatable("patch.dream.test.busy"));
            return 0;
        }
        // bed context: the one you sleep in, else the nearest bed within
        // 4 blocks horizontally and 2 vertically
        BlockPos bed = p.getSleepingPos().orElse(null);
        // The search runs only when the player is not sleeping in a bed.
        if (bed == null) {
            BlockPos at = p.blockPosition();
            // Starting at the largest double means the first bed found always becomes the initial
            // best.
            double best = Double.MAX_VALUE;
            // The bounds are inclusive, so 9 × 5 × 9 = 405 positions are checked. The iterator
            // reuses one mutable position, which is why a match is copied with immutable() before
            // it is kept.
            for (BlockPos b : BlockPos.betweenClosed(
                    at.offset(-4, -2, -4), at.offset(4, 2, 4))) {
                if (p.level().getBlockState(b).getBlock()
                        instanceof BedBlock) {
                    // Squared distance from the player's block position. The strict comparison
                    // keeps the first of equally near beds; beds at squared distances 5 and 2 end
                    // with the one at 2.
                    double d = b.distSqr(at);
                    if (d < best) { best = d; bed = b.immutable(); }
                }
            }
        }
        if (bed == null) {
            source.sendFailure(Component.translatable("patch.paralysis.cmd.bed"));
            return 0;
        }
        // SleepParalysis can still refuse here, and that refusal is also reported as busy.
        if (!SleepParalysis.begin(p, bed)) {
            source.sendFailure(Component.translatable("patch.dream.test.busy"));
            return 0;
        }
        return 1;
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.literal("patch_dream")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("liminal")
                    .executes(c -> start(c.getSource(), DreamPlan.Kind.LIMINAL)))
                .then(Commands.literal("flesh")
                    .executes(c -> start(c.getSource(), DreamPlan.Kind.FLESH_WORLD)))
                .then(Commands.literal("visitors")
                    .executes(c -> start(c.getSource(), DreamPlan.Kind.FLESH_VISITORS)))
                .then(Commands.literal("paralysis")
                    .executes(c -> paralysis(c.getSource())))
                .then(Commands.literal("wake")
                    .executes(c -> {
                        // Fails with the not-asleep message whenever forceWake reports nothing to
                        // wake.
                        ServerPlayer p = c.getSource().getPlayerOrException();
                        if (!DreamDirector.forceWake(p)) {
                            c.getSource().sendFailure(Component.translatable("patch.dream.test.not_asleep"));
                            return 0;
                        }
                        return 1;
                    })
                )
        );
    }
}
