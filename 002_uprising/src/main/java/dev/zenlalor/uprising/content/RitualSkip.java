package dev.zenlalor.uprising.content;

import net.minecraft.server.level.ServerPlayer;

/**
 * Голосование пати за пропуск ритуала; сами голоса учитывает босс.
 */
public final class RitualSkip {
    /** Голос принимается только во второй фазе, в окне [OPENS, LANDING) тиков. */
    public static final int OPENS = 120, LANDING = 5_460;
    /** 1.2 с удержания. */
    public static final int HOLD_TICKS = 24;

    private RitualSkip() {
    }

    /**
     * Both bounds are checked, so the window is open at clock 120 and already closed at clock
     * 5460.
     */
    public static boolean open(int stage, int clock) {
        return stage == 2 && clock >= OPENS && clock < LANDING;
    }

    /** Передаёт голос игрока боссу. */
    public static boolean request(RitualBossEntity boss, ServerPlayer p) {
        return boss != null && p != null && boss.voteSkip(p);
    }

    public static boolean passes(int votes, int electorate) {
        // With no electorate a single vote passes; otherwise the vote must be unanimous, e.g. 3 of
        // 3 passes and 2 of 3 does not.
        return electorate <= 0 ? votes > 0 : votes >= electorate;
    }
}
