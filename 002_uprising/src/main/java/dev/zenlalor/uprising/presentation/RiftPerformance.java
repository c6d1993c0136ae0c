/*
 * Produces, for one frame, the figure's vertical offset and an adjusted copy of the rift control
 * array. rise depends only on stage and age. controls first takes base targets from
 * InkRig.targets, mapping gesture 2 to WINDUP, 1 to LISTEN and any other value to HOVER, then adds
 * stage- and gesture-specific offsets to fixed slots. Stage 1 gets two separate blocks, a gesture
 * block and a sway-plus-strike block; every offset is added, so their order does not change the
 * result.
 */
package dev.zenlalor.uprising.presentation;

/// Stage- and gesture-driven offsets layered over the InkRig rift control targets, plus the
/// vertical rise of the figure per stage.
public final class RiftPerformance {
    public static double rise(int stage, double age) {
        // Stage 0 climbs from 27 units down in three steps starting at ages 140, 300 and 470, the
        // same ages as the blink pulses in RiftRig3D.pose. The four weights sum to 1, so the
        // offset is 0 once every term reaches 1. Before age 140 every settle term is 0 and only
        // the 0.10 smooth term moves it.
        if (stage == 0) {
            return -27 * (1 - (0.10 * ColossusMotion.smooth((age - 30) / 470)
                    + 0.26 * RiftRig3D.settle((age - 140) / 70)
                    + 0.30 * RiftRig3D.settle((age - 300) / 75)
                    + 0.34 * RiftRig3D.settle((age - 470) / 60)));
        }
        // Stage 2 sinks by up to 4.2 units, with the same 0.58/0.42 split and start ages 6 and 92
        // as the collapse in RiftRig3D.pose.
        if (stage == 2) {
            return -4.2 * (0.58 * ColossusMotion.smooth((age - 6) / 70)
                    + 0.42 * ColossusMotion.smooth((age - 92) / 80));
        }
        return 0;
    }

    /// Control values for the rift; the last two entries are always zeroed.
    public static float[] controls(int stage, float age, int gesture, float gesturalAge, int seed) {
        InkRig.Activity activity = gesture == 2 ? InkRig.Activity.WINDUP
                : gesture == 1 ? InkRig.Activity.LISTEN : InkRig.Activity.HOVER;
        float[] control = InkRig.targets(InkRig.Kind.RIFT, new InkRig.Motion(activity, gesturalAge,
                0, age, seed, 0, 0));
        double time = age / 20;
        if (stage == 0) {
            // brace is 0 at age 0, 1 at age 80 and back near 0 from age 160 on, because the sine
            // argument is capped at pi.
            float brace = (float) Math.sin(Math.min(1, age / 160) * Math.PI);
            float spread = (float) ColossusMotion.smooth((age - 100) / 240);
            float wake = (float) ColossusMotion.smooth((age - 330) / 130);
            control[0] -= brace * 6;
            control[1] += brace * 10;
            for (int d : new int[]{2, 4, 10, 12, 14, 16}) {
                // Slots 2, 10 and 14 get +1 and slots 4, 12 and 16 get -1. Each d also drives d +
                // 1, so the array must have at least 18 entries.
                float outward = d == 2 || d == 10 || d == 14 ? 1 : -1;
                control[d] += brace * 17 * outward - spread * 9 * outward + wake * 7 * outward;
                control[d + 1] -= brace * 23 * outward;
            }
        }
        if (stage == 1) {
            if (gesture == 3) {
                float flinch = (float) Math.sin(Math.PI * Math.min(1, gesturalAge / 100));
                control[0] += flinch * 8;
                control[1] += flinch * 19;
                // d % 4 == 2 holds for 10 and 14, which get +7, while 12 and 16 get -7.
                for (int d : new int[]{10, 12, 14, 16})
                    control[d] += flinch * (d % 4 == 2 ? 7 : -7);
            }
            if (gesture == 4) {
                float landing = (float) Math.sin(Math.PI * Math.min(1, gesturalAge / 90));
                control[2] += landing * 18;
                control[3] -= landing * 26;
                control[4] -= landing * 12;
            }
        }
        if (stage == 2) {
            float amputation = (float) ColossusMotion.smooth(age / 150);
            control[0] += 5 * amputation;
            control[1] += 12 * amputation;
            for (int d : new int[]{2, 4, 10, 12, 14, 16})
                control[d] += amputation * (d % 4 == 2 ? 8 : -8);
            // A one-off dip between ages 500 and 540, deepest (9) at age 520.
            if (age >= 500 && age < 540)
                control[1] -= 9 * (float) Math.sin((age - 500) / 40 * Math.PI);
            control[1] += (float) Math.sin(time * 0.8) * 0.5f;
        }
        // Continuous stage 1 sway, applied whatever the gesture; the + d phase terms keep the
        // slots from swinging in step.
        if (stage == 1) {
            control[1] += (float) Math.sin(time * 1.1) * 1.8f;
            control[0] += (float) Math.sin(time * 0.37) * 2;
            for (int d : new int[]{2, 4, 10, 12, 14, 16}) {
                control[d] += (float) Math.sin(time * 0.9 + d) * 3.5f;
                control[d + 1] += (float) Math.sin(time * 1.1 + d * 0.7) * 3;
            }
            if (gesture == 1 || gesture == 2) {
                float strike = (float) Math.sin(Math.PI * Math.min(1, gesturalAge / 72));
                control[0] += 6 * strike;
                control[1] -= 8 * strike;
                control[2] += 22 * strike;
                control[3] -= 18 * strike;
                control[4] -= 20 * strike;
                control[5] += 14 * strike;
            }
        }
        // The last two slots are forced to 0 after all offsets, overriding whatever InkRig.targets
        // produced for them.
        control[control.length - 2] = 0;
        control[control.length - 1] = 0;
        return control;
    }
}
