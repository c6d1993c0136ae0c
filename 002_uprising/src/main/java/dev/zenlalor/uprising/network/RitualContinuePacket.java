/*
 * Client-to-server request that holds one boss entity id. In the server task the id is looked up
 * in the sender's level, and continueAfterCredits runs for the player only if the id names a
 * RitualBossEntity whose mayContinue accepts that player.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.content.RitualBossEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/** Запрос игрока продолжить ритуал после титров; сервер проверяет, разрешено ли это. */
public record RitualContinuePacket(int bossId) {
    public static void encode(RitualContinuePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.bossId);
    }

    public static RitualContinuePacket decode(FriendlyByteBuf buffer) {
        return new RitualContinuePacket(buffer.m_130242_());
    }

    public static void handle(RitualContinuePacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player == null) {
                return;
            }
            // An unknown id, an entity of another type or a refusal from mayContinue all end the
            // task quietly, and no reply is sent to the client.
            Entity entity = player.m_284548_().m_6815_(packet.bossId);
            if (entity instanceof RitualBossEntity ritual && ritual.mayContinue(player)) {
                ritual.continueAfterCredits(player);
            }
        });
        context.get().setPacketHandled(true);
    }
}
