// Stand-in for the host's Snowball: a thrown snowball.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * No hit handling here; the game's snowball breaks on impact.
 */
public class Snowball extends ThrowableItemProjectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
    }

    public static Snowball thrownBy(Level level, LivingEntity shooter) {
        Snowball s = new Snowball(net.minecraft.world.entity.EntityType.SNOWBALL, level);
        s.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        s.setOwner(shooter);
        return s;
    }
}
