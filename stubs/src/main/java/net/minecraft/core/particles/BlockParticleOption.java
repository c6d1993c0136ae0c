// Stand-in for the host's BlockParticleOption: block-textured particles (break dust, falling dust).
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) { this.type = type; this.state = state; }
    public BlockState getState() { return state; }
    @Override public ParticleType<BlockParticleOption> getType() { return type; }
    /**
     * The game writes the state via BlockStateParser.serialize; here, its toString.
     */
    @Override public String writeToString() { return type.idString() + " " + state; }
    @Override public String toString() { return writeToString(); }
}
