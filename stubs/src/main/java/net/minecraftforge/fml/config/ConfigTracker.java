// Stand-in for the host's ConfigTracker: the registered configs, loaded by the host at start.
package net.minecraftforge.fml.config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

    public void trackConfig(ModConfig config) {
        for (ModConfig c : configs) {
            if (c.getFileName().equals(config.getFileName())) {
                throw new IllegalStateException("Duplicate config file name " + config.getFileName()
                        + " (" + c.getModId() + ", " + config.getModId() + ")");
            }
        }
        configs.add(config);
    }

    public List<ModConfig> configs() { return List.copyOf(configs); }

    public List<ModConfig> configs(ModConfig.Type type) {
        return configs.stream().filter(c -> c.getType() == type).toList();
    }

    /** Loads every config of that type: defaults, then folder/fileName if the file is there. */
    public void loadConfigs(ModConfig.Type type, Path folder) {
        for (ModConfig c : configs(type)) {
            c.getSpec().loadDefaults();
            Path file = folder.resolve(c.getFileName());
            if (Files.isRegularFile(file)) c.getSpec().load(file);
        }
    }

    /** Client and common configs from runDir/config, server configs from runDir/serverconfig. */
    public void loadAll(Path runDir) {
        loadConfigs(ModConfig.Type.CLIENT, runDir.resolve("config"));
        loadConfigs(ModConfig.Type.COMMON, runDir.resolve("config"));
        loadConfigs(ModConfig.Type.SERVER, runDir.resolve("serverconfig"));
    }

    public void unloadConfigs(ModConfig.Type type) {
        for (ModConfig c : configs(type)) c.getSpec().unload();
    }
}
