// Stand-in for the host's DamageType: a kind of damage: message id and exhaustion.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) { this(msgId, 0.1F); }
    public String m_269310_() { return msgId; }
    public float m_269389_() { return exhaustion; }
}
