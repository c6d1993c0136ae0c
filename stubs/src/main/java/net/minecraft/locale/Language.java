// Stand-in for the host's Language: translation lookup for Component.getString(); the start fills it from assets/<ns>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Language {
    public static final String DEFAULT = "en_us";
    private static final Map<String, String> TABLE = new ConcurrentHashMap<>();
    private static final Pattern LANG_FILE = Pattern.compile("assets/[a-z0-9_.-]+/lang/" + DEFAULT + "\\.json");
    static {
        // The game's default language reads the whole vanilla en_us.json, but here only these keys
        // exist unless load adds more, so other vanilla keys come back as the key itself.
        TABLE.put("chat.square_brackets", "[%s]");
        TABLE.put("gui.done", "Done");
        TABLE.put("gui.cancel", "Cancel");
        TABLE.put("gui.yes", "Yes");
        TABLE.put("gui.no", "No");
        TABLE.put("gui.ok", "OK");
        TABLE.put("gui.back", "Back");
        TABLE.put("gui.proceed", "Proceed");
        TABLE.put("gui.continue", "Continue");
        // A few of the game's own strings that the stand-in shows.
        TABLE.put("chat.type.text", "<%s> %s");
        TABLE.put("chat.type.advancement.task", "%s has made the advancement %s");
        TABLE.put("narrator.screen.title", "Title Screen");
        TABLE.put("deathScreen.titleScreen", "Title Screen");
        TABLE.put("menu.singleplayer", "Singleplayer");
        TABLE.put("menu.multiplayer", "Multiplayer");
        TABLE.put("menu.online", "Minecraft Realms");
        TABLE.put("menu.options", "Options...");
        TABLE.put("menu.quit", "Quit Game");
        TABLE.put("fml.menu.mods", "Mods");
        TABLE.put("container.inventory", "Inventory");
        TABLE.put("container.chest", "Chest");
        TABLE.put("container.barrel", "Barrel");
        TABLE.put("multiplayer.stopSleeping", "Leave Bed");
        TABLE.put("multiplayer.disconnect.generic", "Disconnected");
        TABLE.put("block.minecraft.set_spawn", "Respawn point set");
        TABLE.put("block.minecraft.bed.no_sleep", "You can sleep only at night or during thunderstorms");
        TABLE.put("block.minecraft.bed.not_safe", "You may not rest now; there are monsters nearby");
        TABLE.put("block.minecraft.bed.obstructed", "This bed is obstructed");
        TABLE.put("block.minecraft.bed.too_far_away", "You may not rest now; the bed is too far away");
        TABLE.put("book.pageIndicator", "Page %1$s of %2$s");
        TABLE.put("screenshot.success", "Saved screenshot as %s");
    }
    /** Key -> text. The default reads the table filled by load(...), and answers the key itself when missing. */
    public static volatile Function<String, String> language = key -> TABLE.getOrDefault(key, key);
    private static final Language INSTANCE = new Language();

    public static Language getInstance() { return INSTANCE; }

    public String getOrDefault(String key, String fallback) {
        String v = language.apply(key);
        return v == null || v.equals(key) && !TABLE.containsKey(key) ? fallback : v;
    }
    public String getOrDefault(String key) { return getOrDefault(key, key); }
    public boolean has(String key) { return getOrDefault(key, null) != null; }
    public boolean m_6722_(String key) { return has(key); }

    /** Adds every "key": "text" pair of one lang JSON file. */
    public static void load(InputStream in) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
            // Texts are stored as written, whereas the game's loader rewrites %d and %f style
            // placeholders to %s.
            for (Map.Entry<String, JsonElement> e : o.entrySet()) TABLE.put(e.getKey(), e.getValue().getAsString());
        }
    }
    public static void put(String key, String text) { TABLE.put(key, text); }

    /** Loads assets/<ns>/lang/en_us.json of every namespace found on the class path (folders and jars). */
    public static int loadFromClassPath(ClassLoader cl) {
        // Only en_us files are read, whatever language the game would select, and a key found in
        // several files keeps the last one read, in class-path order rather than resource-pack
        // order.
        int files = 0;
        try {
            Enumeration<URL> roots = cl.getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path assets = Paths.get(url.toURI());
                    try (Stream<Path> ns = Files.list(assets)) {
                        for (Path p : (Iterable<Path>) ns::iterator) {
                            Path f = p.resolve("lang").resolve(DEFAULT + ".json");
                            if (Files.isRegularFile(f)) { try (InputStream in = Files.newInputStream(f)) { load(in); files++; } }
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                        JarEntry e = en.nextElement();
                        if (LANG_FILE.matcher(e.getName()).matches()) { try (InputStream in = jar.getInputStream(e)) { load(in); files++; } }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read lang files", e);
        }
        return files;
    }
}
