// Stand-in for the host's ResourceLocation: a validated "namespace:path" id.
package net.minecraft.resources;

import net.minecraft.ResourceLocationException;

public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final char NAMESPACE_SEPARATOR = ':';
    public static final String DEFAULT_NAMESPACE = "minecraft";
    private final String namespace, path;

    public ResourceLocation(String namespace, String path) {
        // A null or empty namespace becomes minecraft in this stub. Minecraft's two-argument
        // constructor keeps an empty namespace as given.
        this.namespace = namespace == null || namespace.isEmpty() ? DEFAULT_NAMESPACE : namespace;
        this.path = path;
        if (!isValidNamespace(this.namespace)) throw new ResourceLocationException("Non [a-z0-9_.-] character in namespace of location: " + this.namespace + ":" + path);
        if (!isValidPath(path)) throw new ResourceLocationException("Non [a-z0-9/._-] character in path of location: " + this.namespace + ":" + path);
    }
    public ResourceLocation(String id) { this(decompose(id, NAMESPACE_SEPARATOR)); }
    private ResourceLocation(String[] parts) { this(parts[0], parts[1]); }

    protected static String[] decompose(String id, char sep) {
        String[] r = {DEFAULT_NAMESPACE, id};
        int i = id.indexOf(sep);
        if (i >= 0) {
            r[1] = id.substring(i + 1);
            if (i >= 1) r[0] = id.substring(0, i);
        }
        return r;
    }
    public static ResourceLocation of(String id, char sep) { return new ResourceLocation(decompose(id, sep)); }
    public static ResourceLocation tryParse(String id) {
        // A null id gives null here. In Minecraft only a malformed id gives null, and a null id
        // throws.
        try { return id == null ? null : new ResourceLocation(id); } catch (ResourceLocationException e) { return null; }
    }
    public static ResourceLocation tryBuild(String ns, String path) {
        return isValidNamespace(ns) && isValidPath(path) ? new ResourceLocation(ns, path) : null;
    }
    public static boolean isValidResourceLocation(String id) {
        String[] p = decompose(id, NAMESPACE_SEPARATOR);
        return isValidNamespace(p[0].isEmpty() ? DEFAULT_NAMESPACE : p[0]) && isValidPath(p[1]);
    }
    public static boolean isValidPath(String p) {
        // Null counts as invalid in this check and in the namespace check below, whereas
        // Minecraft's checks throw on null.
        if (p == null) return false;
        for (int i = 0; i < p.length(); i++) if (!validPathChar(p.charAt(i))) return false;
        return true;
    }
    public static boolean isValidNamespace(String n) {
        if (n == null) return false;
        for (int i = 0; i < n.length(); i++) if (!validNamespaceChar(n.charAt(i))) return false;
        return true;
    }
    public static boolean validPathChar(char c) { return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.'; }
    public static boolean validNamespaceChar(char c) { return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.'; }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    public ResourceLocation withPath(String p) { return new ResourceLocation(namespace, p); }
    public ResourceLocation withPath(java.util.function.UnaryOperator<String> f) { return withPath(f.apply(path)); }
    public ResourceLocation withPrefix(String pre) { return withPath(pre + path); }
    public ResourceLocation withSuffix(String suf) { return withPath(path + suf); }
    public String toDebugFileName() { return toString().replace('/', '_').replace(':', '_'); }
    public String toLanguageKey() { return namespace + "." + path; }
    public String toShortLanguageKey() { return namespace.equals(DEFAULT_NAMESPACE) ? path : toLanguageKey(); }
    public String toLanguageKey(String type) { return type + "." + toLanguageKey(); }
    public String toLanguageKey(String type, String suffix) { return type + "." + toLanguageKey() + "." + suffix; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return this == o || o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) {
        int i = path.compareTo(o.path);
        return i != 0 ? i : namespace.compareTo(o.namespace);
    }

    // SRG names
    public static ResourceLocation m_135820_(String id) { return tryParse(id); }
    public String m_135827_() { return getNamespace(); }
    public String m_135815_() { return getPath(); }
}
