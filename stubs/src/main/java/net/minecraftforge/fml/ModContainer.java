// Stand-in for the host's ModContainer: one loaded mod, its bus, instance and configs.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class ModContainer {
    public record Version(String text) {
        @Override public String toString() { return text; }
    }

    public record ModInfo(String getModId, String getDisplayName, Version getVersion) {}

    private final ModInfo info;
    private final EventBus bus;
    private final List<ModConfig> configs = new ArrayList<>();
    private Object mod;

    public ModContainer(String modId, String displayName, String version) {
        this.info = new ModInfo(modId, displayName == null ? modId : displayName,
                new Version(version == null ? "0.0NONE" : version));
        this.bus = new EventBus(modId);
    }

    public String getModId() { return info.getModId(); }

    public String getNamespace() { return getModId(); }

    public ModInfo getModInfo() { return info; }

    public IEventBus getEventBus() { return bus; }

    public Object getMod() { return mod; }

    public void addConfig(ModConfig config) { configs.add(config); }

    public List<ModConfig> getConfigs() { return Collections.unmodifiableList(configs); }

    /** Posts an event on this mod's bus with this mod as the active one. */
    public boolean post(Event event) {
        ModLoadingContext ctx = ModLoadingContext.get();
        ModContainer before = ctx.currentContainer();
        ctx.setActiveContainer(this);
        try {
            return bus.post(event);
        } finally {
            ctx.setActiveContainer(before);
        }
    }

    /** Constructs the mod's main class with this mod active, as the loader does. */
    public Object construct(Class<?> modClass) {
        ModLoadingContext ctx = ModLoadingContext.get();
        ModContainer before = ctx.currentContainer();
        ctx.setActiveContainer(this);
        try {
            var ctor = modClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            mod = ctor.newInstance();
            return mod;
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable c = e.getCause();
            if (c instanceof RuntimeException r) throw r;
            if (c instanceof Error err) throw err;
            throw new RuntimeException(c);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot construct mod " + modClass.getName(), e);
        } finally {
            ctx.setActiveContainer(before);
        }
    }

    /**
     * Registers a class carrying @Mod.EventBusSubscriber for this mod on the bus it names, if it is
     * meant for the running side. Returns whether it was registered.
     */
    public boolean registerSubscriber(Class<?> cls) {
        Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
        if (sub == null) return false;
        if (!sub.modid().isEmpty() && !sub.modid().equals(getModId())) return false;
        boolean side = false;
        for (Dist d : sub.value()) side |= d == FMLEnvironment.dist;
        if (!side) return false;
        ModLoadingContext ctx = ModLoadingContext.get();
        ModContainer before = ctx.currentContainer();
        ctx.setActiveContainer(this);
        try {
            sub.bus().bus().get().register(cls);
        } finally {
            ctx.setActiveContainer(before);
        }
        return true;
    }

    @Override
    public String toString() { return "ModContainer[" + getModId() + "]"; }
}
