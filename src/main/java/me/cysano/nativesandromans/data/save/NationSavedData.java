/*
 * Keeps two server-wide lookup tables in saved data: region id to nation id, and nation id to a
 * spawn position. Each setter and remover changes one map and marks the data changed, and the
 * getters return single values or read-only views. load rebuilds both maps from the Mappings and
 * Spawns compounds that m_7176_ writes, skipping spawns saved without a dimension.
 */
package me.cysano.nativesandromans.data.save;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class NationSavedData extends SavedData {
    private static final String DATA_NAME = "nativesandromans_nations";
    /**
     * A spawn point: the dimension as a string, whole block coordinates and a float yaw.
     */
    public record NationSpawn(String dimension, int x, int y, int z, float yaw) {}

    /**
     * Many regions may map to the same nation, and each region has at most one nation.
     */
    private final Map<String, String> regionToNation = new HashMap<>();
    private final Map<String, NationSpawn> nationSpawns = new HashMap<>();

    public static NationSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                NationSavedData::load,
                NationSavedData::new,
                DATA_NAME
        );
    }

    /**
     * Both sections are optional in the tag. A missing one simply leaves its map empty.
     */
    public static NationSavedData load(CompoundTag tag) {
        NationSavedData data = new NationSavedData();
        CompoundTag mappings = tag.m_128469_("Mappings");
        for (String key : mappings.m_128431_()) {
            data.regionToNation.put(key, mappings.m_128461_(key));
        }
        CompoundTag spawns = tag.m_128469_("Spawns");
        for (String nationId : spawns.m_128431_()) {
            CompoundTag spawn = spawns.m_128469_(nationId);
            String dimension = spawn.m_128461_("Dimension");
            // A spawn with a blank dimension is not restored, so getSpawn returns null for that
            // nation after a reload.
            if (dimension.isBlank()) continue;
            data.nationSpawns.put(nationId, new NationSpawn(dimension, spawn.m_128451_("X"), spawn.m_128451_("Y"),
                    spawn.m_128451_("Z"), spawn.m_128457_("Yaw")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag mappings = new CompoundTag();
        for (Map.Entry<String, String> entry : regionToNation.entrySet()) {
            mappings.m_128359_(entry.getKey(), entry.getValue());
        }
        tag.m_128365_("Mappings", mappings);
        CompoundTag spawns = new CompoundTag();
        for (Map.Entry<String, NationSpawn> entry : nationSpawns.entrySet()) {
            NationSpawn value = entry.getValue();
            CompoundTag spawn = new CompoundTag();
            spawn.m_128359_("Dimension", value.dimension());
            spawn.m_128405_("X", value.x());
            spawn.m_128405_("Y", value.y());
            spawn.m_128405_("Z", value.z());
            spawn.m_128350_("Yaw", value.yaw());
            spawns.m_128365_(entry.getKey(), spawn);
        }
        tag.m_128365_("Spawns", spawns);
        return tag;
    }

    /**
     * Replaces any nation already mapped to the region.
     */
    public void setNation(String regionId, String nationId) {
        regionToNation.put(regionId, nationId);
        m_77762_();
    }

    /**
     * Marks the data changed even when the region had no mapping.
     */
    public void removeNation(String regionId) {
        regionToNation.remove(regionId);
        m_77762_();
    }

    /**
     * Returns null for a region that has no nation.
     */
    public String getNation(String regionId) {
        return regionToNation.get(regionId);
    }

    /**
     * The returned map is a read-only live view, so it reflects later calls to setNation and
     * removeNation.
     */
    public Map<String, String> getAllMappings() {
        return Collections.unmodifiableMap(regionToNation);
    }

    /**
     * Returns null when the nation has no stored spawn.
     */
    public NationSpawn getSpawn(String nationId) { return nationSpawns.get(nationId); }
    /**
     * Overwrites any earlier spawn for the nation.
     */
    public void setSpawn(String nationId, NationSpawn spawn) { nationSpawns.put(nationId, spawn); m_77762_(); }
    public void clearSpawn(String nationId) { nationSpawns.remove(nationId); m_77762_(); }
    public Map<String, NationSpawn> getAllSpawns() { return Collections.unmodifiableMap(nationSpawns); }
}
