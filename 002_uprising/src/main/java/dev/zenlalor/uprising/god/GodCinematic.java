/*
 * Holds named animation channels for two boss sequences as keyframe tables: emergence lasts 240
 * ticks and collapse 280. value samples one channel at an age using smootherstep easing, and only
 * phase 4 selects the collapse set. portal turns an age into a 0 to 1 fade that rises at the start
 * and falls at the end.
 */
package dev.zenlalor.uprising.god;

import java.util.Map;

public final class GodCinematic {
    public static final int EMERGENCE_TICKS = 240;
    public static final int DEFEAT_TICKS = 280;

    /**
     * Each row is {tick, value} with ascending ticks, and each channel's last tick equals the
     * sequence length.
     */
    private static final Map<String, double[][]> EMERGENCE = Map.ofEntries(
            Map.entry("rise", new double[][]{{0, -68}, {18, -48}, {44, -38}, {66, -37}, {84, -34}, {114, -25}, {128, -26}, {150, -20}, {169, -15}, {194, -4}, {211, .6}, {228, 0}, {240, 0}}),
            Map.entry("lean", new double[][]{{0, .94}, {66, .94}, {128, .88}, {150, .78}, {171, .62}, {195, .22}, {218, 0}, {240, 0}}),
            Map.entry("fold", new double[][]{{0, 1}, {75, 1}, {132, .85}, {168, .48}, {204, -.08}, {229, 0}, {240, 0}}),
            Map.entry("left", new double[][]{{0, 0}, {19, 0}, {42, 1}, {135, 1}, {165, 0}, {240, 0}}),
            Map.entry("right", new double[][]{{0, 0}, {36, 0}, {62, 1}, {140, 1}, {170, 0}, {240, 0}}),
            Map.entry("footL", new double[][]{{0, 0}, {144, 0}, {168, 1}, {240, 1}}),
            Map.entry("footR", new double[][]{{0, 0}, {171, 0}, {194, 1}, {240, 1}}),
            Map.entry("brace", new double[][]{{0, 0}, {240, 0}}),
            Map.entry("strain", new double[][]{{0, 0}, {70, 0}, {92, 1}, {148, 1}, {173, 0}, {240, 0}}),
            Map.entry("shock", new double[][]{{0, 0}, {185, 0}, {199, 1}, {221, 0}, {240, 0}}),
            Map.entry("back", new double[][]{{0, -5}, {132, -5}, {182, -2}, {218, 0}, {240, 0}}));
    /**
     * Collapse adds channels (roll, x, reach, head, lash) that emergence lacks; sampling one of
     * them in emergence hits the null check and returns 0.
     */
    private static final Map<String, double[][]> COLLAPSE = Map.ofEntries(
            Map.entry("rise", new double[][]{{0, 0}, {18, 1.4}, {44, -10}, {72, -26}, {94, -30}, {128, -20.6}, {145, -22}, {168, -26}, {194, -28}, {220, -28}, {238, -35}, {252, -60}, {268, -70}, {280, -70}}),
            Map.entry("lean", new double[][]{{0, 0}, {18, -.09}, {44, .36}, {72, .86}, {94, 1}, {128, .94}, {194, 1.02}, {238, 1.1}, {280, 1.1}}),
            Map.entry("fold", new double[][]{{0, 0}, {18, -.22}, {44, .2}, {85, .55}, {128, .12}, {162, .45}, {194, .55}, {220, .64}, {250, 1}, {280, 1}}),
            Map.entry("left", new double[][]{{0, 0}, {38, 0}, {66, 1}, {168, 1}, {190, 0}, {280, 0}}),
            Map.entry("right", new double[][]{{0, 0}, {46, 0}, {80, 1}, {220, 1}, {244, 0}, {280, 0}}),
            Map.entry("footL", new double[][]{{0, 1}, {18, 1}, {60, 0}, {280, 0}}),
            Map.entry("footR", new double[][]{{0, 1}, {12, 1}, {44, 0}, {280, 0}}),
            Map.entry("brace", new double[][]{{0, 0}, {280, 0}}),
            Map.entry("strain", new double[][]{{0, 0}, {50, 0}, {78, 1}, {148, 1}, {226, .85}, {250, 0}, {280, 0}}),
            Map.entry("shock", new double[][]{{0, 0}, {18, 1}, {36, 0}, {110, 0}, {128, 1}, {155, 0}, {222, 0}, {240, 1}, {258, 0}, {280, 0}}),
            Map.entry("back", new double[][]{{0, 0}, {44, -1}, {80, -5}, {280, -5}}),
            Map.entry("roll", new double[][]{{0, 0}, {145, 0}, {168, -.05}, {194, -.28}, {224, -.30}, {244, -.48}, {280, -.48}}),
            Map.entry("x", new double[][]{{0, 0}, {168, 0}, {194, 2.2}, {224, 2.2}, {252, 4}, {280, 4}}),
            Map.entry("reach", new double[][]{{0, 0}, {190, 0}, {206, 1}, {214, 1}, {242, 0}, {280, 0}}),
            Map.entry("head", new double[][]{{0, 0}, {18, -.25}, {50, 0}, {86, -.15}, {128, -.55}, {166, -.30}, {220, -.28}, {254, .2}, {280, .2}}),
            Map.entry("lash", new double[][]{{0, 0}, {18, 1}, {38, 0}, {100, 0}, {130, 1}, {160, 0}, {186, .8}, {210, 0}, {240, 1}, {260, 0}, {280, 0}})
    );

    private GodCinematic() {
    }

    // Interpolates between keyframes with a smootherstep curve.
    private static double at(double[][] keys, double age) {
        if (keys == null) return 0;
        // Ages before the first key hold its value, and ages after the last key fall through to
        // the final value.
        if (age <= keys[0][0]) return keys[0][1];
        for (int i = 1; i < keys.length; i++) {
            if (age <= keys[i][0]) {
                double[] a = keys[i - 1], b = keys[i];
                double u = (age - a[0]) / (b[0] - a[0]);
                // Smootherstep 6u⁵ - 15u⁴ + 10u³; for emergence rise at age 9, u = 0.5 eases to
                // 0.5, so the result is -68 + 20 × 0.5 = -58.
                u = u * u * u * (u * (u * 6 - 15) + 10);
                return a[1] + (b[1] - a[1]) * u;
            }
        }
        return keys[keys.length - 1][1];
    }

    public static double value(int phase, String track, double age) {
        // Every phase except 4 reads the emergence tables, even after emergence has ended.
        return at((phase == 4 ? COLLAPSE : EMERGENCE).get(track), age);
    }

    public static float portal(int phase, double age) {
        double max = phase == 0 ? EMERGENCE_TICKS : DEFEAT_TICKS;
        // The fade rises over the first 18 ticks and falls over the last 32 (phase 0) or 18
        // (others); for phase 0 at age 224, (240 - 224) / 32 = 0.5 gives 0.5.
        return (float) Math.min(smooth(age / 18.0), smooth((max - age) / (phase == 0 ? 32.0 : 18.0)));
    }

    private static double smooth(double u) {
        // Clamps to [0, 1] before smoothstep 3u² - 2u³, so ages outside the window return exactly
        // 0 or 1.
        u = Math.max(0, Math.min(1, u));
        return u * u * (3 - 2 * u);
    }
}
