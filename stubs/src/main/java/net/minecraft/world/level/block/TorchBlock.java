// Stand-in for the host's TorchBlock: a standing torch with its flame particle.
package net.minecraft.world.level.block;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class TorchBlock extends Block {
    protected final ParticleOptions flameParticle;
    public TorchBlock(BlockBehaviour.Properties properties, ParticleOptions flame) {
        super(properties);
        this.flameParticle = flame;
    }
}
