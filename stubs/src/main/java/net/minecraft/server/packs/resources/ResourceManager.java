// Stand-in for the host's ResourceManager: finds resource files by id; the stand-in's reads <root>/<namespace>/<path> on the class path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation id);
    /** Every file under <namespace>/<folder>/ (any depth) whose id passes the filter, keyed by id (namespace:folder/...). */
    Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter);
    Set<String> getNamespaces();

    default Resource getResourceOrThrow(ResourceLocation id) throws java.io.FileNotFoundException {
        return getResource(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString()));
    }
    /**
     * Holds at most one resource here, since each id maps to one file; the game's stack lists that
     * id from every pack that has it.
     */
    default List<Resource> getResourceStack(ResourceLocation id) { return getResource(id).map(List::of).orElse(List.of()); }
    default InputStream open(ResourceLocation id) throws IOException { return getResourceOrThrow(id).open(); }

    default Optional<Resource> m_213713_(ResourceLocation id) { return getResource(id); }
    default Resource m_215593_(ResourceLocation id) throws java.io.FileNotFoundException { return getResourceOrThrow(id); }
    default Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) { return listResources(folder, filter); }
    default Set<String> m_7187_() { return getNamespaces(); }
    default List<Resource> m_213829_(ResourceLocation id) { return getResourceStack(id); }

    /** Resources under "data" (server) or "assets" (client) on the class path. */
    static ResourceManager classPath(String root) { return new ClassPathResources(root); }

    final class ClassPathResources implements ResourceManager {
        private final String root;
        private final ClassLoader loader;
        private Map<ResourceLocation, Resource> index;

        ClassPathResources(String root) {
            this.root = root;
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            this.loader = cl != null ? cl : ResourceManager.class.getClassLoader();
        }

        @Override public Optional<Resource> getResource(ResourceLocation id) {
            String path = root + "/" + id.getNamespace() + "/" + id.getPath();
            URL url = loader.getResource(path);
            // Every resource gets the fixed pack id "classpath", where the game gives the id of
            // the pack the file came from.
            return url == null ? Optional.empty() : Optional.of(new Resource("classpath", url::openStream));
        }
        @Override public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
            Map<ResourceLocation, Resource> out = new TreeMap<>();
            String prefix = folder.endsWith("/") ? folder : folder + "/";
            index().forEach((id, r) -> { if (id.getPath().startsWith(prefix) && filter.test(id)) out.put(id, r); });
            return out;
        }
        @Override public Set<String> getNamespaces() {
            Set<String> out = new TreeSet<>();
            for (ResourceLocation id : index().keySet()) out.add(id.getNamespace());
            return out;
        }
        /** Every file under the root, found once: directories and jars of the class path. */
        private synchronized Map<ResourceLocation, Resource> index() {
            if (index != null) return index;
            index = new TreeMap<>();
            try {
                Enumeration<URL> roots = loader.getResources(root);
                while (roots.hasMoreElements()) scan(roots.nextElement());
                for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
                    if (entry.isEmpty()) continue;
                    Path p = Paths.get(entry);
                    if (Files.isDirectory(p.resolve(root))) scanDir(p.resolve(root));
                    else if (entry.endsWith(".jar") && Files.isRegularFile(p)) try (JarFile jar = new JarFile(p.toFile())) { scanJar(jar); }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot list " + root + " resources", e);
            }
            return index;
        }
        private void scan(URL url) throws IOException, URISyntaxException {
            if (url.getProtocol().equals("file")) scanDir(Paths.get(url.toURI()));
            else if (url.getProtocol().equals("jar") && url.openConnection() instanceof JarURLConnection c) {
                c.setUseCaches(false);
                try (JarFile jar = c.getJarFile()) { scanJar(jar); }
            }
        }
        private void scanDir(Path dir) throws IOException {
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    String rel = dir.relativize(f).toString().replace('\\', '/');
                    add(rel, () -> Files.newInputStream(f));
                }
            }
        }
        private void scanJar(JarFile jar) {
            String prefix = root + "/";
            String jarPath = jar.getName();
            for (JarEntry e : java.util.Collections.list(jar.entries())) {
                if (e.isDirectory() || !e.getName().startsWith(prefix)) continue;
                String name = e.getName();
                add(name.substring(prefix.length()), () -> {
                    JarFile j = new JarFile(jarPath);
                    InputStream in = j.getInputStream(j.getEntry(name));
                    return new java.io.FilterInputStream(in) {
                        @Override public void close() throws IOException { super.close(); j.close(); }
                    };
                });
            }
        }
        private void add(String rel, Resource.IoSupplier<InputStream> opener) {
            int slash = rel.indexOf('/');
            if (slash <= 0) return;
            ResourceLocation id = ResourceLocation.tryBuild(rel.substring(0, slash), rel.substring(slash + 1));
            // putIfAbsent keeps the first copy of an id met while scanning, so a file in an
            // earlier class-path entry hides later ones; in the game the topmost pack wins
            // instead.
            if (id != null) index.putIfAbsent(id, new Resource("classpath", opener));
        }
    }
}
