/*
 * Keeps a running contribution ledger per player, split into raid, outpost and war credits, inside
 * the server's saved-data storage. get(server) fetches the one shared instance, loading it through
 * load or creating it empty. m_7176_ writes the same Players layout that load reads. add is the
 * only mutator: it creates the player's row on demand, credits one category and marks the data
 * changed so it is written out.
 */
package me.cysano.nativesandromans.data.save;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-side ledger of campaign contribution credits per player. */
public final class CampaignContributionSavedData extends SavedData {
    /**
     * The storage key for this data; data saved under a different name would not be found by load.
     */
    private static final String DATA_NAME = "nativesandromans_campaign_contributions";
    /**
     * Rows are created on first access by get(UUID), not only when credit is added.
     */
    private final Map<UUID, Entry> players = new HashMap<>();

    /** Cumulative contribution totals by source category. */
    public static final class Entry {
        private int raid;
        private int outpost;
        private int war;

        public int raid() { return raid; }
        public int outpost() { return outpost; }
        public int war() { return war; }
        /**
         * For example, raid 3, outpost 0 and war 2 give a total of 5.
         */
        public int total() { return raid + outpost + war; }

        /**
         * Category names must match exactly, so "Raid" or any unknown string is ignored. A null
         * category throws NullPointerException from the string switch.
         */
        private void add(String category, int points) {
            switch (category) {
                case "raid" -> raid += points;
                case "outpost" -> outpost += points;
                case "war" -> war += points;
                default -> {}
            }
        }
    }

    public static CampaignContributionSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                CampaignContributionSavedData::load, CampaignContributionSavedData::new, DATA_NAME);
    }

    /**
     * Entries whose key is not a UUID are skipped through the caught IllegalArgumentException, and
     * negative stored values are raised to 0.
     */
    public static CampaignContributionSavedData load(CompoundTag tag) {
        CampaignContributionSavedData data = new CampaignContributionSavedData();
        CompoundTag rows = tag.m_128469_("Players");
        for (String key : rows.m_128431_()) {
            try {
                CompoundTag saved = rows.m_128469_(key);
                Entry entry = new Entry();
                entry.raid = Math.max(0, saved.m_128451_("Raid"));
                entry.outpost = Math.max(0, saved.m_128451_("Outpost"));
                entry.war = Math.max(0, saved.m_128451_("War"));
                data.players.put(UUID.fromString(key), entry);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag rows = new CompoundTag();
        players.forEach((id, entry) -> {
            CompoundTag saved = new CompoundTag();
            saved.m_128405_("Raid", entry.raid);
            saved.m_128405_("Outpost", entry.outpost);
            saved.m_128405_("War", entry.war);
            rows.m_128365_(id.toString(), saved);
        });
        tag.m_128365_("Players", rows);
        return tag;
    }

    /**
     * This also serves as a lookup, so querying an unknown player leaves an empty row that is
     * saved with later writes.
     */
    public Entry get(UUID player) { return players.computeIfAbsent(player, ignored -> new Entry()); }

    /** Adds a non-negative credit to one category and returns the new cumulative total. */
    public int add(UUID player, String category, int amount) {
        Entry entry = get(player);
        entry.add(category, Math.max(0, amount));
        m_77762_();
        return entry.total();
    }
}
