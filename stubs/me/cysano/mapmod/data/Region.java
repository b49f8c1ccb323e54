// Stand-in for the map mod's region (the mod is not available here): a named set of chunks with an owner team and a banner.
package me.cysano.mapmod.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Region {
    private final String id;
    private final String displayName;
    private final List<int[]> chunks = new ArrayList<>();
    private UUID ownerTeamId;
    private String bannerTexture;
    private boolean adminProtected;

    public Region(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() { return id; }

    public String getDisplayName() { return displayName; }

    public List<int[]> getChunkPositions() { return chunks; }

    public boolean containsChunk(int cx, int cz) {
        for (int[] c : chunks) {
            if (c[0] == cx && c[1] == cz) return true;
        }
        return false;
    }

    public boolean containsBlock(int x, int z) { return containsChunk(x >> 4, z >> 4); }

    public int getMinBlockX() { return bound(0, true) * 16; }

    public int getMinBlockZ() { return bound(1, true) * 16; }

    public int getMaxBlockX() { return bound(0, false) * 16 + 15; }

    public int getMaxBlockZ() { return bound(1, false) * 16 + 15; }

    private int bound(int axis, boolean min) {
        int v = min ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        for (int[] c : chunks) v = min ? Math.min(v, c[axis]) : Math.max(v, c[axis]);
        return chunks.isEmpty() ? 0 : v;
    }

    public UUID getOwnerTeamId() { return ownerTeamId; }

    public void setOwnerTeamId(UUID id) { ownerTeamId = id; }

    public String getBannerTexture() { return bannerTexture; }

    public void setBannerTexture(String texture) { bannerTexture = texture; }

    public boolean isAdminProtected() { return adminProtected; }

}
