/*
 * Runs the timed cutting of three knots for each player. begin checks a request and records a
 * Charge under the player's UUID in a shared static map. The server tick handler then advances,
 * pauses or unwinds each charge, spawns mob waves at set progress marks and calls complete once
 * progress reaches CUT_TICKS. Cut state is kept as boolean flags in the player's scenes tag in
 * UprisingSavedData, so it persists. Charges live only in memory and are dropped, with their wave
 * mobs discarded, on logout, timeout, reset or completion. Knot positions come from ThreadKnots,
 * and a periodic hint points players inside the boss home toward the nearest uncut knot.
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "uprising")
public final class ThreadGate {
   /**
    * Progress ticks needed to cut a knot.
    */
   public static final int CUT_TICKS = 300;
   /**
    * The pause check in tick compares the squared distance against this value squared.
    */
   public static final int REACH = 10;
   /**
    * Progress-tick marks at which a mob wave spawns; Charge.nextWave indexes this array, so with
    * CUT_TICKS at 300 a charge passes both marks, at 120 and at 240.
    */
   private static final int[] WAVES = new int[]{120, 240};
   private static final int EXPIRY = 4800;
   private static final double LOOK = 0.82D;
   /**
    * Active charges keyed by player UUID, held in static memory only, so a restart drops them
    * while the cut flags persist in saved data; begin allows one charge per player by returning
    * BUSY.
    */
   private static final Map<UUID, Charge> CHARGES = new HashMap<>();

   private ThreadGate() {
   }

   /**
    * Per-player scenes tag from UprisingSavedData; every writer here (complete, force, reset,
    * homeHint) marks that saved data dirty after changing it, so the change is saved.
    */
   private static CompoundTag state(ServerPlayer p) {
      return UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).scenes;
   }

   public static boolean cut(ServerPlayer p, int index) {
      // An index outside 0 to 2 reads as not cut without any flag lookup.
      return index >= 0 && index < 3 && state(p).m_128471_("thread_cut_" + index);
   }

   public static int cutCount(ServerPlayer p) {
      int n = 0;

      for (int i = 0; i < 3; i++) {
         if (cut(p, i)) {
            n++;
         }
      }

      return n;
   }

   public static boolean done(ServerPlayer p) {
      // There are three knots, so this holds only once flags 0, 1 and 2 are all set.
      return cutCount(p) >= 3;
   }

   public static BlockPos siteOf(ServerPlayer p, int index) {
      ServerLevel w = p.f_8924_.m_129783_();
      // Asking for a site may plan it and build its altar the first time, through
      // ThreadKnots.site.
      return ThreadKnots.get(w).site(w, index);
   }

   // Nearest uncut knot, measured horizontally.
   public static int next(ServerPlayer p) {
      ServerLevel w = p.f_8924_.m_129783_();
      ThreadKnots knots = ThreadKnots.get(w);
      int best = -1;
      double bestDistance = Double.MAX_VALUE;

      for (int i = 0; i < 3; i++) {
         if (!cut(p, i)) {
            BlockPos at = knots.site(w, i);
            if (at != null) {
               // The player's x and z are paired with the knot's own y, so height difference is
               // ignored, and squared distances are enough to compare. Returns -1 when every knot
               // is cut or no site could be planned.
               double d = Vec3.m_82512_(at).m_82557_(new Vec3(p.m_20185_(), at.m_123342_(), p.m_20189_()));
               if (d < bestDistance) {
                  bestDistance = d;
                  best = i;
               }
            }
         }
      }

      return best;
   }

   public static boolean charging(ServerPlayer p) {
      return CHARGES.containsKey(p.m_20148_());
   }

   public static int progress(ServerPlayer p) {
      Charge c = CHARGES.get(p.m_20148_());
      // Percent complete, capped at 100; for example 150 ticks gives 150 * 100 / 300 = 50.
      return c == null ? 0 : Math.min(100, c.ticks * 100 / CUT_TICKS);
   }

   /**
    * Checks run in a fixed order, and the first one that fails names the result: a bad index gives
    * LOST, an already cut knot ALREADY, a running charge BUSY, closed seals SEALS (skipped when
    * p.m_7500_() holds), and the wrong dimension or more than 8 blocks from the altar FAR, since
    * 64 is compared with a squared distance.
    */
   public static Result begin(ServerPlayer p, int index, BlockPos at) {
      if (index >= 0 && index < 3) {
         if (cut(p, index)) {
            return Result.ALREADY;
         } else if (CHARGES.containsKey(p.m_20148_())) {
            return Result.BUSY;
         } else if (!SealGate.open(p) && !p.m_7500_()) {
            return Result.SEALS;
         } else if (p.m_9236_().m_46472_() != Level.f_46428_ || Vec3.m_82512_(at).m_82557_(p.m_20182_()) > 64.0D) {
            return Result.FAR;
         } else {
            // The charge stores the altar position, and the particle, wave and pause checks all
            // measure from it.
            CHARGES.put(p.m_20148_(), new Charge(index, at.m_7949_()));
            Pace.hold(p, 200);
            p.m_5661_(Component.m_237110_("patch.thread.begin", Component.m_237115_(knot(index))), true);
            p.m_6330_(Uprising.SOUNDS.get("buried_bell").get(), SoundSource.PLAYERS, 0.8F, 0.75F);
            return Result.STARTED;
         }
      } else {
         return Result.LOST;
      }
   }

   public static String knot(int index) {
      return "patch.knot." + index;
   }

   /**
    * The cut flag is saved first, then the charge and its wave mobs are dropped before counting,
    * so count already includes this knot.
    */
   private static void complete(ServerLevel w, ServerPlayer p, Charge c) {
      CompoundTag n = state(p);
      n.m_128379_("thread_cut_" + c.index, true);
      UprisingSavedData.get(p.f_8924_).m_77762_();
      CHARGES.remove(p.m_20148_());
      cleanup(c);
      int count = cutCount(p);

      for (ServerPlayer q : w.m_6907_()) {
         // 1024 is 32 squared, so every player within 32 blocks of the altar gets the message, not
         // only the cutter.
         if (q.m_20238_(Vec3.m_82512_(c.at)) <= 1024.0D) {
            q.m_5661_(Component.m_237110_("patch.thread.done", Component.m_237115_(knot(c.index)), count), false);
         }
      }

      if (count >= 3) {
         p.m_5661_(Component.m_237115_("patch.thread.all"), false);
         PatchAdvancements.award(p, "threads");
         p.m_6330_(Uprising.SOUNDS.get("god_telegraph").get(), SoundSource.PLAYERS, 0.8F, 0.72F);
      }

      p.m_6330_(Uprising.SOUNDS.get("rift_epic_rupture").get(), SoundSource.PLAYERS, 0.9F, 1.05F);
      p.m_6330_(Uprising.SOUNDS.get("rift_reward").get(), SoundSource.PLAYERS, 0.7F, 1.0F);
      // Knot index 0, 1 or 2 passes value 6, 7 or 8.
      TapeDirector.force(p, 6 + c.index);
      Vector3f red = new Vector3f(0.62F, 0.03F, 0.06F);

      // 48 dust points step pi/24 radians each, making one full circle. Radius cycles from 1.5 to
      // 6.5 through i % 6 and height from 0.3 to 3.8 through i % 8; for example i = 13 gives
      // radius 2.5 at height 2.8.
      for (int i = 0; i < 48; i++) {
         double a = i * Math.PI / 24.0;
         double r = 1.5 + i % 6;
         w.m_8767_(new DustParticleOptions(red, 1.6F), c.at.m_123341_() + 0.5 + Math.cos(a) * r, c.at.m_123342_() + 0.3 + i % 8 * 0.5, c.at.m_123343_() + 0.5 + Math.sin(a) * r, 1, 0.0, 0.0, 0.0, 0.0);
      }

      w.m_8767_(ParticleTypes.f_123745_, c.at.m_123341_() + 0.5, c.at.m_123342_() + 1.0, c.at.m_123343_() + 0.5, 40, 0.8, 1.2, 0.8, 0.05);
   }

   /**
    * Discards each tracked wave mob that is not already removed, then empties the list, so a
    * second call does nothing.
    */
   private static void cleanup(Charge c) {
      for (Mob m : c.waves) {
         if (m != null && !m.m_213877_()) {
            m.m_146870_();
         }
      }

      c.waves.clear();
   }

   // True when the player faces the knot, three blocks above the altar.
   private static boolean looking(ServerPlayer p, BlockPos at) {
      Vec3 to = Vec3.m_82512_(at)
         .m_82520_(0.0, 3.0, 0.0)
         .m_82546_(p.m_146892_());
      // Aim counts only when the knot is more than 0.1 block from the eyes (squared length 0.01)
      // and the dot product of the view direction with the unit vector to the knot exceeds 0.82, a
      // cone of about 35 degrees.
      return to.m_82556_() > 0.01 && p.m_20154_().m_82526_(to.m_82541_()) > 0.82;
   }

   @SubscribeEvent
   public static void tick(TickEvent.ServerTickEvent e) {
      // Acts only in the END phase, so each charge advances one step per server tick.
      if (e.phase == TickEvent.Phase.END) {
         tick(e.getServer());
      }
   }

   public static void tick(MinecraftServer server) {
      ServerLevel w = server.m_129783_();
      // The hint check runs every 40 server ticks rather than every tick.
      if (server.m_129921_() % 40 == 0) {
         homeHint(w);
      }

      if (!CHARGES.isEmpty()) {
         // An explicit iterator lets finished or abandoned charges be removed during the loop.
         Iterator<Map.Entry<UUID, Charge>> it = CHARGES.entrySet().iterator();

         while (it.hasNext()) {
            Map.Entry<UUID, Charge> row = it.next();
            Charge c = row.getValue();
            ServerPlayer p = null;

            // Looks in the level's player list first, then falls back to the server-wide list by
            // UUID. A player in another dimension is still found, and the charge pauses on the
            // dimension check instead of ending.
            for (ServerPlayer q : w.m_6907_()) {
               if (q.m_20148_().equals(row.getKey())) {
                  p = q;
                  break;
               }
            }

            if (p == null) {
               p = server.m_6846_().m_11259_(row.getKey());
            }

            // age rises on every tick the player is found, paused or not. The charge is abandoned
            // once age passes 4800 or the player is gone, and its wave mobs are discarded either
            // way.
            if (p != null && ++c.age <= 4800) {
               double d = Vec3.m_82512_(c.at).m_82557_(p.m_20182_());
               // Pauses while the player is in another dimension, more than REACH (10) blocks
               // away, more than 8 blocks above or below the altar, or not alive. Progress freezes
               // while paused, and the paused flag sends the left and back messages once per
               // change.
               if (p.m_9236_().m_46472_() != Level.f_46428_
                  || d > REACH * REACH
                  || Math.abs(p.m_20186_() - c.at.m_123342_()) > 8.0
                  || !p.m_6084_()) {
                  if (!c.paused) {
                     c.paused = true;
                     p.m_5661_(Component.m_237115_("patch.thread.left"), true);
                  }
               } else {
                  if (c.paused) {
                     c.paused = false;
                     p.m_5661_(Component.m_237115_("patch.thread.back"), true);
                  }

                  // Looking at the knot undoes progress instead of advancing it.
                  if (looking(p, c.at)) {
                     if (c.ticks > 0) {
                        // Unwinding costs 2 ticks per tick, twice the rate of progress, and stops
                        // at 0; for example 10 ticks of looking take 100 down to 80.
                        c.ticks = Math.max(0, c.ticks - 2);
                        pull(p, c.at);
                     }

                     // The warning shows once for each stretch of looking; warned resets as soon
                     // as the player looks away.
                     if (!c.warned) {
                        p.m_5661_(Component.m_237115_("patch.thread.look"), true);
                        c.warned = true;
                     }

                     // Keyed on age rather than ticks, so the heartbeat still fires every 40 ticks
                     // while progress sits at zero.
                     if (c.age % 40 == 0) {
                        p.m_6330_(Uprising.SOUNDS.get("heart_irregular").get(), SoundSource.PLAYERS, 0.45F, 0.85F);
                        HorrorDirector.visual(p, 0, 12);
                     }
                  } else {
                     c.warned = false;
                     c.ticks++;
                     // This overload draws the progress particles; it does not read the cut flag.
                     cut(p, c);
                     if (c.ticks % 40 == 0) {
                        // Shown as a percentage; for example 120 ticks shows 40.
                        p.m_5661_(Component.m_237110_("patch.thread.progress", c.ticks * 100 / CUT_TICKS), true);
                     }

                     // nextWave only rises, so unwinding below 120 or 240 and climbing back does
                     // not spawn that wave again.
                     while (c.nextWave < WAVES.length && c.ticks >= WAVES[c.nextWave]) {
                        wave(w, p, c);
                        c.nextWave++;
                     }

                     if (c.ticks >= CUT_TICKS) {
                        // Removed through the iterator first, so the map is not changed behind the
                        // iteration; the removal inside complete then finds no entry.
                        it.remove();
                        complete(w, p, c);
                     }
                  }
               }
            } else {
               cleanup(c);
               it.remove();
            }
         }
      }
   }

   private static void cut(ServerPlayer p, Charge c) {
      ServerLevel w = p.m_284548_();
      double x = c.at.m_123341_() + 0.5;
      double y = c.at.m_123342_();
      double z = c.at.m_123343_() + 0.5;
      DustParticleOptions red = new DustParticleOptions(new Vector3f(0.78F, 0.02F, 0.05F), 1.25F);

      for (int i = 0; i < 3; i++) {
         // Three dust points 2.1 radians apart circle the altar at radius 1.2, turning 0.11
         // radians per progress tick, at heights 0.4, 1.1 and 1.8. Every fifth tick adds one
         // particle at the knot height of 3.2.
         double a = c.ticks * 0.11 + i * 2.1;
         w.m_8767_(red, x + Math.cos(a) * 1.2, y + 0.4 + i * 0.7, z + Math.sin(a) * 1.2, 1, 0.0, 0.0, 0.0, 0.0);
      }

      if (c.ticks % 5 == 0) {
         w.m_8767_(ParticleTypes.f_123810_, x, y + 3.2, z, 1, 0.1, 0.4, 0.1, 0.0);
      }
   }

   private static void pull(ServerPlayer p, BlockPos at) {
      ServerLevel w = p.m_284548_();
      Vec3 knot = Vec3.m_82512_(at).m_82520_(0.0, 3.0, 0.0);
      Vec3 eyes = p.m_146892_();
      DustParticleOptions red = new DustParticleOptions(new Vector3f(0.9F, 0.04F, 0.07F), 1.4F);

      for (int i = 1; i <= 8; i++) {
         // Eight points at 1/9 to 8/9 of the way from knot to eyes, leaving both ends bare.
         Vec3 q = knot.m_165921_(eyes, i / 9.0);
         w.m_8767_(red, q.f_82479_, q.f_82480_, q.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
      }
   }

   private static void wave(ServerLevel w, ServerPlayer p, Charge c) {
      // The knot index picks the SealKind constant by declaration order.
      SealKind kind = SealKind.values()[c.index];

      for (int i = 0; i < kind.waveCount(); i++) {
         Mob m = kind.wave().m_20615_(w);
         // A null creation ends the whole wave early and skips the message and sound below; mobs
         // already spawned stay tracked.
         if (m == null) {
            return;
         }

         // Each mob is placed at a random point on a ring 5 to 7 blocks from the altar centre, at
         // the altar's own y. It targets the cutting player and is tracked for cleanup.
         double a = w.f_46441_.m_188500_() * Math.PI * 2.0;
         double r = 5.0 + w.f_46441_.m_188500_() * 2.0;
         m.m_6034_(
            c.at.m_123341_() + 0.5 + Math.cos(a) * r,
            c.at.m_123342_(),
            c.at.m_123343_() + 0.5 + Math.sin(a) * r
         );
         m.m_6710_(p);
         w.m_7967_(m);
         c.waves.add(m);
      }

      p.m_5661_(Component.m_237115_("patch.thread.wave"), true);
      p.m_6330_(Uprising.SOUNDS.get("rift_emerge_crack").get(), SoundSource.PLAYERS, 0.7F, 0.78F);
   }

   @SubscribeEvent
   public static void leave(PlayerEvent.PlayerLoggedOutEvent e) {
      // Logging out drops the charge outright, so its progress is lost and its wave mobs are
      // discarded.
      Charge c = CHARGES.remove(e.getEntity().m_20148_());
      if (c != null) {
         cleanup(c);
      }
   }

   public static void homeHint(ServerLevel w) {
      if (w != null) {
         BossHomeData home = BossHomeData.get(w);
         if (home.generated()) {
            for (ServerPlayer p : w.m_6907_()) {
               // Needs a living player inside the generated boss home who still has knots left and
               // whose seals are open.
               if (p.m_6084_() && home.inside(p.m_20182_()) && !done(p) && SealGate.open(p)) {
                  CompoundTag n = state(p);
                  // thread_hint makes the hint show once per player until reset clears it.
                  if (!n.m_128471_("thread_hint")) {
                     n.m_128379_("thread_hint", true);
                     UprisingSavedData.get(p.f_8924_).m_77762_();
                     p.m_5661_(Component.m_237115_("patch.thread.hint"), false);
                     int index = next(p);
                     // When no site can be found only the general hint is sent.
                     BlockPos at = index < 0 ? null : siteOf(p, index);
                     if (at != null) {
                        p.m_5661_(
                           Component.m_237110_(
                              "patch.needle.thread",
                              Component.m_237115_(knot(index)),
                              SealGate.direction(p, at),
                              (int)Math.round(Vec3.m_82512_(at).m_82546_(p.m_20182_()).m_165924_())
                           ),
                           false
                        );
                        NeedleItem.guide(p, at);
                     }
                  }
               }
            }
         }
      }
   }

   public static void force(ServerPlayer p, int index) {
      // Sets the flag directly, with no charge, messages, waves or completion effects;
      // out-of-range indexes are ignored.
      if (index >= 0 && index < 3) {
         state(p).m_128379_("thread_cut_" + index, true);
         UprisingSavedData.get(p.f_8924_).m_77762_();
      }
   }

   /**
    * Clears all three cut flags and the hint flag, then cancels any running charge and discards
    * its mobs, so the player starts over.
    */
   public static void reset(ServerPlayer p) {
      CompoundTag n = state(p);

      for (int i = 0; i < 3; i++) {
         n.m_128473_("thread_cut_" + i);
      }

      n.m_128473_("thread_hint");
      UprisingSavedData.get(p.f_8924_).m_77762_();
      Charge c = CHARGES.remove(p.m_20148_());
      if (c != null) {
         cleanup(c);
      }
   }

   public static Component tension(ServerPlayer p) {
      return Component.m_237110_("patch.thread.sealed", cutCount(p));
   }

   /**
    * Outcome of begin; only STARTED creates a charge.
    */
   public static enum Result {
      STARTED,
      ALREADY,
      BUSY,
      SEALS,
      FAR,
      LOST;
   }

   /**
    * ticks is progress toward CUT_TICKS, nextWave the next WAVES index and age the total ticks
    * since begin. paused and warned limit their messages to one per change, and waves holds the
    * mobs to discard.
    */
   private static final class Charge {
      final int index;
      final BlockPos at;
      int ticks;
      int nextWave;
      int age;
      boolean paused;
      boolean warned;
      final List<Mob> waves = new ArrayList<>();

      Charge(int index, BlockPos at) {
         this.index = index;
         this.at = at;
      }
   }
}
