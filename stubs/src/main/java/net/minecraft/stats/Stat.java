// Stand-in for Minecraft's net.minecraft.stats.Stat (the host is not served here).
package net.minecraft.stats;

public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    protected Stat(StatType<T> type, T value) { this.type = type; this.value = value; }
}
