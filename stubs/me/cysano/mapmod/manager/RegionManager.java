// Stand-in for the map mod's region manager (the mod is not available here): regions by id and by chunk, kept in memory.
package me.cysano.mapmod.manager;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.cysano.mapmod.data.Region;

public class RegionManager {
    private final Map<String, Region> regions = new LinkedHashMap<>();
    private final Map<Long, String> byChunk = new LinkedHashMap<>();

    private static long key(int cx, int cz) {
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    public Region getRegion(String id) { return id == null ? null : regions.get(id); }

    public Region getRegionAtChunk(int cx, int cz) { return getRegion(byChunk.get(key(cx, cz))); }

    public Region getRegionAt(int blockX, int blockZ) { return getRegionAtChunk(blockX >> 4, blockZ >> 4); }

    public Collection<Region> getAllRegions() { return Collections.unmodifiableCollection(regions.values()); }

    /** Creates the region, or returns the one already under this id. */
    public Region createRegion(String id, String displayName) {
        return regions.computeIfAbsent(id, key -> new Region(key, displayName));
    }

    /** Adds the chunks to the region, taking them from any region that had them. */
    public void addChunksToRegion(String id, List<int[]> chunks) {
        Region region = regions.get(id);
        if (region == null) return;
        for (int[] chunk : chunks) {
            Region previous = getRegionAtChunk(chunk[0], chunk[1]);
            if (previous == region) continue;
            if (previous != null) previous.getChunkPositions().removeIf(c -> c[0] == chunk[0] && c[1] == chunk[1]);
            region.getChunkPositions().add(new int[]{chunk[0], chunk[1]});
            byChunk.put(key(chunk[0], chunk[1]), id);
        }
    }

    public void setRegionBanner(String id, String texture) {
        Region region = regions.get(id);
        if (region != null) region.setBannerTexture(texture);
    }

    public boolean deleteRegion(String id) {
        Region region = regions.remove(id);
        if (region == null) return false;
        byChunk.values().removeIf(id::equals);
        return true;
    }

    /** The regions live in memory for the run, so there is nothing to write. */
    public void save() {}
}
