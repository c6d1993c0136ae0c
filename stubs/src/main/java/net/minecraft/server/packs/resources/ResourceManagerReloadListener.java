// Stand-in for the host's ResourceManagerReloadListener: a listener that just reloads on the game thread.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);

    @Override default CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                                     ProfilerFiller applyProfiler, Executor background, Executor game) {
        // Both profilers go unused here, while Minecraft's version marks the apply step on
        // applyProfiler.
        return barrier.wait((Void) null).thenRunAsync(() -> onResourceManagerReload(manager), game);
    }
    default void m_6213_(ResourceManager manager) { onResourceManagerReload(manager); }
}
