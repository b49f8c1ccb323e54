// Stand-in for Minecraft's Stat (the game is not available here): one statistic, a type and the thing it counts.
package net.minecraft.stats;

public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

}
