// Stand-in for the host's PreparableReloadListener: something that reloads from resources (prepare, then apply).
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                   ProfilerFiller applyProfiler, Executor background, Executor game);
    default String getName() { return getClass().getSimpleName(); }

    default CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                            ProfilerFiller applyProfiler, Executor background, Executor game) {
        return reload(barrier, manager, prepareProfiler, applyProfiler, background, game);
    }
    default String m_7812_() { return getName(); }

    /** The start's way to run a listener: at once, on this thread, over the given resources. */
    static void runNow(PreparableReloadListener listener, ResourceManager manager) {
        Executor direct = Runnable::run;
        // The barrier returns an already completed future, so apply follows prepare at once on
        // this thread. The game's barrier waits until every listener has prepared.
        listener.reload(CompletableFuture::completedFuture, manager, InactiveProfiler.INSTANCE, InactiveProfiler.INSTANCE, direct, direct).join();
    }

    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
        default <T> CompletableFuture<T> m_6769_(T value) { return wait(value); }
    }
}
