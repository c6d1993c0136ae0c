// Stand-in for the host's MoveControl: steps the mob in a straight line toward the wanted position.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;
    private boolean arrived;

    public MoveControl(Mob mob) { this.mob = mob; }

    public boolean hasWanted() { return operation == Operation.MOVE_TO; }
    public boolean m_24995_() { return hasWanted(); }

    public double getSpeedModifier() { return speedModifier; }
    public double m_24999_() { return getSpeedModifier(); }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }
    public void m_6849_(double x, double y, double z, double speed) { setWantedPosition(x, y, z, speed); }

    public double getWantedX() { return wantedX; }
    public double getWantedY() { return wantedY; }
    public double getWantedZ() { return wantedZ; }

    /**
     * Sets the mob's motion for this tick straight at the wanted point (level ground: horizontal
     * only, gravity and the block check do the rest; no-gravity mobs fly the full line). Speed is
     * what the game's walking reaches for speed modifier x movement_speed = s: 1.6 s^2 blocks a tick.
     * A mob pressed against a block on the ground jumps.
     */
    public void tick() {
        if (operation != Operation.MOVE_TO) {
            if (arrived) {
                arrived = false;
                Vec3 v = mob.m_20184_();
                mob.m_20334_(0.0, v.f_82480_, 0.0);
            }
            return;
        }
        boolean flying = mob.m_20068_() || mob.f_19794_;
        double dx = wantedX - mob.m_20185_();
        double dy = flying ? wantedY - mob.m_20186_() : 0.0;
        double dz = wantedZ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dx * dx + dz * dz > 1.0E-7) {
            float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            mob.m_146922_(yaw);
            mob.f_20883_ = yaw;
        }
        double s = speedModifier * mob.m_21133_(Attributes.MOVEMENT_SPEED);
        double step = 1.596 * s * s;
        Vec3 v = mob.m_20184_();
        if (step <= 0.0 || dist < 1.0E-4) {
            mob.m_20334_(0.0, flying ? 0.0 : v.f_82480_, 0.0);
            operation = Operation.WAIT;
            return;
        }
        double f = Math.min(step, dist) / dist;
        if (dist <= step) {
            operation = Operation.WAIT;
            arrived = true;
        }
        double vy = flying ? dy * f : v.f_82480_;
        if (!flying && mob.f_19862_ && mob.m_20096_()) vy = 0.42;
        mob.m_20334_(dx * f, vy, dz * f);
    }
    public void m_8126_() { tick(); }

    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }
}
