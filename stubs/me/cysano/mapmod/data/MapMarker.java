// Stand-in for the map mod's map marker (the mod is not available here): an icon with a name and text at a block position.
package me.cysano.mapmod.data;

public class MapMarker {
    private final String id;
    private final String name;
    private final String description;
    private final String type;
    private final int x;
    private final int z;

    public MapMarker(String id, String name, String description, String type, int x, int z) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.x = x;
        this.z = z;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getType() { return type; }

    public int getX() { return x; }

    public int getZ() { return z; }
}
