/*
 * Saved per-world record of where each of the three knot altars stands, keyed by index 0 to 2 and
 * written as packed block positions. site plans a position on first request and stores it. The
 * search tries rings around the boss home for flat open ground far from the home, other knots,
 * seal sites and the god trial site. site then builds the altar there; later requests return the
 * stored spot, rebuilding the structure if the altar block is missing from a loaded chunk. which
 * maps a position back to its index.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.god.GodContent;
import dev.zenlalor.uprising.god.GodTrialData;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;

public final class ThreadKnots extends SavedData {
   public static final int COUNT = 3;
   private static final int SPAN = 9;
   private static final int CLEAR = 7;
   private final Map<Integer, BlockPos> sites = new HashMap<>();

   /**
    * Stored under "patch_thread_knots" on the level the server returns from m_129783_, so every
    * level passed in shares one instance.
    */
   public static ThreadKnots get(ServerLevel w) {
      return (ThreadKnots)w.m_7654_()
         .m_129783_()
         .m_8895_()
         .m_164861_(ThreadKnots::load, ThreadKnots::new, "patch_thread_knots");
   }

   public static ThreadKnots load(CompoundTag n) {
      ThreadKnots d = new ThreadKnots();
      CompoundTag rows = n.m_128469_("Sites");

      for (String key : rows.m_128431_()) {
         try {
            // Keys are index strings and values are packed longs; a key that is not a number is
            // skipped.
            d.sites.put(Integer.parseInt(key), BlockPos.m_122022_(rows.m_128454_(key)));
         } catch (NumberFormatException e) {
         }
      }

      return d;
   }

   public CompoundTag m_7176_(CompoundTag n) {
      CompoundTag rows = new CompoundTag();
      this.sites.forEach((k, v) -> rows.m_128356_(Integer.toString(k), v.m_121878_()));
      n.m_128365_("Sites", rows);
      return n;
   }

   // Returns the knot's position, planning it on first use and rebuilding it if the altar is gone.
   public BlockPos site(ServerLevel w, int index) {
      if (index >= 0 && index < 3) {
         BlockPos at = this.sites.get(index);
         // A stored site is kept for good: a missing altar is rebuilt at the same spot, not
         // planned again. Only a first-time plan marks the data dirty.
         if (at != null && this.intact(w, at)) {
            return at;
         } else {
            if (at == null) {
               at = this.plan(w, index);
               if (at == null) {
                  return null;
               }

               this.sites.put(index, at);
               this.m_77762_();
            }

            this.build(w, index, at);
            return at;
         }
      } else {
         return null;
      }
   }

   /**
    * Searches stored sites only and never plans; returns -1 when nothing matches.
    */
   public int which(ServerLevel w, BlockPos at) {
      for (int i = 0; i < 3; i++) {
         BlockPos site = this.sites.get(i);
         if (site != null && site.equals(at)) {
            return i;
         }
      }

      return -1;
   }

   // Unloaded chunks count as intact.
   private boolean intact(ServerLevel w, BlockPos at) {
      return !w.m_46805_(at) || w.m_8055_(at).m_60713_((Block)GodContent.ALTAR.get());
   }

   private BlockPos plan(ServerLevel w, int index) {
      BossHomeData home = BossHomeData.get(w);
      if (!home.generated()) {
         return null;
      } else {
         // The base angle, from 1.3 to about 7.57 radians, is fixed by the world seed. Each index
         // adds 2.0943951, a third of a turn, and each attempt adds 0.618. Radius is 430 plus 130
         // per index, plus 160 for attempts 10 to 15 through integer division; for example index 1
         // at attempt 12 uses 720.
         double base = Math.abs(w.m_7328_() % 6271L) / 1000.0 + 1.3;
         BlockPos god = GodTrialData.get(w.m_7654_()).site;

         for (int attempt = 0; attempt < 16; attempt++) {
            double a = base + index * 2.0943951 + attempt * 0.618;
            int radius = 430 + index * 130 + attempt / 10 * 160;
            int x = home.position().m_123341_() + (int)Math.round(Math.cos(a) * radius);
            int z = home.position().m_123343_() + (int)Math.round(Math.sin(a) * radius);
            BlockPos candidate = this.flat(w, x, z);
            // Rejects spots within 300 blocks of the home, since 90000 is 300 squared.
            if (candidate != null && !(home.position().m_123331_(candidate) < 90000.0)) {
               boolean crowded = false;

               for (BlockPos other : this.sites.values()) {
                  if (other.m_123331_(candidate) < 65536.0) {
                     crowded = true;
                     break;
                  }
               }

               // Also rejects spots within 256 blocks (65536 squared) of another knot or the god
               // site, or near a seal site per SealSites.near with 384. After 16 failed attempts
               // the result is null.
               if (!crowded && !SealSites.get(w).near(candidate, 384.0) && (god == null || !(god.m_123331_(candidate) < 65536.0))) {
                  return candidate;
               }
            }
         }

         return null;
      }
   }

   // Finds a level, dry, open spot around (x, z), or null.
   private BlockPos flat(ServerLevel w, int x, int z) {
      // Both corners of the 19 by 19 area plus a 2 block margin must lie inside the world border.
      if (!w.m_6857_().m_61937_(new BlockPos(x - 9 - 2, 80, z - 9 - 2))
         || !w.m_6857_().m_61937_(new BlockPos(x + 9 + 2, 80, z + 9 + 2))) {
         return null;
      } else {
         // Chunks covering the area are loaded first, so heightmap and block reads see real
         // terrain.
         for (int cx = Math.floorDiv(x - 9 - 2, 16); cx <= Math.floorDiv(x + 9 + 2, 16); cx++) {
            for (int cz = Math.floorDiv(z - 9 - 2, 16); cz <= Math.floorDiv(z + 9 + 2, 16); cz++) {
               w.m_6325_(cx, cz);
            }
         }

         int low = Integer.MAX_VALUE;
         int high = Integer.MIN_VALUE;

         for (int dx = -9; dx <= 9; dx++) {
            for (int dz = -9; dz <= 9; dz++) {
               // Each of the 361 columns must stand on a block with no fluid and a sturdy top
               // face. That block must be outside both tags checked, hold no block entity and not
               // be a pursuit block; any one failure rejects the spot.
               int top = w.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + dx, z + dz);
               low = Math.min(low, top);
               high = Math.max(high, top);
               BlockPos ground = new BlockPos(x + dx, top - 1, z + dz);
               BlockState state = w.m_8055_(ground);
               if (!w.m_6425_(ground).m_76178_()
                  || !state.m_60783_(w, ground, Direction.UP)
                  || state.m_204336_(BlockTags.f_13035_)
                  || state.m_204336_(BlockTags.f_13106_)
                  || w.m_7702_(ground) != null
                  || UprisingSavedData.get(w.m_7654_()).pursuitBlock(w, ground)) {
                  return null;
               }
            }
         }

         // The height spread must be at most 9, and the highest top must sit at least 16 below
         // build height and more than 2 above the bottom. Then the 15 by 15 by 4 volume from that
         // top upward must be air with no fluid; the altar goes at that highest top.
         if (high - low <= 9 && high < w.m_151558_() - 16 && high > w.m_141937_() + 2) {
            BlockPos center = new BlockPos(x, high, z);

            for (int dx = -7; dx <= 7; dx++) {
               for (int dz = -7; dz <= 7; dz++) {
                  for (int dy = 0; dy <= 3; dy++) {
                     BlockPos at = center.m_7918_(dx, dy, dz);
                     if (!w.m_46859_(at) || !w.m_6425_(at).m_76178_()) {
                        return null;
                     }
                  }
               }
            }

            return center;
         } else {
            return null;
         }
      }
   }

   private void build(ServerLevel w, int index, BlockPos c) {
      // Places blocks only in the Level.f_46428_ dimension; in any other level nothing is built.
      if (w.m_46472_().equals(Level.f_46428_)) {
         for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
               double r = Math.hypot(dx, dz);
               // Inside a disc of radius 7.4, the floor goes one block below the altar, one block
               // type beyond 5.8 and another within it. Six layers above are cleared to air with
               // flag 2.
               if (!(r > 7.4)) {
                  BlockPos floor = c.m_7918_(dx, -1, dz);
                  w.m_7731_(floor, (r > 5.8 ? Blocks.f_50730_ : Blocks.f_50735_).m_49966_(), 3);

                  for (int dy = 0; dy <= 5; dy++) {
                     BlockPos air = c.m_7918_(dx, dy, dz);
                     if (!w.m_46859_(air)) {
                        w.m_7731_(air, Blocks.f_50016_.m_49966_(), 2);
                     }
                  }
               }
            }
         }

         for (int i = 0; i < 4; i++) {
            double a = i * Math.PI / 2.0 + 0.7853981633974483;
            // Four pillars at 45, 135, 225 and 315 degrees; cos 45 degrees times 5.4 rounds to 4,
            // so they stand at (+-4, +-4), six blocks high with a cap at y 6.
            int x = (int)Math.round(Math.cos(a) * 5.4);
            int z = (int)Math.round(Math.sin(a) * 5.4);

            for (int y = 0; y < 6; y++) {
               w.m_7731_(c.m_7918_(x, y, z), Blocks.f_50723_.m_49966_(), 3);
            }

            w.m_7731_(c.m_7918_(x, 6, z), Blocks.f_50452_.m_49966_(), 3);
         }

         // A central column from y 3 to 11 over a single block at y 2, then the altar block at the
         // centre, which is the block intact checks for.
         for (int y = 3; y <= 11; y++) {
            w.m_7731_(c.m_7918_(0, y, 0), Blocks.f_50214_.m_49966_(), 3);
         }

         w.m_7731_(c.m_7918_(0, 2, 0), Blocks.f_50330_.m_49966_(), 3);
         w.m_7731_(c, ((Block)GodContent.ALTAR.get()).m_49966_(), 3);
      }
   }
}
