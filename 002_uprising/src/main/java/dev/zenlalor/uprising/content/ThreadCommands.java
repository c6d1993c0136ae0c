/*
 * Registers `/patch_thread` and its subcommands, each of which runs as the calling player and
 * reads or changes that player's thread state through `ThreadGate`. Each subcommand returns 1 when
 * it does its work and 0 when the site is unknown. Every command that changes state (`cut`, `cut
 * all` and `reset`) ends by reporting the new cut count out of three.
 */
package dev.zenlalor.uprising.content;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The {@code /patch_thread} command for the three thread sites: status and site lookup for anyone, and teleport, cut
 * and reset for operators.
 */
@Mod.EventBusSubscriber(modid = "uprising")
public final class ThreadCommands {
    private ThreadCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Each handler uses `m_81375_`, so the commands need a player as their source.
        event.getDispatcher().register(Commands.m_82127_("patch_thread")
                .then(Commands.m_82127_("status").executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    player.m_213846_(Component.m_237110_("patch.thread.status.head",
                            ThreadGate.cutCount(player), 3));
                    // There are always exactly three sites, and this loop and the argument bounds
                    // 0 to 2 both follow that count.
                    for (int index = 0; index < 3; index++) {
                        BlockPos site = ThreadGate.siteOf(player, index);
                        // An unknown site gets a placeholder line. Otherwise the rounded
                        // horizontal distance to the block centre is shown. Example: site x 10, z
                        // 0 and player at 0.5, 0.5 give a distance of about 10.01, shown as 10.
                        Component where = site == null ? Component.m_237115_("patch.thread.status.unknown")
                                : Component.m_237110_("patch.seal.status.where",
                                (int) Math.round(Math.hypot(site.m_123341_() + 0.5 - player.m_20185_(),
                                        site.m_123343_() + 0.5 - player.m_20189_())),
                                SealGate.direction(player, site));
                        player.m_213846_(Component.m_237110_("patch.thread.status.kind",
                                Component.m_237115_(ThreadGate.knot(index)),
                                Component.m_237115_(ThreadGate.cut(player, index)
                                        ? "patch.seal.closed" : "patch.seal.open"), where));
                    }
                    // Status always succeeds, even when no sites are known.
                    return 1;
                }))
                .then(Commands.m_82127_("site").then(Commands.m_82129_("index",
                        IntegerArgumentType.integer(0, 2)).executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    int index = IntegerArgumentType.getInteger(context, "index");
                    BlockPos site = ThreadGate.siteOf(player, index);
                    if (site == null) {
                        player.m_213846_(Component.m_237115_("patch.thread.status.unknown"));
                        return 0;
                    }
                    player.m_213846_(Component.m_237110_("patch.seal.site",
                            Component.m_237115_(ThreadGate.knot(index)),
                            site.m_123341_(), site.m_123342_(), site.m_123343_()));
                    return 1;
                })))
                .then(Commands.m_82127_("tp").requires(source -> source.m_6761_(2)).then(Commands.m_82129_("index",
                        IntegerArgumentType.integer(0, 2)).executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    int index = IntegerArgumentType.getInteger(context, "index");
                    BlockPos site = ThreadGate.siteOf(player, index);
                    if (site == null) return 0;
                    // The teleport always targets the level from `m_129783_`, not the player's
                    // current level, and keeps the player's rotation.
                    ServerLevel world = player.f_8924_.m_129783_();
                    // Lands on the centre of the site block, one block above its position.
                    player.m_8999_(world, site.m_123341_() + 0.5, site.m_123342_() + 1.0, site.m_123343_() + 0.5,
                            player.m_146908_(), player.m_146909_());
                    return 1;
                })))
                .then(Commands.m_82127_("cut").requires(source -> source.m_6761_(2)).then(Commands.m_82129_("index",
                        IntegerArgumentType.integer(0, 2)).executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    // A single index is forced without any check of whether it was already cut.
                    // The count that follows shows the result.
                    ThreadGate.force(player, IntegerArgumentType.getInteger(context, "index"));
                    player.m_213846_(Component.m_237110_("patch.thread.status.head",
                            ThreadGate.cutCount(player), 3));
                    return 1;
                })).then(Commands.m_82127_("all").executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    for (int index = 0; index < 3; index++) ThreadGate.force(player, index);
                    player.m_213846_(Component.m_237110_("patch.thread.status.head",
                            ThreadGate.cutCount(player), 3));
                    return 1;
                })))
                .then(Commands.m_82127_("reset").requires(source -> source.m_6761_(2)).executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    ThreadGate.reset(player);
                    player.m_213846_(Component.m_237110_("patch.thread.status.head",
                            ThreadGate.cutCount(player), 3));
                    return 1;
                })));
    }
}
