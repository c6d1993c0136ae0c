// Stand-in for the host's ProfilerFiller: profiler sections (push/pop); nothing is measured here.
package net.minecraft.util.profiling;

import java.util.function.Supplier;

public interface ProfilerFiller {
    default void startTick() {}
    default void endTick() {}
    default void push(String name) {}
    default void push(Supplier<String> name) {}
    default void pop() {}
    default void popPush(String name) { pop(); push(name); }
    default void popPush(Supplier<String> name) { pop(); push(name); }
    default void incrementCounter(String name) {}
}
