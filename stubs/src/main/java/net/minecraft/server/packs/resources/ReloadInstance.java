// Stand-in for the host's ReloadInstance: a resource reload in progress (here always already finished).
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;

public interface ReloadInstance {
    CompletableFuture<?> done();
    float getActualProgress();
    default boolean isDone() { return done().isDone(); }
    default void checkExceptions() { done().join(); }

    default CompletableFuture<?> m_7237_() { return done(); }
    default float m_7750_() { return getActualProgress(); }
    default boolean m_7746_() { return isDone(); }
    default void m_7748_() { checkExceptions(); }

    /** A reload that has already finished. */
    static ReloadInstance finished() {
        return new ReloadInstance() {
            @Override public CompletableFuture<?> done() { return CompletableFuture.completedFuture(null); }
            @Override public float getActualProgress() { return 1.0F; }
        };
    }
}
