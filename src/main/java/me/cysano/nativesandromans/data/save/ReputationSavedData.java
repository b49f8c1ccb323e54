/*
 * Stores each player's reputation per nation, passing every nation id through
 * NationAffiliations.canonicalId on load, read and write so that aliases share one value. Values
 * go through ReputationRules.clamp on every change, and ReputationRules.tier maps them to tiers.
 * load merges saved entries that map to the same canonical id and calls m_77762_ when any id was
 * rewritten.
 */
package me.cysano.nativesandromans.data.save;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.cysano.nativesandromans.data.NationAffiliations;
import me.cysano.nativesandromans.data.ReputationRules;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stores each player's reputation per nation.
 * Structure: PlayerUUID -> HashMap<NationID, ReputationValue>
 */
public class ReputationSavedData extends SavedData {

    private static final String DATA_NAME = "nativesandromans_reputation";

    public static final int MIN_REPUTATION = -100;
    public static final int MAX_REPUTATION = 100;

    /**
     * Maps player UUID to canonical nation id, then to reputation; after load every key is
     * canonical.
     */
    private final Map<UUID, Map<String, Integer>> playerReputations = new HashMap<>();

    public static ReputationSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                ReputationSavedData::load, ReputationSavedData::new, DATA_NAME
        );
    }

    public static ReputationSavedData load(CompoundTag tag) {
        ReputationSavedData data = new ReputationSavedData();
        boolean migrated = false;
        CompoundTag players = tag.m_128469_("Players");
        for (String playerId : players.m_128431_()) {
            try {
                UUID uuid = UUID.fromString(playerId);
                Map<String, Integer> nations = new HashMap<>();
                CompoundTag nationTag = players.m_128469_(playerId);
                for (String nationId : nationTag.m_128431_()) {
                    String canonicalId = NationAffiliations.canonicalId(nationId);
                    // Any alias id sets migrated, which triggers the m_77762_ call after the loop.
                    if (!nationId.equals(canonicalId)) migrated = true;
                    int value = nationTag.m_128451_(nationId);
                    // When two saved ids collapse to one canonical id, the value with the larger
                    // magnitude wins and ties keep the one seen first. Example: 30 and -45 give
                    // -45.
                    nations.merge(canonicalId, value, (left, right) -> Math.abs(right) > Math.abs(left) ? right : left);
                }
                data.playerReputations.put(uuid, nations);
            } catch (IllegalArgumentException ignored) {}
        }
        if (migrated) {
            data.m_77762_();
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag players = new CompoundTag();
        for (var entry : this.playerReputations.entrySet()) {
            CompoundTag nationTag = new CompoundTag();
            for (var nation : entry.getValue().entrySet()) {
                nationTag.m_128405_(nation.getKey(), nation.getValue());
            }
            players.m_128365_(entry.getKey().toString(), nationTag);
        }
        tag.m_128365_("Players", players);
        return tag;
    }

    /**
     * Unknown players and nations read as 0, and no entry is created.
     */
    public int getReputation(UUID player, String nationId) {
        Map<String, Integer> nations = this.playerReputations.get(player);
        if (nations == null) return 0;
        return nations.getOrDefault(NationAffiliations.canonicalId(nationId), 0);
    }

    /**
     * Adds to the stored value, or to 0 when none exists, and passes the sum through
     * ReputationRules.clamp before storing it.
     */
    public void addReputation(UUID player, String nationId, int amount) {
        Map<String, Integer> nations = this.playerReputations.computeIfAbsent(player, k -> new HashMap<>());
        String canonicalId = NationAffiliations.canonicalId(nationId);
        nations.put(canonicalId, ReputationRules.clamp(nations.getOrDefault(canonicalId, 0) + amount));
        this.m_77762_();
    }

    /**
     * Overwrites the value instead of adding to it; the new value still goes through
     * ReputationRules.clamp.
     */
    public void setReputation(UUID player, String nationId, int amount) {
        Map<String, Integer> nations = this.playerReputations.computeIfAbsent(player, k -> new HashMap<>());
        nations.put(NationAffiliations.canonicalId(nationId), ReputationRules.clamp(amount));
        this.m_77762_();
    }

    /**
     * Returns the reputation tier for the player's standing with the nation.
     */
    public int getReputationTier(UUID player, String nationId) {
        return ReputationRules.tier(getReputation(player, nationId));
    }
}
