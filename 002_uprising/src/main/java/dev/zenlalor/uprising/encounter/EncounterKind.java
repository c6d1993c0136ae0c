/*
 * Encounter kinds; id() is the lowercase name used in command literals.
 */
package dev.zenlalor.uprising.encounter;

import java.util.Locale;

public enum EncounterKind {
    WINDOW, DOORSTEP, FOLLOWER, TREELINE, WAKING, CROSSING, MINE, WATER, PUNISHER;
    public String id() { return name().toLowerCase(Locale.ROOT); }
}
