// Stand-in for the host's SoundManager: plays nothing, logs sounds started and stopped, ticks tickable ones.
package net.minecraft.client.sounds;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

// Plays nothing, logs each sound started or stopped and keeps tickable sounds ticking.
public class SoundManager {
    /** Where the log lines go; the start may replace it. */
    public static Consumer<String> LOG = line -> System.out.println(line);
    /** Ticks a one-shot (not looping, not tickable) sound counts as playing. */
    public static int ONE_SHOT_TICKS = 20;

    private final Map<SoundInstance, Integer> playing = new LinkedHashMap<>();
    private final List<SoundInstance> played = new ArrayList<>();
    private final Map<String, Map<String, WeighedSoundEvents>> known = new HashMap<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        if (sound == null) return;
        PlaySoundEvent event = new PlaySoundEvent(this, sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance s = event.getSound();
        if (s == null || !s.m_7767_()) return;
        // Unlike Minecraft, the id is not checked against the sound list and the source's volume
        // slider is not applied before this check, so unknown ids and muted categories still
        // start.
        if (s.m_7769_() <= 0.0F && !s.m_7784_()) return;
        playing.put(s, 0);
        played.add(s);
        LOG.accept("[sound] play " + describe(s));
    }
    public void play(SoundInstance sound) { m_120367_(sound); }

    /** playDelayed: the delay is not waited for. */
    public void m_120369_(SoundInstance sound, int delay) { m_120367_(sound); }

    /** stop(SoundInstance) */
    public void m_120399_(SoundInstance sound) {
        if (sound != null && playing.remove(sound) != null) LOG.accept("[sound] stop " + sound.m_7904_());
    }
    public void stop(SoundInstance sound) { m_120399_(sound); }

    /** stop(id, source): null matches all. */
    public void m_120386_(ResourceLocation id, SoundSource source) {
        for (Iterator<SoundInstance> it = playing.keySet().iterator(); it.hasNext(); ) {
            SoundInstance s = it.next();
            if ((id == null || id.equals(s.m_7904_())) && (source == null || source == s.m_8070_())) {
                it.remove();
                LOG.accept("[sound] stop " + s.m_7904_());
            }
        }
    }
    public void stop(ResourceLocation id, SoundSource source) { m_120386_(id, source); }

    /** stop: every sound (only looping and tickable ones are reported). */
    public void m_120407_() {
        for (SoundInstance s : playing.keySet()) {
            if (s.m_7775_() || s instanceof TickableSoundInstance) LOG.accept("[sound] stop " + s.m_7904_());
        }
        playing.clear();
    }
    public void stop() { m_120407_(); }

    /** isActive */
    public boolean m_120403_(SoundInstance sound) { return playing.containsKey(sound); }
    public boolean isActive(SoundInstance sound) { return m_120403_(sound); }

    /** getSoundEvent: the entry of sounds.json for this id, or null when none names it. Vanilla ids always count. */
    public WeighedSoundEvents m_120384_(ResourceLocation id) {
        // Minecraft returns null for a minecraft id missing from its sound list; here every such
        // id gets a new entry with no subtitle key.
        if ("minecraft".equals(id.m_135827_())) return new WeighedSoundEvents(id, null);
        return known.computeIfAbsent(id.m_135827_(), SoundManager::load).get(id.m_135815_());
    }
    public WeighedSoundEvents getSoundEvent(ResourceLocation id) { return m_120384_(id); }

    /** tick: ticks tickable sounds, drops stopped ones and one-shots that ran their time. */
    public void m_120389_(boolean paused) {
        if (paused) return;
        for (SoundInstance s : new ArrayList<>(playing.keySet())) {
            if (!playing.containsKey(s)) continue;
            int age = playing.get(s) + 1;
            playing.put(s, age);
            if (s instanceof TickableSoundInstance t) {
                // canPlaySound is not rechecked here, whereas Minecraft stops a tickable sound on
                // any tick where it returns false.
                if (!t.m_7801_()) t.m_7788_();
                if (t.m_7801_()) {
                    playing.remove(s);
                    LOG.accept("[sound] end " + s.m_7904_());
                }
            } else if (!s.m_7775_() && age >= ONE_SHOT_TICKS) {
                playing.remove(s);
            }
        }
    }
    public void tick(boolean paused) { m_120389_(paused); }

    /** The sounds playing now, in start order. */
    public List<SoundInstance> playing() { return new ArrayList<>(playing.keySet()); }

    /** Every sound started since the last {@link #clearPlayed()}. */
    public List<SoundInstance> played() { return new ArrayList<>(played); }

    public void clearPlayed() { played.clear(); }

    public static String describe(SoundInstance s) {
        StringBuilder b = new StringBuilder().append(s.m_7904_())
                .append(" (").append(s.m_8070_() == null ? "?" : s.m_8070_().name().toLowerCase(Locale.ROOT)).append(')')
                .append(String.format(Locale.ROOT, " volume %.2f pitch %.2f", s.m_7769_(), s.m_7783_()));
        if (s.m_7775_()) b.append(" looping");
        if (!s.m_7796_()) b.append(String.format(Locale.ROOT, " at %.1f %.1f %.1f", s.m_7772_(), s.m_7780_(), s.m_7778_()));
        return b.toString();
    }

    /**
     * Reads sounds.json from the classpath once per namespace and never again; Minecraft rebuilds
     * the list from resource packs on each reload and merges repeated entries, which here a later
     * file simply replaces.
     */
    private static Map<String, WeighedSoundEvents> load(String namespace) {
        Map<String, WeighedSoundEvents> out = new HashMap<>();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = SoundManager.class.getClassLoader();
            Enumeration<URL> urls = cl.getResources("assets/" + namespace + "/sounds.json");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                        JsonElement sub = e.getValue().isJsonObject() ? e.getValue().getAsJsonObject().get("subtitle") : null;
                        out.put(e.getKey(), new WeighedSoundEvents(new ResourceLocation(namespace, e.getKey()),
                                sub == null ? null : sub.getAsString()));
                    }
                }
            }
        } catch (Exception e) {
            LOG.accept("[sound] cannot read sounds.json of " + namespace + ": " + e);
        }
        return out;
    }
}
