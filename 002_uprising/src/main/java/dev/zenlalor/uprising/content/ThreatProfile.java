/*
 * Holds fixed combat numbers for three threats as static constants: hit values, one charge speed
 * and several tick counts, with no state or behaviour.
 */
package dev.zenlalor.uprising.content;

/** Centralised combat tuning for the threats. */
public final class ThreatProfile {
    public static final float HUNTER_HIT = 8F;
    public static final float REDACTOR_HIT = 10F;
    public static final float CHOIR_HIT = 5F;
    public static final double REDACTOR_CHARGE_SPEED = 0.62;
    public static final int REDACTOR_CHARGE_TICKS = 140;
    public static final int REDACTOR_GAZE_LIMIT = 70;
    public static final int CHOIR_HIT_INTERVAL = 60;
    public static final int CHOIR_ESCALATION_TICKS = 180;

    /**
     * The private constructor stops instances from being created, so the class only serves its
     * constants.
     */
    private ThreatProfile() {}
}
