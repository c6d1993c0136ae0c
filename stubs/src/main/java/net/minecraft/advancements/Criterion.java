// Stand-in for the host's Criterion: one named condition of an advancement (only its trigger id is kept).
package net.minecraft.advancements;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public class Criterion {
    @Nullable private final ResourceLocation trigger;

    public Criterion() { this(null); }
    public Criterion(@Nullable ResourceLocation trigger) { this.trigger = trigger; }

    @Nullable public ResourceLocation getTrigger() { return trigger; }
}
