// Stand-in for the host's EmptyFluid: no fluid at all.
package net.minecraft.world.level.material;

public class EmptyFluid extends Fluid {
}
