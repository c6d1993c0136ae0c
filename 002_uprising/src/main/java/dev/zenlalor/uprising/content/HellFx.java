/*
 * Schedules and delivers a fake-death effect for server players. fakeDeathLater stores a due tick
 * for each player UUID in a per-server map. The end-phase server tick handler removes each entry
 * whose tick has come and then calls fakeDeath with forced false, so the config and enemy checks
 * are made at delivery time, not when the entry is scheduled. Logout drops the player's entry, and
 * server stop drops that server's whole map.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.network.HellNetwork;
import dev.zenlalor.uprising.network.HellPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising")
public final class HellFx {
    public static final int FAKE_DEATH = 0;
    /**
     * Servers are keyed by identity, then player UUID maps to the due tick. A second schedule for
     * the same player overwrites the earlier due tick rather than adding another.
     */
    private static final Map<MinecraftServer, Map<UUID, Integer>> PENDING = new IdentityHashMap<>();
    private HellFx() {}
    public static boolean fakeDeathAllowed(ServerPlayer p) { return HellConfig.on(HellConfig.FAKE_DEATH) && GlitchConfig.on(GlitchConfig.FAULTS) && p.m_6084_() && !p.m_7500_() && !p.m_5833_(); }
    /**
     * The due tick uses the same server counter that tick() compares against. For example, a call
     * at counter 1000 with ticks 60 fires on the first end-phase tick where the counter is 1060 or
     * more.
     */
    public static void fakeDeathLater(ServerPlayer p, int ticks) { PENDING.computeIfAbsent(p.f_8924_, k -> new HashMap<>()).put(p.m_20148_(), p.f_8924_.m_129921_() + ticks); }
    /**
     * Returns true only when the effect was applied. Unforced calls must pass fakeDeathAllowed and
     * find no live Enemy mob in the player's box grown by 14 blocks. Forced calls skip both
     * checks. On success it applies a 220-tick effect at amplifier 4 with all three flags false,
     * sends a FAKE_DEATH packet carrying Tally.level(p) and calls Mind.shock(p, 5).
     */
    public static boolean fakeDeath(ServerPlayer p, boolean forced) {
        if (!forced && !fakeDeathAllowed(p)) return false;
        // Not while hostile mobs are close by, unless forced
        if (!forced && !p.m_284548_().m_6443_(Mob.class, p.m_20191_().m_82400_(14), m -> m instanceof Enemy && m.m_6084_()).isEmpty()) return false;
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 220, 4, false, false, false));
        HellNetwork.send(p, new HellPacket(FAKE_DEATH, Tally.level(p)));
        Mind.shock(p, 5);
        return true;
    }
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Map<UUID, Integer> pending = PENDING.get(e.getServer());
        if (pending == null || pending.isEmpty()) return;
        int tick = e.getServer().m_129921_();
        // Loops over a copy of the key set so that removing entries inside the loop cannot disturb
        // the iteration.
        for (UUID id : new ArrayList<>(pending.keySet())) if (tick >= pending.get(id)) {
            // The entry is removed before the player lookup, so a player who is missing or refused
            // by fakeDeath is not retried on later ticks.
            pending.remove(id);
            ServerPlayer p = e.getServer().m_6846_().m_11259_(id);
            if (p != null) fakeDeath(p, false);
        }
    }
    @SubscribeEvent public static void logout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent e) {
        Map<UUID, Integer> pending = PENDING.get(e.getEntity().m_20194_());
        if (pending != null) pending.remove(e.getEntity().m_20148_());
    }
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { PENDING.remove(e.getServer()); }
}
