/*
 * Holds comfort and presentation settings as constants: toggles for overlays, camera, text shake,
 * custom menu and loading screens, plus intensity and gain levels, each in a holder whose value is
 * set once.
 */
package dev.zenlalor.uprising.content;

public final class ComfortConfig {
    public static final Fixed<Boolean> OVERLAYS = new Fixed<>(true);
    public static final Fixed<Boolean> CAMERA = new Fixed<>(false);
    public static final Fixed<Boolean> TEXT_SHAKE = new Fixed<>(true);
    public static final Fixed<Boolean> CUSTOM_MENU = new Fixed<>(true);
    public static final Fixed<Boolean> CUSTOM_LOADING = new Fixed<>(true);
    public static final Fixed<Boolean> MENU_MOTION = new Fixed<>(true);
    public static final Fixed<Boolean> MENU_MUSIC = new Fixed<>(true);
    public static final Fixed<Double> INTENSITY = new Fixed<>(0.72);
    public static final Fixed<Double> SFX_GAIN = new Fixed<>(1.0);
    public static final Fixed<Double> MENU_MUSIC_GAIN = new Fixed<>(0.35);

    /**
     * get() returns the record component, the same as value(); with no setter, each setting keeps
     * its initial value.
     */
    public record Fixed<T>(T value) { public T get() { return value; } }
}
