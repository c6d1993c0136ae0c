// Stand-in for the host's ParallelDispatchEvent: a setup event whose queued work the host runs.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.event.IModBusEvent;

public class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final ModContainer container;

    public ParallelDispatchEvent() { this(null); }

    public ParallelDispatchEvent(ModContainer container) { this.container = container; }

    public ModContainer getContainer() { return container; }

    /** Runs the work at once: the stand-in has one thread, the game's main thread. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> work) {
        return CompletableFuture.completedFuture(work.get());
    }
}
