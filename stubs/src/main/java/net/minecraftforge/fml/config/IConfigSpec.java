// Stand-in for the host's IConfigSpec: a config specification the tracker can load.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Sets every value to its default and marks the spec loaded. */
    void loadDefaults();

    /** Reads a TOML file over the defaults; invalid or out-of-range entries keep the default. */
    void load(Path file);

    void unload();

    boolean isLoaded();
}
