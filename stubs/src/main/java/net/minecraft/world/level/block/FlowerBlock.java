// Stand-in for the host's FlowerBlock: a small plant with a suspicious-stew effect.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class FlowerBlock extends BushBlock {
    private final Supplier<MobEffect> effect;
    private final int duration;

    public FlowerBlock(Supplier<MobEffect> effect, int seconds, BlockBehaviour.Properties properties) {
        super(properties);
        this.effect = effect;
        // This stub always multiplies by 20, but the game keeps the seconds unscaled for an
        // instant effect.
        this.duration = seconds * 20;
    }
    public FlowerBlock(MobEffect effect, int seconds, BlockBehaviour.Properties properties) { this(() -> effect, seconds, properties); }

    public MobEffect getSuspiciousEffect() { return effect.get(); }
    public int getEffectDuration() { return duration; }
}
