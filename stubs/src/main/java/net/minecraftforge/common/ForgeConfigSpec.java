// Stand-in for the host's ForgeConfigSpec: typed config values with defaults, ranges and comments, read from TOML.
package net.minecraftforge.common;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private static final Logger LOGGER = LoggerFactory.getLogger("ForgeConfigSpec");

    private final List<ConfigValue<?>> values;
    private final java.util.Map<List<String>, String> sectionComments;
    private boolean loaded;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, java.util.Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = sectionComments;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public List<ConfigValue<?>> getValues() { return values; }

    public String getSectionComment(List<String> path) { return sectionComments.get(path); }

    @Override
    public boolean isLoaded() { return loaded; }

    public Path getFile() { return file; }

    @Override
    public void loadDefaults() {
        for (ConfigValue<?> v : values) v.reset();
        loaded = true;
    }

    @Override
    public void load(Path path) {
        if (!loaded) loadDefaults();
        CommentedConfig config;
        try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            config = new TomlParser().parse(r);
        } catch (Exception e) {
            LOGGER.warn("Config file {} could not be read, defaults kept: {}", path, e.toString());
            return;
        }
        file = path;
        accept(config);
    }

    /** Takes every value present in the config; an invalid one falls back to its default. */
    public void accept(UnmodifiableConfig config) {
        if (!loaded) loadDefaults();
        for (ConfigValue<?> v : values) {
            Object raw = config.get(v.path);
            // A key absent from the file keeps the value it holds now: the default right after
            // loadDefaults, or the value from an earlier accept. Forge instead corrects a missing
            // entry to its default.
            if (raw == null) continue;
            // Only the in-memory value falls back here and the file on disk is never rewritten;
            // Forge writes corrected and missing entries back into the config file.
            if (!v.accept(raw)) {
                LOGGER.warn("Incorrect key {} was corrected from {} to its default, {}.",
                        String.join(".", v.path), raw, v.getDefault());
            }
        }
    }

    @Override
    public void unload() {
        loaded = false;
        // Values are nulled, but get() and set() throw while loaded is false, so those nulls are
        // never returned.
        for (ConfigValue<?> v : values) v.value = null;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final java.util.Map<List<String>, String> sectionComments = new java.util.HashMap<>();
        private String comment;
        private String translation;
        private boolean worldRestart;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder translation(String key) {
            translation = key;
            return this;
        }

        public Builder worldRestart() {
            worldRestart = true;
            return this;
        }

        public Builder push(String path) { return push(split(path)); }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (comment != null) sectionComments.put(List.copyOf(currentPath), comment);
            comment = null;
            translation = null;
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            }
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private static List<String> split(String path) { return Arrays.asList(path.split("\\.")); }

        private <V extends ConfigValue<?>> V add(String path, V value) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            for (ConfigValue<?> v : values) {
                if (v.path.equals(full)) throw new IllegalArgumentException("Duplicate config key " + String.join(".", full));
            }
            value.path = List.copyOf(full);
            value.comment = comment;
            value.translation = translation;
            value.worldRestart = worldRestart;
            comment = null;
            translation = null;
            worldRestart = false;
            values.add(value);
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> cls = defaultValue.getClass();
            return define(path, () -> defaultValue, o -> o != null && cls.isInstance(o));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return define(path, () -> defaultValue, validator);
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return add(path, new ConfigValue<>(defaultSupplier, o -> validator.test(o) ? (T) o : null));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(() -> defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(() -> defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(path, new LongValue(() -> defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(path, new DoubleValue(() -> defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(path, new EnumValue<>(() -> defaultValue, defaultValue.getDeclaringClass(), null));
        }

        @SafeVarargs
        public final <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, V... acceptableValues) {
            List<V> ok = acceptableValues.length == 0 ? null : Arrays.asList(acceptableValues);
            return add(path, new EnumValue<>(() -> defaultValue, defaultValue.getDeclaringClass(), ok));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                                                             Predicate<Object> elementValidator) {
            return defineList(path, () -> defaultValue, elementValidator);
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineList(String path, Supplier<List<? extends T>> defaultSupplier,
                                                             Predicate<Object> elementValidator) {
            return add(path, new ConfigValue<>(defaultSupplier, o -> {
                if (!(o instanceof List<?> list)) return null;
                for (Object e : list) if (!elementValidator.test(e)) return null;
                return (List<? extends T>) Collections.unmodifiableList(new ArrayList<>(list));
            }));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier,
                                                                       Predicate<Object> elementValidator) {
            return defineList(String.join(".", path), defaultSupplier, elementValidator);
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Config section " + currentPath + " was not popped");
            return new ForgeConfigSpec(values, sectionComments);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Supplier<T> defaultSupplier;
        /** Turns a raw file value into T, or null when it is not valid. */
        private final Function<Object, T> reader;
        List<String> path;
        String comment;
        String translation;
        boolean worldRestart;
        ForgeConfigSpec spec;
        T value;

        ConfigValue(Supplier<T> defaultSupplier, Function<Object, T> reader) {
            this.defaultSupplier = defaultSupplier;
            this.reader = reader;
        }

        public List<String> getPath() { return path; }

        public String getComment() { return comment; }

        public String getTranslation() { return translation; }

        public boolean needsWorldRestart() { return worldRestart; }

        public T getDefault() { return defaultSupplier.get(); }

        @Override
        public T get() {
            if (spec == null) throw new NullPointerException("Cannot get config value before spec is built");
            if (!spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }

        public void set(T v) {
            if (spec == null) throw new NullPointerException("Cannot set config value before spec is built");
            if (!spec.loaded) throw new IllegalStateException("Cannot set config value before config is loaded.");
            // Only the in-memory field changes; Forge's set writes into the backing config, so a
            // later save persists it there.
            value = v;
        }

        /**
         * Does nothing in this stub, so no value ever reaches a file; Forge's save writes the
         * spec's config back to disk.
         */
        public void save() {}

        /**
         * Empty here because get() returns the stored field directly; Forge's get caches the value
         * read from the config, and clearCache drops that cache so the next get reads it again.
         */
        public void clearCache() {}

        void reset() { value = getDefault(); }

        /** Takes a raw value from a file; false (and the default) when it is invalid. */
        boolean accept(Object raw) {
            T v = null;
            try {
                v = reader.apply(raw);
            } catch (RuntimeException ignored) {
                // invalid
            }
            if (v == null) {
                value = getDefault();
                return false;
            }
            value = v;
            return true;
        }

        @Override
        public String toString() { return String.join(".", path) + "=" + value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Supplier<Boolean> def) {
            super(def, o -> {
                if (o instanceof Boolean b) return b;
                if (o instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) {
                    return Boolean.parseBoolean(s.toLowerCase(Locale.ROOT));
                }
                return null;
            });
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Supplier<Integer> def, int min, int max) {
            super(def, o -> {
                if (!(o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte)) return null;
                long l = ((Number) o).longValue();
                return l < min || l > max ? null : (int) l;
            });
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(Supplier<Long> def, long min, long max) {
            super(def, o -> {
                if (!(o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte)) return null;
                long l = ((Number) o).longValue();
                return l < min || l > max ? null : l;
            });
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Supplier<Double> def, double min, double max) {
            super(def, o -> {
                if (!(o instanceof Number n)) return null;
                double d = n.doubleValue();
                return Double.isNaN(d) || d < min || d > max ? null : d;
            });
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(Supplier<T> def, Class<T> cls, List<T> acceptable) {
            super(def, o -> {
                T v = null;
                if (cls.isInstance(o)) v = cls.cast(o);
                else if (o instanceof String s) {
                    for (T c : cls.getEnumConstants()) if (c.name().equalsIgnoreCase(s)) v = c;
                }
                return v != null && (acceptable == null || acceptable.contains(v)) ? v : null;
            });
        }
    }
}
