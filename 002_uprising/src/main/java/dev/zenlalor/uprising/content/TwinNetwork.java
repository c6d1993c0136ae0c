/*
 * Opens the player's server to LAN, either automatically or on request. Both entry points share
 * openInternal. The flag only decides whether the not-host and already-open cases are reported to
 * the player.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.HttpUtil;
import net.minecraftforge.fml.common.Mod;

/** Opens the integrated server to LAN on behalf of its host. */
@Mod.EventBusSubscriber(modid = "uprising")
public final class TwinNetwork {
    public static boolean autoOpen(ServerPlayer p) { return openInternal(p, false); }

    private TwinNetwork() {}

    public static boolean autoEnabled() {
        // A config read that throws IllegalStateException counts as disabled.
        try { return GlitchConfig.TWIN_LAN.get(); } catch (IllegalStateException ignored) { return false; }
    }

    public static boolean open(ServerPlayer p, boolean reportAlreadyOpen) {
        return openInternal(p, reportAlreadyOpen);
    }

    private static boolean openInternal(ServerPlayer p, boolean reportAlreadyOpen) {
        MinecraftServer server = p.f_8924_;
        // A player who fails either check gets false, and sees the not_host message only when
        // reporting is asked for.
        if (!server.m_129792_() || !server.m_7779_(p.m_36316_())) {
            if (reportAlreadyOpen) p.m_213846_(Component.m_237115_("patch.twin.lan.not_host"));
            return false;
        }
        if (server.m_6992_()) {
            if (reportAlreadyOpen) p.m_213846_(Component.m_237110_("commands.publish.alreadyPublished",
                    server.m_7010_()));
            // A server that is already open counts as success.
            return true;
        }
        try {
            int port = HttpUtil.m_13939_();
            if (server.m_7386_(server.m_130008_(), false, port)) {
                p.m_213846_(Component.m_237110_("commands.publish.started", port));
                return true;
            }
        } catch (Exception ignored) {
        }
        p.m_213846_(Component.m_237115_("commands.publish.failed"));
        return false;
    }
}
