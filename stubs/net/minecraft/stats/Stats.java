// Stand-in for Minecraft's Stats (the game is not available here): the statistic types the mod awards.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> f_12982_ = new StatType<>("minecraft:used");

    private Stats() {}
}
