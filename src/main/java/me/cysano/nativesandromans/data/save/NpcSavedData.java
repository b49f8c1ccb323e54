/*
 * Records which NPC UUIDs belong to each named region, as world-saved data. Regions map to sets,
 * so adding the same NPC twice leaves one entry. Each change through addNpc, removeNpc or
 * clearRegion flags the data for saving. On disk each region becomes a list of UUID strings under
 * a "Regions" compound.
 */
package me.cysano.nativesandromans.data.save;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class NpcSavedData extends SavedData {
    private static final String DATA_NAME = "nativesandromans_npcs";
    
    /**
     * Maps a region id to its NPC UUIDs; removeNpc drops a region once its set empties, but load
     * can still create empty sets from empty saved lists.
     */
    private final Map<String, Set<UUID>> regionNpcs = new HashMap<>();

    public static NpcSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
            NpcSavedData::load,
            NpcSavedData::new,
            DATA_NAME
        );
    }

    public static NpcSavedData load(CompoundTag tag) {
        NpcSavedData data = new NpcSavedData();
        CompoundTag regionsTag = tag.m_128469_("Regions");
        
        for (String regionId : regionsTag.m_128431_()) {
            Set<UUID> uuids = new HashSet<>();
            ListTag list = regionsTag.m_128437_(regionId, 8); // 8 is String type tag
            
            for (int i = 0; i < list.size(); i++) {
                try {
                    // A malformed UUID string is skipped on its own, so one bad entry does not
                    // lose the rest of the region.
                    uuids.add(UUID.fromString(list.m_128778_(i)));
                } catch (IllegalArgumentException ignored) {
                    // Skip invalid UUIDs
                }
            }
            
            data.regionNpcs.put(regionId, uuids);
        }
        
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag regionsTag = new CompoundTag();
        
        for (Map.Entry<String, Set<UUID>> entry : regionNpcs.entrySet()) {
            ListTag list = new ListTag();
            
            for (UUID uuid : entry.getValue()) {
                list.add(StringTag.m_129297_(uuid.toString()));
            }
            
            regionsTag.m_128365_(entry.getKey(), list);
        }
        
        tag.m_128365_("Regions", regionsTag);
        return tag;
    }

    public void addNpc(String regionId, UUID npcUuid) {
        // Creates the region's set on first use, so callers need no prior setup for a new region
        // id.
        regionNpcs.computeIfAbsent(regionId, k -> new HashSet<>()).add(npcUuid);
        m_77762_();
    }

    public void removeNpc(String regionId, UUID npcUuid) {
        Set<UUID> set = regionNpcs.get(regionId);
        
        if (set != null) {
            set.remove(npcUuid);
            
            // Removing the region once empty keeps regions with no NPCs out of the saved output.
            if (set.isEmpty()) {
                regionNpcs.remove(regionId);
            }
            
            // The data is flagged whenever the region exists, even if this UUID was not in its
            // set.
            m_77762_();
        }
    }

    public Set<UUID> getNpcsInRegion(String regionId) {
        // Returns the stored set itself for known regions, and an immutable empty set for unknown
        // ones.
        return regionNpcs.getOrDefault(regionId, Collections.emptySet());
    }

    public void clearRegion(String regionId) {
        // Flags the data even when the region was not present.
        regionNpcs.remove(regionId);
        m_77762_();
    }
}
