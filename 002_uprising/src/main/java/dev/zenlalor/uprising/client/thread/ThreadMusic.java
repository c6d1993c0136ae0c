/*
 * Plays boss music as Layer sound instances picked by the boss's phase. tick is called with the
 * current boss, or null when there is none. With a boss, tick marks older layers as fading and
 * starts a new Layer for the phase's event. Without one, it hands off to finish. Each Layer ramps
 * its own level up or down through an envelope in m_7788_ and calls m_119609_ once it has faded
 * out. The static layers, phase and retry fields are shared by tick, finish and stop.
 */
package dev.zenlalor.uprising.client.thread;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.RiftClientConfig;
import dev.zenlalor.uprising.god.WorldGodEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/** Звуковой слой игры в нить. */
public final class ThreadMusic {
    /**
     * Holds both the current layer and older ones still fading out; entries leave only through
     * removeIf on Layer::m_7801_ or stop.
     */
    private static final List<Layer> layers = new ArrayList<>();
    /**
     * phase is -1 while no track is chosen. retry counts tick calls to wait before the same
     * phase's track is checked again.
     */
    private static int phase = -1, retry;

    private ThreadMusic() {}

    /** Подбирает трек под фазу босса; без босса гасит играющие слои. */
    public static void tick(WorldGodEntity boss) {
        if (boss == null) {
            if (phase >= 0) finish();
            return;
        }
        // This local shadows the static field, so ThreadMusic.phase means the last phase a track
        // was chosen for.
        int phase = boss.phase();
        layers.removeIf(Layer::m_7801_);

        // The same phase keeps its track while retry is still positive after decrementing, or
        // while phase is above 3, or while a non-fading layer passes m_120403_. After retry is set
        // to 60, the next 59 calls return early. On the 60th call retry reaches 0 and the layers
        // are checked, so a track that stopped is started again.
        if (phase == ThreadMusic.phase && (--retry > 0 || phase > 3
                || layers.stream().anyMatch(layer -> !layer.fading
                        && Minecraft.m_91087_().m_91106_().m_120403_(layer)))) return;

        ThreadMusic.phase = phase;
        retry = 60;
        Minecraft.m_91087_().m_91397_().m_120186_();
        for (Layer layer : layers) layer.fading = true;
        layers.removeIf(Layer::m_7801_);
        // Phases above 3 have no track, but the old layers were still set fading above.
        if (phase > 3) return;

        // default covers phase 3 and any other value not listed, including negative ones.
        String event = switch (phase) {
            case 0 -> "god_awakening";
            case 1 -> "god_seals";
            case 2 -> "god_pursuit";
            default -> "god_battle";
        };
        Layer layer = new Layer(event);
        layers.add(layer);
        Minecraft.m_91087_().m_91106_().m_120367_(layer);
    }

    /** Сбрасывает фазу и плавно гасит все слои. */
    public static void finish() {
        // finish only flags the layers, so they fade out by themselves instead of cutting off.
        // Resetting phase to -1 makes the next boss start fresh.
        phase = -1;
        retry = 0;
        for (Layer layer : layers) layer.fading = true;
    }

    public static void stop() {
        // Unlike finish, stop ends every layer at once through m_120399_ with no fade.
        for (Layer layer : layers) Minecraft.m_91087_().m_91106_().m_120399_(layer);
        layers.clear();
        phase = -1;
    }

    private static final class Layer extends AbstractTickableSoundInstance {
        private boolean fading;
        private float envelope;

        Layer(String event) {
            super(Uprising.SOUNDS.get(event).get(), SoundSource.MUSIC, SoundInstance.m_235150_());
            f_119578_ = true;
            f_119579_ = 0;
            f_119582_ = true;
            f_119580_ = SoundInstance.Attenuation.NONE;
            // Starts near silence so the envelope in m_7788_ can fade the layer in from zero.
            f_119573_ = 0.001f;
        }

        @Override
        public boolean m_7784_() {
            return false;
        }

        @Override
        public void m_7788_() {
            float base;
            try {
                base = RiftClientConfig.THREAD_MUSIC.get().floatValue();
            } catch (IllegalStateException unloaded) {
                // конфиг ещё не загружен
                base = 0.7f;
            }
            // The envelope rises by 0.04 per call and reaches 1 after 25 calls. It falls by 0.045
            // and reaches 0 after 23 calls, clamped to the range 0 to 1.
            envelope = fading ? Math.max(0f, envelope - 0.045f) : Math.min(1f, envelope + 0.04f);
            // The config level is scaled by the envelope, for example 0.7 × 0.5 = 0.35.
            f_119573_ = base * envelope;
            if (fading && envelope <= 0f) m_119609_();
        }
    }
}
