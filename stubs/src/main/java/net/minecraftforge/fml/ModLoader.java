// Stand-in for the host's ModLoader: finds mods on the class path, constructs them and wires their event subscribers.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");

    private ModLoader() {}

    /** Makes the container (and its mod bus) for a mod, adds it to ModList and makes it the active one. */
    public static ModContainer begin(String modId) { return begin(modId, null, null); }

    public static ModContainer begin(String modId, String displayName, String version) {
        ModContainer c = ModList.get().getModContainerById(modId).orElse(null);
        if (c == null) c = ModList.get().add(new ModContainer(modId, displayName, version));
        ModLoadingContext.get().setActiveContainer(c);
        return c;
    }

    /** Clears the active mod (after loading). */
    public static void end() { ModLoadingContext.get().setActiveContainer(null); }

    /**
     * Loads every mod on the class path: each class-path root holding META-INF/mods.toml is scanned;
     * each @Mod class gets its container and bus, is constructed, then the root's
     * @Mod.EventBusSubscriber classes for that mod (and this side) are registered on their buses.
     */
    public static List<ModContainer> loadMods() {
        List<ModContainer> loaded = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ModLoader.class.getClassLoader();
        Enumeration<URL> tomls;
        try {
            tomls = loader.getResources("META-INF/mods.toml");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot look for mods", e);
        }
        for (URL toml : Collections.list(tomls)) {
            List<String> classNames = classNames(toml);
            UnmodifiableConfig info = readToml(toml);
            List<Class<?>> classes = new ArrayList<>();
            for (String n : classNames) {
                try {
                    // Forge finds @Mod and subscriber classes by reading their class files without
                    // loading them; here each class is loaded but not initialised, and a class
                    // that fails to load is skipped.
                    classes.add(Class.forName(n, false, loader));
                } catch (Throwable t) {
                    LOGGER.debug("Skipped class {}: {}", n, t.toString());
                }
            }
            for (Class<?> cls : classes) {
                Mod mod;
                try {
                    mod = cls.getAnnotation(Mod.class);
                } catch (Throwable t) {
                    continue;
                }
                if (mod == null) continue;
                String id = mod.value();
                String version = null;
                String displayName = null;
                if (info != null && info.get("mods") instanceof List<?> mods) {
                    for (Object o : mods) {
                        if (o instanceof UnmodifiableConfig m && id.equals(m.get("modId"))) {
                            version = m.get("version");
                            displayName = m.get("displayName");
                        }
                    }
                }
                // Any ${...} placeholder becomes 0.0NONE here, whereas Forge fills
                // ${file.jarVersion} from the jar's manifest.
                if (version != null && version.startsWith("${")) version = "0.0NONE";
                ModContainer container = begin(id, displayName, version);
                LOGGER.info("Loading mod {} ({})", id, cls.getName());
                container.construct(cls);
                for (Class<?> sub : classes) {
                    try {
                        if (sub.isAnnotationPresent(Mod.EventBusSubscriber.class)) container.registerSubscriber(sub);
                    } catch (LinkageError e) {
                        LOGGER.error("Cannot register subscriber {}", sub.getName(), e);
                        throw e;
                    }
                }
                loaded.add(container);
            }
        }
        end();
        return loaded;
    }

    /** Posts the event on every mod's bus, each with its mod active, as the loader posts lifecycle events. */
    public static void postModEvent(Event event) {
        // Forge posts parallel-dispatch lifecycle events to mods concurrently; here mods get it
        // one at a time in load order, all with the same event object, so a result or phase left
        // by one mod's listeners is what the next sees.
        for (ModContainer c : ModList.get().getMods()) c.post(event);
    }

    private static UnmodifiableConfig readToml(URL url) {
        try (InputStream in = url.openStream()) {
            CommentedConfig c = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            return c;
        } catch (Exception e) {
            LOGGER.warn("Cannot read {}: {}", url, e.toString());
            return null;
        }
    }

    /** Class names under the class-path root that holds this META-INF/mods.toml. */
    private static List<String> classNames(URL toml) {
        List<String> out = new ArrayList<>();
        try {
            if ("jar".equals(toml.getProtocol())) {
                JarURLConnection conn = (JarURLConnection) toml.openConnection();
                conn.setUseCaches(false);
                try (JarFile jar = conn.getJarFile()) {
                    for (JarEntry e : Collections.list(jar.entries())) {
                        String n = e.getName();
                        if (n.endsWith(".class") && !n.contains("-")) out.add(n.substring(0, n.length() - 6).replace('/', '.'));
                    }
                }
            } else {
                Path root = Paths.get(URI.create(toml.toString())).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                        String rel = root.relativize(p).toString().replace('\\', '/');
                        if (!rel.contains("-")) out.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                    });
                }
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Cannot list classes next to {}: {}", toml, e.toString());
        }
        Collections.sort(out);
        return out;
    }
}
