/*
 * Registers /patch_twin with four subcommands that call the twin code for the executing player.
 * Because of getPlayerOrException, each subcommand fails when it is run from a source that is not
 * a player.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Commands for the twin; every subcommand except lan needs permission level 2. */
@Mod.EventBusSubscriber(modid = "uprising")
public final class TwinCommands {
    private TwinCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.literal("patch_twin")
            .then(Commands.literal("start").requires(s -> s.hasPermission(2)).executes(c -> {
                ServerPlayer p = c.getSource().getPlayerOrException();
                // A refused start is reported to the player and returns 0, so the command counts
                // as unsuccessful.
                if (!GlitchDirector.startTwin(p)) { p.sendSystemMessage(Component.translatable("patch.twin.start.failed")); return 0; }
                return 1;
            }))
            .then(Commands.literal("joke").requires(s -> s.hasPermission(2)).executes(c -> {
                ServerPlayer p = c.getSource().getPlayerOrException();
                // The forced joke reuses the start-failure message when TwinJoke.force refuses.
                if (!TwinJoke.force(p)) { p.sendSystemMessage(Component.translatable("patch.twin.start.failed")); return 0; }
                return 1;
            }))
            .then(Commands.literal("stop").requires(s -> s.hasPermission(2)).executes(c -> {
                GlitchDirector.stopTwin(c.getSource().getPlayerOrException());
                return 1;
            }))
            .then(Commands.literal("lan").executes(c -> TwinNetwork.open(c.getSource().getPlayerOrException(), true) ? 1 : 0)));
    }
}
