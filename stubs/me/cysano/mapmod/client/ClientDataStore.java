// Stand-in for the map mod's client cache (the mod is not available here): the player's team and the regions last received.
package me.cysano.mapmod.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import me.cysano.mapmod.data.Region;

public class ClientDataStore {
    private static final ClientDataStore INSTANCE = new ClientDataStore();

    private UUID playerTeamId;
    private final Map<String, Region> regions = new LinkedHashMap<>();

    public static ClientDataStore get() { return INSTANCE; }

    public UUID getPlayerTeamId() { return playerTeamId; }

    public Region getRegion(String id) { return regions.get(id); }

}
