// Stand-in for the host's Heightmap: the kinds of column heights (first block from the top that counts).
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG("WORLD_SURFACE_WG", s -> !s.isAir()),
        WORLD_SURFACE("WORLD_SURFACE", s -> !s.isAir()),
        OCEAN_FLOOR_WG("OCEAN_FLOOR_WG", BlockState::blocksMotion),
        OCEAN_FLOOR("OCEAN_FLOOR", BlockState::blocksMotion),
        MOTION_BLOCKING("MOTION_BLOCKING", s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES("MOTION_BLOCKING_NO_LEAVES",
                s -> (s.blocksMotion() || !s.getFluidState().isEmpty()) && !(s.getBlock() instanceof LeavesBlock));

        private final String key;
        private final Predicate<BlockState> opaque;
        Types(String key, Predicate<BlockState> opaque) { this.key = key; this.opaque = opaque; }
        public String getSerializationKey() { return key; }
        /** Whether a block of this state counts as the top of the column. */
        public Predicate<BlockState> isOpaque() { return opaque; }
        public String m_64294_() { return getSerializationKey(); }
        public Predicate<BlockState> m_64299_() { return isOpaque(); }
    }
}
