// Stand-in for the map mod's config (the mod is not available here): the dimension its map and claims cover.
package me.cysano.mapmod.config;

public class MapModConfig {
    private static final MapModConfig INSTANCE = new MapModConfig();

    public String mapDimension = "minecraft:overworld";

    public static MapModConfig get() { return INSTANCE; }
}
