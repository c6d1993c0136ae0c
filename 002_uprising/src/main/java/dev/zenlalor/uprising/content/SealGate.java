/*
 * Runs the seal ritual for each player and keeps each player's seal flags. Completed seals are
 * boolean entries, named by SealKind.state(), in the player's scenes tag inside UprisingSavedData,
 * while rituals in progress live only in the static CHARGES map keyed by player UUID. begin()
 * checks state, position and price, takes the items and adds a Charge. The END-phase server tick
 * then advances every charge: it pauses a charge while the player strays, spawns mob waves at the
 * WAVES thresholds and calls complete() at RITUAL_TICKS. Logout, reset() and expiry drop a charge
 * and discard its mobs, and every 40 ticks homeHint() points players inside the boss home at their
 * nearest open seal.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "uprising")
public final class SealGate {
    /**
     * The number of active ticks a charge needs; paused ticks do not count. progress() scales
     * ticks against this value, so 200 ticks gives 50.
     */
    public static final int RITUAL_TICKS = 400;

    public static final int REACH = 10;

    /**
     * Values of Charge.ticks at which waves spawn, walked in order through Charge.nextWave. They
     * must stay ascending and no greater than RITUAL_TICKS for all of them to fire; here they fire
     * at 60, 170 and 280.
     */
    private static final int[] WAVES = {60, 170, 280};

    /**
     * 2 * 20 * 65 = 2600 ticks. Charge.age grows on each tick the player is found, paused or not,
     * so a ritual still unfinished by then is dropped.
     */
    private static final int EXPIRY = 2 * 20 * 65;
    /**
     * Rituals in progress, at most one per player UUID. The map is never saved, so no charge
     * outlives the running server.
     */
    private static final Map<UUID, Charge> CHARGES = new HashMap<>();

    private SealGate() {
    }

    /**
     * One ritual. ticks counts active progress and age counts every tick the player is found, for
     * EXPIRY. nextWave indexes the next WAVES entry, paused makes the left and back notices fire
     * once per change, and waves holds the spawned mobs so cleanup can discard them.
     */
    private static final class Charge {
        final SealKind kind;
        final BlockPos at;
        int ticks;
        int nextWave;
        int age;
        boolean paused;
        final List<Mob> waves = new ArrayList<>();

        Charge(SealKind kind, BlockPos at) {
            this.kind = kind;
            this.at = at;
        }
    }

    public enum Result {
        STARTED, ALREADY, BUSY, PRICE, FAR
    }

    /**
     * All seal flags and seal_hint live in this tag. Each writer in this class follows a change
     * with m_77762_ on the same saved data.
     */
    private static CompoundTag state(ServerPlayer p) {
        return UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).scenes;
    }

    public static boolean sealed(ServerPlayer p, SealKind kind) {
        return state(p).m_128471_(kind.state());
    }

    /**
     * Counts the kinds whose flag is set, from 0 up to the number of SealKind values; open() is
     * true only when every flag is set.
     */
    public static int sealedCount(ServerPlayer p) {
        int n = 0;

        for (SealKind k : SealKind.values()) {
            if (sealed(p, k)) {
                n++;
            }
        }
        return n;
    }

    public static boolean open(ServerPlayer p) {
        return sealedCount(p) == SealKind.values().length;
    }

    public static boolean homeHinted(ServerPlayer p) {
        return state(p).m_128471_("seal_hint");
    }

    /**
     * Sites are looked up in the level returned by m_129783_, not in the player's current level.
     * The result can be null, and every caller here checks for that.
     */
    public static BlockPos siteOf(ServerPlayer p, SealKind kind) {
        return SealSites.get(p.f_8924_.m_129783_()).site(p.f_8924_.m_129783_(), kind);
    }

    /**
     * Picks the nearest unsealed kind that has a known site. A tie keeps the earlier kind in enum
     * order, and null means no kind qualifies.
     */
    public static SealKind next(ServerPlayer p) {
        ServerLevel w = p.f_8924_.m_129783_();
        SealKind best = null;
        double bestDistance = Double.MAX_VALUE;

        for (SealKind k : SealKind.values()) {
            if (sealed(p, k)) {
                continue;
            }

            BlockPos at = SealSites.get(w).site(w, k);

            if (at == null) {
                continue;
            }

            // The player's position is rebuilt with the site's own y, so the player's height has
            // no effect on which site counts as nearest.
            double d = Vec3.m_82512_(at).m_82557_(new Vec3(p.m_20185_(), at.m_123342_(), p.m_20189_()));

            if (d < bestDistance) {
                bestDistance = d;
                best = k;
            }
        }

        return best;
    }

    /**
     * Sums the item over every slot of the inventory container, the m_21206_ stack included.
     */
    public static int have(ServerPlayer p, Item item) {
        int n = 0;

        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);

            if (s.m_150930_(item)) {
                n += s.m_41613_();
            }
        }

        return n;
    }

    /**
     * Lists at most two shortfalls, one for each price item. Holding 5 of an item priced at 12
     * yields an entry needing 7.
     */
    public static List<Component> missing(ServerPlayer p, SealKind kind) {
        List<Component> out = new ArrayList<>();
        int first = have(p, kind.first());
        int second = have(p, kind.second());

        if (first < kind.firstCount()) {
            out.add(entry(kind.first(), kind.firstCount() - first));
        }

        if (second < kind.secondCount()) {
            out.add(entry(kind.second(), kind.secondCount() - second));
        }

        return out;
    }

    private static Component entry(Item item, int need) {
        return Component.m_237110_("patch.seal.entry", new ItemStack(item).m_41786_(), need);
    }

    public static SealKind charging(ServerPlayer p) {
        Charge c = CHARGES.get(p.m_20148_());
        return c == null ? null : c.kind;
    }

    /**
     * Integer percent of RITUAL_TICKS, capped at 100, or 0 when there is no charge. For example,
     * 130 ticks gives 130*100/400 = 32.
     */
    public static int progress(ServerPlayer p) {
        Charge c = CHARGES.get(p.m_20148_());
        return c == null ? 0 : Math.min(100, c.ticks * 100 / RITUAL_TICKS);
    }

    /**
     * The checks run in a fixed order. A sealed kind therefore reports ALREADY even while another
     * ritual is charging, and FAR wins over a missing price.
     */
    public static Result begin(ServerPlayer p, SealKind kind, BlockPos at) {
        if (sealed(p, kind)) {
            return Result.ALREADY;
        }

        if (CHARGES.containsKey(p.m_20148_())) {
            return Result.BUSY;
        }

        // Returns FAR unless the player is in Level.f_46428_ and within the 64.0 bound of the
        // site; the tick loop later allows the looser 100.0 bound.
        if (p.m_9236_().m_46472_() != Level.f_46428_ || Vec3.m_82512_(at).m_82557_(p.m_20182_()) > 64.0) {
            return Result.FAR;
        }

        List<Component> missing = missing(p, kind);

        // When p.m_7500_() is true, a shortfall only shows the patch.seal.creative notice and the
        // ritual still starts. Otherwise the price is reported with the kind's hint and a sound,
        // and nothing is taken.
        if (!missing.isEmpty()) {
            if (p.m_7500_()) {
                p.m_5661_(Component.m_237115_("patch.seal.creative"), true);
            } else {
                p.m_5661_(Component.m_237110_("patch.seal.missing", join(missing)), true);
                p.m_5661_(Component.m_237115_(kind.hint()), false);
                p.m_6330_(Uprising.SOUNDS.get("heart_irregular").get(), SoundSource.PLAYERS, 0.5f, 1.15f);
                return Result.PRICE;
            }
        }

        // Items are taken only after every check has passed, so a refused start costs nothing; the
        // same m_7500_ test skips payment.
        if (!p.m_7500_()) {
            take(p, kind.first(), kind.firstCount());
            take(p, kind.second(), kind.secondCount());
        }

        // The charge starts at ticks 0 and nextWave 0, so the first wave arrives after 60 active
        // ticks.
        Charge c = new Charge(kind, at.m_7949_());
        CHARGES.put(p.m_20148_(), c);
        Pace.hold(p, 180);
        p.m_5661_(Component.m_237110_("patch.seal.charge", Component.m_237115_(kind.title())), true);
        p.m_6330_(Uprising.SOUNDS.get("buried_bell").get(), SoundSource.PLAYERS, 0.8f, 0.8f);
        return Result.STARTED;
    }

    /**
     * Handles only one or two parts, which is all missing() can produce; begin() calls it only
     * with a non-empty list.
     */
    private static Component join(List<Component> parts) {
        if (parts.size() == 1) {
            return parts.get(0);
        }
        return Component.m_237110_("patch.seal.pair", parts.get(0), parts.get(1));
    }

    /**
     * Consumes from container slots in index order until count is met, then from the m_21206_
     * stack if still short. It does not check the total first, because begin() has already
     * compared it through missing().
     */
    private static void take(ServerPlayer p, Item item, int count) {
        int left = count;

        for (int i = 0; i < p.m_150109_().m_6643_() && left > 0; i++) {
            ItemStack s = p.m_150109_().m_8020_(i);

            if (!s.m_150930_(item)) {
                continue;
            }

            int used = Math.min(left, s.m_41613_());
            s.m_41774_(used);
            left -= used;
        }

        if (left > 0 && p.m_21206_().m_150930_(item)) {
            p.m_21206_().m_41774_(Math.min(left, p.m_21206_().m_41613_()));
        }
    }

    /**
     * Sets the flag with no ritual and no price, and leaves CHARGES untouched.
     */
    public static void force(ServerPlayer p, SealKind kind) {
        state(p).m_128379_(kind.state(), true);
        UprisingSavedData.get(p.f_8924_).m_77762_();
    }

    /**
     * Removes only the kind flags. seal_hint and the other scene entries stay, so the home hint is
     * not shown again.
     */
    public static void reset(ServerPlayer p) {
        CompoundTag n = state(p);

        for (SealKind k : SealKind.values()) {
            n.m_128473_(k.state());
        }

        UprisingSavedData.get(p.f_8924_).m_77762_();
        Charge c = CHARGES.remove(p.m_20148_());

        if (c != null) {
            cleanup(c);
        }
    }

    private static void complete(ServerLevel w, ServerPlayer p, Charge c) {
        CompoundTag n = state(p);
        n.m_128379_(c.kind.state(), true);
        UprisingSavedData.get(p.f_8924_).m_77762_();
        CHARGES.remove(p.m_20148_());
        cleanup(c);

        ServerLevel overworld = p.f_8924_.m_129783_();

        for (ServerPlayer q : overworld.m_6907_()) {
            // Every player in the m_129783_ level within the 1024.0 bound of the site gets the
            // completion line, which carries the completing player's new count.
            if (q.m_20238_(Vec3.m_82512_(c.at)) <= 1024.0) {
                q.m_5661_(Component.m_237110_("patch.seal.done", Component.m_237115_(c.kind.title()),
                        sealedCount(p)), false);
            }
        }

        int count = sealedCount(p);
        if (count >= SealKind.values().length) {
            p.m_5661_(Component.m_237115_("patch.seal.all"), false);
        }

        p.m_6330_(Uprising.SOUNDS.get("rift_epic_rupture").get(), SoundSource.PLAYERS, 0.9f, 1.05f);
        p.m_6330_(Uprising.SOUNDS.get("rift_reward").get(), SoundSource.PLAYERS, 0.7f, 1.0f);

        // Unpacks the kind's 0xRRGGBB colour into channels. ASH's 0x9A4A22 gives 154/255, 74/255
        // and 34/255, about 0.604, 0.290 and 0.133.
        Vector3f color = new Vector3f(((c.kind.color() >> 16) & 255) / 255f, ((c.kind.color() >> 8) & 255) / 255f,
                (c.kind.color() & 255) / 255f);

        // Places 44 dust points at angle i*π/22, which makes one full turn. The radius cycles from
        // 2 to 6 through i % 5, and the height cycles from 0.2 to 2.6 through (i % 7) * 0.4.
        for (int i = 0; i < 44; i++) {
            double a = i * Math.PI / 22.0;
            double r = 2.0 + (i % 5);
            overworld.m_8767_(new DustParticleOptions(color, 1.6f), c.at.m_123341_() + 0.5 + Math.cos(a) * r,
                    c.at.m_123342_() + 0.2 + (i % 7) * 0.4, c.at.m_123343_() + 0.5 + Math.sin(a) * r, 1, 0, 0, 0, 0);
        }

        overworld.m_8767_(ParticleTypes.f_123745_, c.at.m_123341_() + 0.5, c.at.m_123342_() + 1,
                c.at.m_123343_() + 0.5, 40, 0.8, 1.0, 0.8, 0.05);
    }

    /**
     * Discards each wave mob that is non-null and not already m_213877_, then empties the list.
     * The caller must remove the charge from CHARGES itself.
     */
    private static void cleanup(Charge c) {
        for (Mob m : c.waves) {
            if (m != null && !m.m_213877_()) {
                m.m_146870_();
            }
        }

        c.waves.clear();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        // Only the END phase runs, so each ritual advances once per server tick.
        if (e.phase == TickEvent.Phase.END) {
            tick(e.getServer());
        }
    }

    public static void tick(MinecraftServer server) {
        // homeHint runs when m_129921_() is a multiple of 40. It sits before the empty check, so
        // hints go out even when no ritual is active.
        if (server.m_129921_() % 40 == 0) {
            homeHint(server.m_129783_());
        }

        if (CHARGES.isEmpty()) {
            return;
        }

        ServerLevel w = server.m_129783_();
        Iterator<Map.Entry<UUID, Charge>> it = CHARGES.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<UUID, Charge> row = it.next();
            Charge c = row.getValue();
            ServerPlayer p = null;

            // The player is sought first among the ritual level's players and then through the
            // server's player list by UUID. A player in another dimension is therefore still
            // found, and the charge just pauses.
            for (ServerPlayer q : w.m_6907_()) {
                if (q.m_20148_().equals(row.getKey())) {
                    p = q;
                    break;
                }
            }

            if (p == null) {
                p = server.m_6846_().m_11259_(row.getKey());
            }

            // A player who cannot be found, or a charge older than EXPIRY, ends the ritual with no
            // message. Because of the short-circuit, age only rises when the player was found.
            if (p == null || ++c.age > EXPIRY) {
                cleanup(c);
                it.remove();
                continue;
            }

            double d = Vec3.m_82512_(c.at).m_82557_(p.m_20182_());
            // Progress needs four things: the player is in Level.f_46428_, within the 100.0 bound
            // of the site, no more than 8 blocks above or below it, and m_6084_() is true.
            boolean ok = p.m_9236_().m_46472_() == Level.f_46428_ && d <= 100.0
                    && Math.abs(p.m_20186_() - c.at.m_123342_()) <= 8.0 && p.m_6084_();

            // While the player is out of bounds the ticks freeze but age keeps rising. The left
            // notice goes out once, on the first bad tick.
            if (!ok) {
                if (!c.paused) {
                    c.paused = true;
                    p.m_5661_(Component.m_237115_("patch.seal.left"), true);
                }

                continue;
            }

            if (c.paused) {
                c.paused = false;
                p.m_5661_(Component.m_237115_("patch.seal.back"), true);
            }

            // ticks rises only on good ticks, so waves and completion follow the time actually
            // spent at the site.
            c.ticks++;
            Vector3f color = new Vector3f(((c.kind.color() >> 16) & 255) / 255f, ((c.kind.color() >> 8) & 255) / 255f,
                    (c.kind.color() & 255) / 255f);

            // Four dust points a quarter turn apart circle at radius 2.2. Their angle advances
            // 0.09 radians per active tick, and they sit at heights from 0.35 to 2.0 above the
            // site.
            for (int i = 0; i < 4; i++) {
                double a = c.ticks * 0.09 + i * Math.PI / 2.0;
                w.m_8767_(new DustParticleOptions(color, 1.2f), c.at.m_123341_() + 0.5 + Math.cos(a) * 2.2,
                        c.at.m_123342_() + 0.35 + i * 0.55, c.at.m_123343_() + 0.5 + Math.sin(a) * 2.2, 1, 0, 0, 0, 0);
            }

            if (c.ticks % 40 == 0) {
                // Every 40 active ticks the integer percent is shown: 40 ticks shows 10 and 360
                // shows 90.
                p.m_5661_(Component.m_237110_("patch.seal.progress", c.ticks * 100 / RITUAL_TICKS), true);
            }

            // A while rather than an if lets several thresholds passed at once all fire. Each
            // firing advances nextWave, so no wave repeats.
            while (c.nextWave < WAVES.length && c.ticks >= WAVES[c.nextWave]) {
                wave(w, p, c);
                c.nextWave++;
            }

            if (c.ticks >= RITUAL_TICKS) {
                // The iterator removes the entry first. complete() then calls CHARGES.remove on an
                // absent key, which leaves the map and this loop's iteration intact.
                it.remove();
                complete(w, p, c);
            }
        }
    }

    private static void wave(ServerLevel w, ServerPlayer p, Charge c) {
        // Spawns waveCount mobs of the kind's type at the site's y, at a random angle and at a
        // radius of 5.0 plus twice a random draw. Each mob is tagged SealWave with the player's
        // UUID and passed the player through m_6710_.
        for (int i = 0; i < c.kind.waveCount(); i++) {
            Mob m = c.kind.wave().m_20615_(w);

            // If the type yields no mob, the wave stops there without the notice or sound, and any
            // mobs already spawned stay in c.waves.
            if (m == null) {
                return;
            }

            double a = w.f_46441_.m_188500_() * Math.PI * 2.0;
            double r = 5.0 + w.f_46441_.m_188500_() * 2.0;
            m.m_6034_(c.at.m_123341_() + 0.5 + Math.cos(a) * r, c.at.m_123342_(), c.at.m_123343_() + 0.5 + Math.sin(a) * r);
            m.getPersistentData().m_128362_("SealWave", p.m_20148_());
            m.m_6710_(p);
            w.m_7967_(m);
            c.waves.add(m);
        }

        p.m_5661_(Component.m_237115_("patch.seal.wave"), true);
        p.m_6330_(Uprising.SOUNDS.get("rift_emerge_crack").get(), SoundSource.PLAYERS, 0.7f, 0.75f);
    }

    @SubscribeEvent
    public static void leave(PlayerEvent.PlayerLoggedOutEvent e) {
        // Logging out drops the charge at once. Without this, the tick loop would only drop it
        // once the player can no longer be found.
        Charge c = CHARGES.remove(e.getEntity().m_20148_());

        if (c != null) {
            cleanup(c);
        }
    }

    /**
     * Acts only on players that are m_6084_ and inside the generated boss home, and skips players
     * with godDefeated set or with all seals set. The seal_hint flag limits the hint to once per
     * player.
     */
    public static void homeHint(ServerLevel w) {
        BossHomeData home = BossHomeData.get(w);

        if (!home.generated()) {
            return;
        }

        for (ServerPlayer p : w.m_6907_()) {
            if (!p.m_6084_() || !home.inside(p.m_20182_())) {
                continue;
            }

            CompoundTag n = state(p);

            if (n.m_128471_("godDefeated") || n.m_128471_("seal_hint") || open(p)) {
                continue;
            }

            // The flag is written before any guidance is given, so a player with no nearest site
            // still counts as hinted.
            n.m_128379_("seal_hint", true);
            UprisingSavedData.get(p.f_8924_).m_77762_();
            p.m_5661_(Component.m_237115_("patch.seal.hint"), false);

            SealKind kind = next(p);
            BlockPos at = kind == null ? null : siteOf(p, kind);

            if (at != null) {
                p.m_5661_(Component.m_237110_("patch.needle.guide", Component.m_237115_(kind.title()),
                        direction(p, at),
                        (int) Math.round(Math.hypot(at.m_123341_() + 0.5 - p.m_20185_(), at.m_123343_() + 0.5 - p.m_20189_()))), false);
            }
        }
    }

    /**
     * Builds a compass key from the horizontal offset. With dx=0 and dz=5, atan2 gives 90°,
     * (90+382.5)%360 = 112.5, and 112.5/45 = 2.5 floors to 2, key s. With dx=-3 and dz=0, the
     * angle is 180°, giving 202.5 and sector 4, key w.
     */
    public static Component direction(ServerPlayer p, BlockPos at) {
        double dx = at.m_123341_() + 0.5 - p.m_20185_();
        double dz = at.m_123343_() + 0.5 - p.m_20189_();
        double angle = Math.toDegrees(Math.atan2(dz, dx));
        // Eight 45-degree sectors, shifted by half a sector so each is centred on its direction
        int sector = (int) Math.floor(((angle + 382.5) % 360.0) / 45.0);
        String[] keys = {"e", "se", "s", "sw", "w", "nw", "n", "ne"};
        return Component.m_237115_("patch.dir." + keys[sector]);
    }
}
