// Stand-in for the host's ModLoadingContext: the mod being loaded and its config registrations.
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    /**
     * Forge keeps one context per thread; this single instance is shared by every thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private ModContainer active;

    public static ModLoadingContext get() { return INSTANCE; }

    public ModContainer getActiveContainer() {
        // Forge falls back to the minecraft mod's container when no mod is active; this stub
        // throws instead.
        if (active == null) throw new IllegalStateException("No mod is being loaded: call ModLoader.begin(modId) first");
        return active;
    }

    /** The active mod, or null between loads. */
    public ModContainer currentContainer() { return active; }

    public String getActiveNamespace() { return active == null ? "minecraft" : active.getNamespace(); }

    public void setActiveContainer(ModContainer container) { active = container; }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        ModContainer c = getActiveContainer();
        registerConfig(type, spec, String.format("%s-%s.toml", c.getModId(), type.extension()));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        ModContainer c = getActiveContainer();
        ModConfig config = new ModConfig(type, spec, c, fileName);
        c.addConfig(config);
        ConfigTracker.INSTANCE.trackConfig(config);
    }
}
