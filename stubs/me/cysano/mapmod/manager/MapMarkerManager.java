// Stand-in for the map mod's marker manager (the mod is not available here): markers by id, kept in memory.
package me.cysano.mapmod.manager;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import me.cysano.mapmod.data.MapMarker;

public class MapMarkerManager {
    private final Map<String, MapMarker> markers = new LinkedHashMap<>();

    /** Adds the marker, replacing one with the same id. */
    public void put(MapMarker marker) { markers.put(marker.getId(), marker); }

    public MapMarker remove(String id) { return markers.remove(id); }

    public MapMarker get(String id) { return markers.get(id); }

    public Collection<MapMarker> getAll() { return Collections.unmodifiableCollection(markers.values()); }
}
