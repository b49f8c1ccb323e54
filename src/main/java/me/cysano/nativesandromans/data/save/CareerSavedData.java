/*
 * Records each player's career milestones as a bitmask in shared server saved data. mark ORs new
 * flags in and marks the data changed only when a bit was actually added. stage turns the current
 * flags into a CareerStage through CareerProgress.stageFor. load and m_7176_ move the map to and
 * from a Players compound of int values keyed by UUID string.
 */
package me.cysano.nativesandromans.data.save;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.cysano.nativesandromans.data.CareerProgress;
import me.cysano.nativesandromans.data.CareerStage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-side career milestone flags for every player. */
public final class CareerSavedData extends SavedData {
    private static final String DATA_NAME = "nativesandromans_career";
    /**
     * Players with no milestones have no entry; flags reports them as 0.
     */
    private final Map<UUID, Integer> milestones = new HashMap<>();

    /**
     * The flags are distinct powers of two, so they combine with OR. For example, PLEDGED |
     * UNIT_HIRED is 5, and mark can be passed several flags at once.
     */
    public static final int PLEDGED = 1;
    public static final int DUTY_COMPLETED = 2;
    public static final int UNIT_HIRED = 4;
    public static final int BATTLE_WON = 8;
    public static final int BANNER_RAISED = 16;

    public static CareerSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                CareerSavedData::load, CareerSavedData::new, DATA_NAME);
    }

    /**
     * Keys that are not valid UUIDs are dropped by the caught IllegalArgumentException.
     */
    public static CareerSavedData load(CompoundTag tag) {
        CareerSavedData data = new CareerSavedData();
        CompoundTag players = tag.m_128469_("Players");
        for (String key : players.m_128431_()) {
            try {
                data.milestones.put(UUID.fromString(key), players.m_128451_(key));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag players = new CompoundTag();
        milestones.forEach((id, flags) -> players.m_128405_(id.toString(), flags));
        tag.m_128365_("Players", players);
        return tag;
    }

    public int flags(UUID player) { return milestones.getOrDefault(player, 0); }

    /** Adds the given milestone flags and returns whether any new flag was recorded. */
    public boolean mark(UUID player, int milestone) {
        int before = flags(player);
        int after = before | milestone;
        // Skipping the write here means a repeated mark neither creates a map entry nor marks the
        // data changed.
        if (after == before) return false;
        milestones.put(player, after);
        m_77762_();
        return true;
    }

    /**
     * Reads flags without creating an entry, so unknown players get the stage for 0.
     */
    public CareerStage stage(UUID player) { return CareerProgress.stageFor(flags(player)); }
}
