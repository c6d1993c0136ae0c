/*
 * Registers a patch_seal command tree on the Forge command registration event and exposes the seal
 * state that SealGate keeps for the executing player. The status and site branches only read that
 * state. status gives the sealed count and, for each SealKind, its open or closed state plus the
 * horizontal distance and direction to its site, while site prints the exact coordinates. tp, seal
 * and reset carry an extra requires check and act: they teleport to a site, force a seal flag or
 * clear all flags. Every kind argument is resolved through kind(), so all three kind-taking
 * branches share the same unknown-id error.
 */
package dev.zenlalor.uprising.content;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising")
public final class SealCommands {
    /**
     * Offers three fixed ids for tab completion. They match the ids in SealKind but are not read
     * from it, so a new kind must also be added here to be suggested. Suggestions do not limit
     * input, because the argument is any plain word.
     */
    private static final SuggestionProvider<CommandSourceStack> KINDS =
            (ctx, b) -> SharedSuggestionProvider.m_82967_(new String[]{"ash", "deep", "drowned"}, b);

    private SealCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent e) {
        // Every leaf ends in executes, where a return of 1 marks success and 0 marks the cases
        // where no site is known.
        e.getDispatcher().register(Commands.m_82127_("patch_seal")
                .then(Commands.m_82127_("status").executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();

                    p.m_213846_(Component.m_237110_("patch.seal.status.head", SealGate.sealedCount(p),
                            SealKind.values().length));

                    for (SealKind k : SealKind.values()) {
                        BlockPos at = SealGate.siteOf(p, k);
                        // With no known site the entry uses the unknown key. Otherwise the
                        // distance is horizontal only, measured from the block centre (x+0.5,
                        // z+0.5) to the player and rounded. A site at x=10, z=0 seen from x=0.5,
                        // z=4.5 gives hypot(10, -4) ≈ 10.77, shown as 11.
                        Component where = at == null
                                ? Component.m_237115_("patch.seal.status.unknown")
                                : Component.m_237110_("patch.seal.status.where",
                                (int) Math.round(Math.hypot(at.m_123341_() + 0.5 - p.m_20185_(), at.m_123343_() + 0.5 - p.m_20189_())),
                                SealGate.direction(p, at));

                        // One line per kind, in enum declaration order, pairing the kind's title
                        // key with patch.seal.closed or patch.seal.open according to its saved
                        // flag.
                        p.m_213846_(Component.m_237110_("patch.seal.status.kind",
                                Component.m_237115_(k.title()),
                                Component.m_237115_(SealGate.sealed(p, k)
                                        ? "patch.seal.closed" : "patch.seal.open"),
                                where));
                    }

                    return 1;
                }))
                .then(Commands.m_82127_("site")
                        .then(Commands.m_82129_("kind", StringArgumentType.word()).suggests(KINDS)
                                .executes(c -> {
                                    ServerPlayer p = c.getSource().m_81375_();
                                    SealKind k = kind(StringArgumentType.getString(c, "kind"));
                                    BlockPos at = SealGate.siteOf(p, k);

                                    // An unresolved site tells the player and returns 0, whereas
                                    // tp returns 0 without any message.
                                    if (at == null) {
                                        p.m_213846_(Component.m_237115_("patch.seal.status.unknown"));
                                        return 0;
                                    }

                                    p.m_213846_(Component.m_237110_("patch.seal.site", Component.m_237115_(k.title()),
                                            at.m_123341_(), at.m_123342_(), at.m_123343_()));
                                    return 1;
                                })))
                .then(Commands.m_82127_("tp").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("kind", StringArgumentType.word()).suggests(KINDS)
                                .executes(c -> {
                                    ServerPlayer p = c.getSource().m_81375_();
                                    SealKind k = kind(StringArgumentType.getString(c, "kind"));
                                    BlockPos at = SealGate.siteOf(p, k);
                                    if (at == null) return 0;
                                    ServerLevel w = p.f_8924_.m_129783_();
                                    // Lands on the centre of the site column, one block above the
                                    // site's y, and keeps the player's own m_146908_ and m_146909_
                                    // values. The level is the one SealGate.siteOf looks sites up
                                    // in, not necessarily the level the player is in now.
                                    p.m_8999_(w, at.m_123341_() + 0.5, at.m_123342_() + 1, at.m_123343_() + 0.5, p.m_146908_(), p.m_146909_());
                                    return 1;
                                })))
                .then(Commands.m_82127_("seal").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("kind", StringArgumentType.word()).suggests(KINDS)
                                .executes(c -> {
                                    ServerPlayer p = c.getSource().m_81375_();
                                    SealKind k = kind(StringArgumentType.getString(c, "kind"));
                                    // Sets the saved flag directly, with no ritual and no price; a
                                    // ritual already charging for this kind keeps running.
                                    SealGate.force(p, k);

                                    p.m_213846_(Component.m_237110_("patch.seal.status.head", SealGate.sealedCount(p),
                                            SealKind.values().length));
                                    return 1;
                                })))
                .then(Commands.m_82127_("reset").requires(s -> s.m_6761_(2))
                        .executes(c -> {
                            ServerPlayer p = c.getSource().m_81375_();
                            // Clears every kind flag and cancels any active charge together with
                            // its wave mobs; the reply then shows the recounted total.
                            SealGate.reset(p);

                            p.m_213846_(Component.m_237110_("patch.seal.status.head", SealGate.sealedCount(p),
                                    SealKind.values().length));
                            return 1;
                        })));
    }

    /**
     * Maps the raw word to a SealKind. Because StringArgumentType.word() accepts any word, an
     * unknown id such as "fire" is caught here and surfaces as the dispatcher's unknown-argument
     * syntax error.
     */
    private static SealKind kind(String id) throws CommandSyntaxException {
        SealKind k = SealKind.byId(id);

        if (k == null) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().create();
        }

        return k;
    }
}
