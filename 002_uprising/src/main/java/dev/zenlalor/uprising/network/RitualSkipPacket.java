/*
 * Client-to-server request naming a ritual boss by entity id. The server resolves the id in the
 * sender's level inside its queued task and passes the boss and the player to RitualSkip.request.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.content.RitualSkip;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/** Клиентский запрос на пропуск для указанного босса ритуала. */
public record RitualSkipPacket(int bossId) {
    public static void encode(RitualSkipPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.bossId);
    }

    public static RitualSkipPacket decode(FriendlyByteBuf buffer) {
        return new RitualSkipPacket(buffer.m_130242_());
    }

    public static void handle(RitualSkipPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player == null) {
                return;
            }
            Entity entity = player.m_284548_().m_6815_(packet.bossId);
            // Unlike RitualContinuePacket there is no per-player check at this point, so any
            // entity of the right type goes straight to RitualSkip.request. A missing entity or
            // one of another type is ignored.
            if (entity instanceof RitualBossEntity ritual) {
                RitualSkip.request(ritual, player);
            }
        });
        context.get().setPacketHandled(true);
    }
}
