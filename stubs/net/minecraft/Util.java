// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Function;
import java.util.function.Supplier;

public class Util {
    /** A named task; the name is only for the thread, so the task itself is handed back. */
    public static <V> Supplier<V> m_183946_(String name, Supplier<V> task) {
        return task;
    }

    /** The background executor of world generation. */
    public static Executor m_183991_() {
        return ForkJoinPool.commonPool();
    }

    /** Remembers each result, so the function runs once per argument. */
    public static <T, R> Function<T, R> m_143827_(Function<T, R> function) {
        Map<T, R> results = new ConcurrentHashMap<>();
        return t -> results.computeIfAbsent(t, function);
    }
}
