/*
 * Holds fixed settings as static constants, each wrapped in a Fixed record whose get returns the
 * value it was built with, so nothing in this class changes them at run time.
 */
package dev.zenlalor.uprising.content;

public final class HorrorConfig {
    public static final Fixed<Integer> PHASE_SECONDS = new Fixed<>(600);
    public static final Fixed<Integer> EVENT_SECONDS = new Fixed<>(25);
    public static final Fixed<Integer> MAX_HUNTERS = new Fixed<>(2);
    public static final Fixed<Integer> SCAR_BUDGET = new Fixed<>(256);
    public static final Fixed<Boolean> OVERLAYS = new Fixed<>(true);
    public static final Fixed<Boolean> CAMERA = new Fixed<>(false);
    public static final Fixed<Boolean> HUNTERS = new Fixed<>(true);
    public static final Fixed<Boolean> DESTRUCTION = new Fixed<>(true);
    public static final Fixed<Boolean> WORLD_SCARS = new Fixed<>(true);

    /**
     * Fixed is a one-component record, so its value cannot be reassigned after construction.
     */
    public record Fixed<T>(T value) {
        public T get() { return value; }
    }
}
