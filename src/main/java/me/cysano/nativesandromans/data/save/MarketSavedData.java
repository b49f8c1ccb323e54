/*
 * Keeps two kinds of market state in shared server saved data: how much of each item was bought
 * from each NPC on a given day, and how long each nation stays disrupted. recordPurchase adds to
 * the day's count and prunes entries older than the day before. bought only reads. disrupt can
 * extend a nation's end time but never shorten it, and isDisrupted compares that time with the
 * caller's clock.
 */
package me.cysano.nativesandromans.data.save;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-owned local market memory: daily purchases per NPC and item, and nation disruptions. */
public final class MarketSavedData extends SavedData {
    private static final String DATA_NAME = "nativesandromans_markets";
    /**
     * Keys have the form day:npcUUID:item, so bought and recordPurchase must build them the same
     * way.
     */
    private final Map<String, Integer> purchases = new HashMap<>();
    /**
     * Holds the end time per nation id, in whatever clock units the caller passes as until and
     * now.
     */
    private final Map<String, Long> disruptionUntil = new HashMap<>();

    public static MarketSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(MarketSavedData::load, MarketSavedData::new, DATA_NAME);
    }

    public static MarketSavedData load(CompoundTag tag) {
        MarketSavedData data = new MarketSavedData();
        CompoundTag rows = tag.m_128469_("Purchases");
        for (String key : rows.m_128431_()) data.purchases.put(key, rows.m_128451_(key));
        CompoundTag disruptions = tag.m_128469_("Disruptions");
        for (String nation : disruptions.m_128431_()) data.disruptionUntil.put(nation, disruptions.m_128454_(nation));
        return data;
    }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag rows = new CompoundTag();
        purchases.forEach(rows::m_128405_);
        tag.m_128365_("Purchases", rows);
        CompoundTag disruptions = new CompoundTag();
        disruptionUntil.forEach(disruptions::m_128356_);
        tag.m_128365_("Disruptions", disruptions);
        return tag;
    }

    /**
     * Returns 0 when nothing is recorded. This read does not prune, so it can still see days that
     * the next recordPurchase will drop.
     */
    public int bought(long day, UUID npc, String item) {
        return purchases.getOrDefault(day + ":" + npc + ":" + item, 0);
    }

    /**
     * The amount is added as given to any existing count for that day, NPC and item, and pruning
     * then scans every key on each call.
     */
    public void recordPurchase(long day, UUID npc, String item, int amount) {
        String key = day + ":" + npc + ":" + item;
        purchases.merge(key, amount, Integer::sum);
        // Drop malformed keys and records older than yesterday.
        purchases.keySet().removeIf(saved -> {
            int split = saved.indexOf(':');
            if (split <= 0) return true;
            try {
                // With day 10, keys for days 9 and 10 stay and day 8 is removed. Keys with no
                // colon or a leading colon were already dropped above.
                return Long.parseLong(saved.substring(0, split)) < day - 1;
            } catch (NumberFormatException ignored) {
                return true;
            }
        });
        m_77762_();
    }

    /**
     * If until is already 500, disrupt(n, 300) keeps 500 and disrupt(n, 700) raises it to 700.
     */
    public void disrupt(String nationId, long until) {
        disruptionUntil.merge(nationId, until, Math::max);
        m_77762_();
    }

    /**
     * The comparison is strict, so a nation stops counting as disrupted once now equals the stored
     * time. Unknown nations default to 0.
     */
    public boolean isDisrupted(String nationId, long now) {
        return disruptionUntil.getOrDefault(nationId, 0L) > now;
    }
}
