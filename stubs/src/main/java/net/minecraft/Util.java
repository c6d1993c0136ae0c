// Stand-in for the host's Util: clocks, the nil UUID, description ids and small helpers.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker");
        t.setDaemon(true);
        return t;
    });

    public static long getMillis() { return getNanos() / 1000000L; }
    public static long getNanos() { return System.nanoTime(); }
    public static long getEpochMillis() { return System.currentTimeMillis(); }
    public static ExecutorService backgroundExecutor() { return BACKGROUND; }
    /**
     * I/O work shares the background pool here; the game keeps a separate I/O pool beside its
     * bounded main worker pool.
     */
    public static ExecutorService ioPool() { return BACKGROUND; }
    public static String makeDescriptionId(String type, ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
    public static <T> T make(T t, Consumer<? super T> c) { c.accept(t); return t; }
    public static <T> T make(Supplier<T> s) { return s.get(); }
    public static <T> T getRandom(List<T> l, RandomSource r) { return l.get(r.nextInt(l.size())); }
    public static <T> T getRandom(T[] a, RandomSource r) { return a[r.nextInt(a.length)]; }
}
