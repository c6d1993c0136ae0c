/*
 * Keeps per-player holds that cancel every attack on a player while that player's ritual boss is
 * in stage 3. protect starts a hold that lasts 12,000 ticks of level time. The attack handler
 * checks the hold again on each hit and drops it once the boss is removed, leaves stage 3, is in
 * another level or the time has run out. Holds are also dropped on login, logout, boss release and
 * server stop, so entries do not carry over into a later session.
 */
package dev.zenlalor.uprising.content;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising")
public final class RitualCreditsGuard {
    private static final Map<UUID, Hold> HELD = new HashMap<>();

    public static void protect(ServerPlayer s, RitualBossEntity b) {
        // Example: a player protected at game time 1,000 has a hold that expires at 13,000, so a
        // hit at 13,000 is still cancelled and one at 13,001 releases the hold.
        HELD.put(s.m_20148_(), new Hold(b, s.m_284548_().m_46467_() + 12_000L));
    }

    public static void releaseBoss(RitualBossEntity b) {
        // Compares by identity, so every hold tied to this boss instance is removed.
        HELD.entrySet().removeIf(held -> held.getValue().boss == b);
    }

    public static void stop(MinecraftServer server) {
        // Only holds whose boss is in a ServerLevel of the stopping server are removed, and all
        // other holds stay.
        HELD.entrySet().removeIf(held -> held.getValue().boss.m_9236_() instanceof ServerLevel level && level.m_7654_() == server);
    }

    public static void release(UUID id) {
        if (id != null) HELD.remove(id);
    }

    @SubscribeEvent
    public static void attack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Hold held = HELD.get(player.m_20148_());
        if (held == null) return;
        boolean active = !held.boss.m_213877_() && held.boss.stage() == 3 && held.boss.m_9236_() == player.m_9236_()
            && player.m_284548_().m_46467_() <= held.expires;
        if (active) event.setCanceled(true);
        else release(player.m_20148_());
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        release(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        release(event.getEntity().m_20148_());
    }

    private record Hold(RitualBossEntity boss, long expires) {
    }
}
