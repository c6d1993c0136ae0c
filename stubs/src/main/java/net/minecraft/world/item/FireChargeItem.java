// Stand-in for the host's FireChargeItem: the fire charge.
package net.minecraft.world.item;

public class FireChargeItem extends Item {
    public FireChargeItem(Properties p) { super(p); }
}
