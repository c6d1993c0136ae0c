/*
 * Loads attack patterns from the thread_attacks JSON data on each data reload and serves them to
 * the fight through static lookups. apply parses the files in resource-location order and rejects
 * duplicate ids. It also requires that phases 1 to 3 each have a pattern with unlock 0 and that
 * phase 3 has one that opens the core. The shared library is replaced only after all of these
 * checks pass, so a failing reload throws and keeps the previous patterns. The parse helpers fill
 * defaults for absent fields and reject a missing id, overlong text, and fractional or non-finite
 * numbers.
 */
package dev.zenlalor.uprising.god.thread;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising")
public final class ThreadPatterns extends SimpleJsonResourceReloadListener {
    /**
     * The map is always replaced whole and never edited in place, and it is volatile so other
     * threads see the new map once apply publishes it.
     */
    private static volatile Map<String, ThreadPattern> library = Map.of();
    public ThreadPatterns() { super(new Gson(), "thread_attacks"); }
    @SubscribeEvent
    public static void reloaders(AddReloadListenerEvent e) { e.addListener(new ThreadPatterns()); e.addListener(new ThreadTrials()); }
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources, ProfilerFiller profiler) {
        Map<String, ThreadPattern> next = new LinkedHashMap<>();
        // Sorting by key gives the same parse order, and so the same failing file, on every
        // reload.
        files.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
            ThreadPattern pattern = parse(entry.getValue().getAsJsonObject());
            if (next.putIfAbsent(pattern.id(), pattern) != null)
                throw new IllegalArgumentException("Duplicate thread attack: " + pattern.id());
        });
        for (int phase = 1; phase <= 3; phase++) {
            final int required = phase;
            if (next.values().stream().noneMatch(pattern -> pattern.phase() == required && pattern.unlock() == 0))
                throw new IllegalArgumentException("No introductory thread pattern for phase " + phase);
        }
        if (next.values().stream().noneMatch(pattern -> pattern.phase() == 3 && pattern.opensCore()))
            throw new IllegalArgumentException("Thread fight has no counterattack pattern");
        // Map.copyOf does not keep insertion order, which is why all sorts by id.
        library = Map.copyOf(next);
    }
    public static ThreadPattern parse(JsonObject json) {
        String id = text(json, "id", null);
        List<ThreadPattern.Strike> strikes = new ArrayList<>();
        if (!json.has("strikes") || !json.get("strikes").isJsonArray())
            throw new IllegalArgumentException("Missing strikes in " + id);
        for (JsonElement element : json.getAsJsonArray("strikes")) {
            JsonObject s = element.getAsJsonObject();
            strikes.add(new ThreadPattern.Strike(
                    ThreadGeometry.Shape.valueOf(text(s, "shape", "disc").toUpperCase(Locale.ROOT)),
                    ThreadPattern.Anchor.valueOf(text(s, "anchor", "target").toUpperCase(Locale.ROOT)),
                    number(s, "x", 0.0D), number(s, "z", 0.0D), number(s, "end_x", 0.0D), number(s, "end_z", 0.0D),
                    (float) number(s, "radius", 3.0D), (float) number(s, "width", 1.0D),
                    (float) number(s, "angle", 0.0D), (float) number(s, "sweep", 0.0D),
                    integer(s, "warning", 0), integer(s, "impact", 32), integer(s, "active", 3),
                    (float) number(s, "damage", 6.0D), flag(s, "jumpable", false),
                    flag(s, "parryable", false), flag(s, "counter", false), integer(s, "tone", 0)));
        }
        return new ThreadPattern(id, integer(json, "phase", 1), integer(json, "animation", 1),
                integer(json, "recovery", 16), integer(json, "unlock", 0), text(json, "instruction", "dodge"),
                flag(json, "opens_core", false), strikes);
    }
    static String text(JsonObject json, String key, String fallback) {
        if (!json.has(key)) {
            // A null fallback marks the field as required, as parse does for id.
            if (fallback == null) throw new IllegalArgumentException("Missing field " + key);
            return fallback;
        }
        String result = json.get(key).getAsString();
        if (result.length() > 128) throw new IllegalArgumentException("Text too long: " + key);
        return result;
    }
    static double number(JsonObject json, String key, double fallback) {
        double result = json.has(key) ? json.get(key).getAsDouble() : fallback;
        if (!Double.isFinite(result)) throw new IllegalArgumentException("Non-finite field: " + key);
        return result;
    }
    static int integer(JsonObject json, String key, int fallback) {
        double result = number(json, key, fallback);
        // Only whole values pass: 32 and 32.0 are accepted, while 32.5 throws.
        if (result != Math.rint(result) || result < Integer.MIN_VALUE || result > Integer.MAX_VALUE)
            throw new IllegalArgumentException("Expected integer: " + key);
        return (int) result;
    }
    static boolean flag(JsonObject json, String key, boolean fallback) { return json.has(key) ? json.get(key).getAsBoolean() : fallback; }
    public static ThreadPattern get(String id) { return library.get(id); }
    public static int size() { return library.size(); }
    public static List<ThreadPattern> all() { return library.values().stream().sorted(Comparator.comparing(ThreadPattern::id)).toList(); }
    public static List<ThreadPattern> available(int phase, int experience, boolean counter) {
        // Keeps patterns of exactly this phase with unlock at most experience and opensCore equal
        // to counter, so a request for counters returns only core-opening patterns, and any other
        // request excludes them.
        return all().stream().filter(pattern -> pattern.phase() == phase && pattern.unlock() <= experience && pattern.opensCore() == counter).toList();
    }
    // Reload entry point invoked by the resource manager.
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
        // Forwards to apply, where all parsing, validation and the swap of the library happen.
        apply(files, manager, filler);
    }
}
