// Stand-in for Minecraft's net.minecraft.Util (the host is not served here).
package net.minecraft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class Util {
    public static final UUID f_137441_ = new UUID(0L, 0L);

    private Util() {}

    public static <T, R> Function<T, R> m_143827_(Function<T, R> function) {
        return new Function<>() {
            private final Map<T, R> cache = new ConcurrentHashMap<>();

            @Override
            public R apply(T t) { return cache.computeIfAbsent(t, function); }
        };
    }
}
