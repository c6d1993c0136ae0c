// Stand-in for the host's LookControl: turns the mob's head toward a point or entity.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public LookControl(Mob mob) { this.mob = mob; }

    /**
     * Fixed at 10 and 40 here, whereas the game takes the mob's head rotation speed and maximum
     * head pitch.
     */
    public void setLookAt(double x, double y, double z) { setLookAt(x, y, z, 10.0F, 40.0F); }
    public void m_24946_(double x, double y, double z) { setLookAt(x, y, z); }

    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        yMaxRotSpeed = yMax;
        xMaxRotAngle = xMax;
        lookAtCooldown = 2;
    }
    public void m_24950_(double x, double y, double z, float yMax, float xMax) { setLookAt(x, y, z, yMax, xMax); }

    public void setLookAt(Entity entity, float yMax, float xMax) {
        setLookAt(entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), yMax, xMax);
    }
    public void m_24960_(Entity entity, float yMax, float xMax) { setLookAt(entity, yMax, xMax); }

    public void setLookAt(Entity entity) { setLookAt(entity, 10.0F, 40.0F); }

    public boolean isLookingAtTarget() { return lookAtCooldown > 0; }

    public double getWantedX() { return wantedX; }
    public double getWantedY() { return wantedY; }
    public double getWantedZ() { return wantedZ; }

    public void tick() {
        // With no target, this stub leaves the head as it is; the game resets pitch and turns the
        // head back toward the body each tick.
        if (lookAtCooldown <= 0) return;
        lookAtCooldown--;
        double dx = wantedX - mob.m_20185_();
        double dy = wantedY - mob.m_20188_();
        double dz = wantedZ - mob.m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);
        if (h > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
            float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            float pitch = (float) -(Math.atan2(dy, h) * (180.0 / Math.PI));
            mob.m_5616_(rotateTowards(mob.m_6080_(), yaw, yMaxRotSpeed));
            mob.m_146926_(rotateTowards(mob.m_146909_(), pitch, xMaxRotAngle));
        }
    }
    public void m_8128_() { tick(); }

    protected static float rotateTowards(float from, float to, float maxDelta) {
        float d = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
        d = Math.max(-maxDelta, Math.min(maxDelta, d));
        return from + d;
    }
}
