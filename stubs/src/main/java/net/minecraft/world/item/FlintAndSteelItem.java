// Stand-in for the host's FlintAndSteelItem: the fire-lighting tool.
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties p) { super(p); }
}
