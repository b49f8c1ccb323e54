// Stand-in for the map mod's map image loader (the mod is not available here): no map image exists, so no layer loads.
package me.cysano.mapmod.client;

public final class MapImageLoader {
    public enum MapLayer { TERRAIN, POLITICAL_BASE }

    private MapImageLoader() {}

    public static void ensureLoaded(MapLayer layer) {}

    public static boolean isLoaded(MapLayer layer) { return false; }

    public static int getImageWidth(MapLayer layer) { return 0; }

    public static int getImageHeight(MapLayer layer) { return 0; }

    public static double getMapMinX() { return 0; }

    public static double getMapMaxX() { return 0; }

    public static double getMapMinZ() { return 0; }

    public static double getMapMaxZ() { return 0; }

    public static int getTextureId(MapLayer layer) { return 0; }
}
