// Stand-in for the host's WalkAnimationState: limb swing speed and position, for renderers.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld, speed, position;

    public void setSpeed(float s) { speed = s; }
    public void m_267771_(float s) { setSpeed(s); }
    public void update(float target, float factor) {
        speedOld = speed;
        speed += (target - speed) * factor;
        position += speed;
    }
    public void m_267566_(float target, float factor) { update(target, factor); }
    public float speed() { return speed; }
    public float m_267731_() { return speed; }
    public float speed(float partial) { return speedOld + (speed - speedOld) * partial; }
    public float m_267711_(float partial) { return speed(partial); }
    public float position() { return position; }
    public float m_267756_() { return position; }
    public float position(float partial) { return position - speed * (1.0F - partial); }
    public float m_267590_(float partial) { return position(partial); }
    public boolean isMoving() { return speed > 1.0E-5F; }
}
