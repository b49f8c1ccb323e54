/*
 * Adjusts NPC trade prices and per-day stock, and tracks per-nation market disruption through
 * MarketSavedData. condition() reports SHORTAGE while a nation's disruption, set by
 * disruptNation() as an expiry tick, is still active, and that result feeds adjustPrices().
 * hasStock() and recordPurchase() build the same key (day bucket, NPC UUID, item registry id), so
 * a purchase recorded by one is the count checked by the other.
 */
package me.cysano.nativesandromans.manager;

import java.util.List;

import me.cysano.nativesandromans.data.TradeOffer;
import me.cysano.nativesandromans.data.save.MarketSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class MarketManager {
    public static final int NORMAL = 0;
    public static final int SHORTAGE = 1;

    private MarketManager() {
    }

    /**
     * Asks the saved data whether the NPC's nation is disrupted at the current tick; anything else
     * counts as NORMAL.
     */
    public static int condition(ServerPlayer player, NpcEntity npc) {
        return MarketSavedData.get(player.m_20194_()).isDisrupted(npc.getNationId(), player.m_9236_().m_46467_())
                ? SHORTAGE
                : NORMAL;
    }

    /**
     * Replaces each list entry with a repriced copy, so the list must be mutable and a second call
     * compounds the change.
     */
    public static void adjustPrices(List<TradeOffer> offers, int reputationTier, int condition) {
        for (int i = 0; i < offers.size(); i++) {
            TradeOffer offer = offers.get(i);
            double modifier;
            if (offer.getType() == TradeOffer.Type.PLAYER_BUYS) {
                // The tier is clamped to 0..3 before use, so a player-buys discount is at most
                // 15%; tier 2 on a 100-coin item gives 0.9, so 90 coins, or 0.9*1.22=1.098, so 110
                // coins in a shortage.
                modifier = 1.0D - Math.min(3, Math.max(0, reputationTier)) * 0.05D;
                if (condition == SHORTAGE) modifier *= 1.22D;
            } else {
                // The other direction rises by 4% per tier instead; tier 3 on 10 coins gives 1.12,
                // and in a shortage 1.12*1.18=1.3216, so 13 coins.
                modifier = 1.0D + Math.min(3, Math.max(0, reputationTier)) * 0.04D;
                if (condition == SHORTAGE) modifier *= 1.18D;
            }
            // Rounding can reach zero on cheap items, so the price is floored at one coin.
            int adjusted = Math.max(1, (int) Math.round(offer.getCoinValue() * modifier));
            offers.set(i, new TradeOffer(offer.getItem(), adjusted, offer.getMinReputationTier(), offer.getType()));
        }
    }

    public static int dailyStock(TradeOffer offer) {
        ItemStack stack = offer.getItem();
        // Armor, or any stack passing the second check, is capped at two per day.
        if (stack.m_41720_() instanceof ArmorItem || stack.m_41763_()) return 2;
        // Other items get 64 divided by the stack's count, floored at 1 so there is no division by
        // zero, then clamped to 4..16: a count of 64 gives 4, 16 gives 4, and 1 gives 16.
        return Math.max(4, Math.min(16, 64 / Math.max(1, stack.m_41613_())));
    }

    public static boolean hasStock(ServerPlayer player, NpcEntity npc, TradeOffer offer) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(offer.getItem().m_41720_());
        // Items with no registry id can't be keyed, so they are reported as out of stock.
        if (id == null) return false;
        long day = player.m_9236_().m_46467_() / 24000L;
        MarketSavedData data = MarketSavedData.get(player.m_20194_());
        // The day is the tick count divided by 24000, so counts reset when that quotient changes.
        return data.bought(day, npc.m_20148_(), id.toString()) < dailyStock(offer);
    }

    public static void recordPurchase(ServerPlayer player, NpcEntity npc, TradeOffer offer) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(offer.getItem().m_41720_());
        if (id == null) return;
        long day = player.m_9236_().m_46467_() / 24000L;
        // Records a single unit per call, whatever the stack holds.
        MarketSavedData.get(player.m_20194_()).recordPurchase(day, npc.m_20148_(), id.toString(), 1);
    }

    public static void disruptNation(MinecraftServer server, String nationId, long ttlTicks) {
        // Null or blank nation ids are ignored rather than stored.
        if (nationId == null || nationId.isBlank()) return;
        long now = server.m_129783_().m_46467_();
        // Stores an absolute expiry tick based on overworld time; condition() compares against it
        // later.
        MarketSavedData.get(server).disrupt(nationId, now + ttlTicks);
    }
}
