// Stand-in for the host's SimplePreparableReloadListener: prepares a value from the resources, then applies it.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override public final CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                                          ProfilerFiller applyProfiler, Executor background, Executor game) {
        return CompletableFuture.supplyAsync(() -> prepare(manager, prepareProfiler), background)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(value -> apply(value, manager, applyProfiler), game);
    }
    protected T prepare(ResourceManager manager, ProfilerFiller profiler) { return m_5944_(manager, profiler); }
    protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler);
    protected void apply(T value, ResourceManager manager, ProfilerFiller profiler) { m_5787_(value, manager, profiler); }
    /**
     * Empty here, so a subclass that overrides neither apply nor this method applies nothing; in
     * Minecraft apply is abstract.
     */
    protected void m_5787_(T value, ResourceManager manager, ProfilerFiller profiler) {}
}
