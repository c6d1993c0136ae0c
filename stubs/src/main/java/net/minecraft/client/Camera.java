// Stand-in for the host's Camera: the viewpoint, set from the camera entity's eyes.
package net.minecraft.client;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private boolean initialized;
    private Entity entity;
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;
    private boolean detached;

    /** setup: puts the camera at the entity's eyes with its rotation. */
    public void setup(Entity entity, boolean detached, float partialTick) {
        this.initialized = true;
        this.entity = entity;
        this.detached = detached;
        // Uses the entity's current eye position and rotation: partialTick is ignored and a
        // detached camera stays at the eyes, where the game interpolates and pulls it back.
        if (entity != null) {
            this.position = entity.m_146892_();
            this.xRot = entity.m_146909_();
            this.yRot = entity.m_146908_();
        }
    }

    /** getPosition */
    public Vec3 m_90583_() { return position; }
    public Vec3 getPosition() { return position; }

    /** getBlockPosition */
    public BlockPos m_90588_() { return BlockPos.m_274446_(position); }

    /** getEntity */
    public Entity m_90592_() { return entity; }
    public Entity getEntity() { return entity; }

    /** isInitialized */
    public boolean m_90593_() { return initialized; }

    /** isDetached */
    public boolean m_90594_() { return detached; }

    /** getXRot */
    public float m_90589_() { return xRot; }
    public float getXRot() { return xRot; }

    /** getYRot */
    public float m_90590_() { return yRot; }
    public float getYRot() { return yRot; }

    /** rotation */
    public Quaternionf m_253121_() {
        return new Quaternionf().rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0);
    }

    /** getLookVector */
    public Vector3f m_253058_() {
        return new Vector3f(0, 0, 1).rotate(new Quaternionf().rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0));
    }

    public void setPosition(Vec3 position) { this.position = position; }

    public void setRotation(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }
}
