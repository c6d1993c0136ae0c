package dev.zenlalor.uprising.content;

/** Tick timing of the ritual dialogue lines and the fade that follows them. */
public final class RitualDialogue {
    public static final int FIRST_LINE = 600;
    public static final int COUNT = 12;
    public static final int LINE_TICKS = 80;
    /**
     * 600 + 11 * 80 + 80 = 1560.
     */
    public static final int LAST_LINE_END = FIRST_LINE + (COUNT - 1) * LINE_TICKS + LINE_TICKS;
    /**
     * 1660, starting 100 ticks after the last line ends.
     */
    public static final int FADE_START = LAST_LINE_END + 100;

    private RitualDialogue() {
    }
}
