// Stand-in for the host's Enemy: marks hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
