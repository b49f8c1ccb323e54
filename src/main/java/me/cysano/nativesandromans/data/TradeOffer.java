/*
 * Builds fixed NPC trade catalogues, where each offer pairs an item stack with a coin price, a
 * minimum reputation tier and a trade direction. getBuyTrades and getSellTrades choose entries by
 * NpcRole and CultureGroup. Smiths get their own list and return early. Every other role shares
 * one general list in which some items, counts and prices switch on whether the culture is ROMAN.
 * Each call builds new offers through add, and callers use isUnlocked to compare a player's tier
 * with an offer's threshold.
 */
package me.cysano.nativesandromans.data;

import java.util.ArrayList;
import java.util.List;

import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TradeOffer {
    /**
     * getBuyTrades tags every entry PLAYER_BUYS and getSellTrades tags every entry PLAYER_SELLS,
     * so an offer's type always matches the list it came from.
     */
    public enum Type { PLAYER_BUYS, PLAYER_SELLS }

    /**
     * Holds both the item and its count; add builds a new stack for each offer from the count it
     * is given.
     */
    private final ItemStack item;
    private final int coinValue;
    /**
     * Inclusive lower bound on the player's tier: 0 opens the offer to any tier of 0 or more, and
     * 2 needs tier 2 or higher.
     */
    private final int minReputationTier;
    private final Type type;

    public TradeOffer(ItemStack item, int coinValue, int minReputationTier, Type type) {
        this.item = item;
        this.coinValue = coinValue;
        this.minReputationTier = minReputationTier;
        this.type = type;
    }

    public ItemStack getItem() { return item.m_41777_(); }
    public int getCoinValue() { return coinValue; }
    public int getMinReputationTier() { return minReputationTier; }
    public Type getType() { return type; }

    /**
     * With a minimum of 1, tier 1 passes and tier 0 fails.
     */
    public boolean isUnlocked(int playerTier) {
        return playerTier >= minReputationTier;
    }

    /**
     * Only SMITH and ROMAN are compared directly. A null or unlisted role therefore gets the
     * general list, and any culture other than ROMAN, null included, gets the non-Roman choices.
     */
    public static List<TradeOffer> getBuyTrades(NpcRole role, CultureGroup culture) {
        List<TradeOffer> trades = new ArrayList<>();
        if (role == NpcRole.SMITH) {
            if (culture == CultureGroup.NATIVE_AMERICAN) {
                // Only NATIVE_AMERICAN smiths offer this mod item: one piece for 125 coins at tier
                // 2, listed ahead of the shared 32-item stack.
                add(trades, ModItems.WARBONNET.get(), 1, 125, 2, Type.PLAYER_BUYS);
                add(trades, Items.f_42412_, 32, 12, 0, Type.PLAYER_BUYS);
            } else {
                add(trades, Items.f_42412_, 32, 12, 0, Type.PLAYER_BUYS);
            }
            // Returning here keeps smiths out of the general list below.
            return trades;
        }
        add(trades, Items.f_42406_, 6, 5, 0, Type.PLAYER_BUYS);
        // The ternary swaps only the item, so the count of 4, the price of 8 and tier 0 hold for
        // both cultures.
        add(trades, culture == CultureGroup.ROMAN ? Items.f_42580_ : Items.f_42698_, 4, 8, 0, Type.PLAYER_BUYS);
        add(trades, culture == CultureGroup.ROMAN ? Items.f_42410_ : Items.f_42780_, 8, 6, 0, Type.PLAYER_BUYS);
        add(trades, Items.f_42000_, 16, 5, 0, Type.PLAYER_BUYS);
        add(trades, Items.f_42412_, 24, 9, 0, Type.PLAYER_BUYS);
        add(trades, Items.f_42517_, 3, 14, 1, Type.PLAYER_BUYS);
        add(trades, Items.f_42450_, 1, 55, 1, Type.PLAYER_BUYS);
        add(trades, Items.f_42656_, 1, 80, 2, Type.PLAYER_BUYS);
        add(trades, Items.f_42523_, 1, 32, 1, Type.PLAYER_BUYS);
        add(trades, Items.f_42655_, 2, 30, 1, Type.PLAYER_BUYS);
        add(trades, culture == CultureGroup.ROMAN ? Items.f_42676_ : Items.f_42522_, 1, 45, 1, Type.PLAYER_BUYS);
        // Count and price switch with the item: Roman offers 1 for 38 coins, and the others offer
        // 3 for 18. Both need tier 1.
        add(trades, culture == CultureGroup.ROMAN ? Items.f_42614_ : Items.f_42787_, culture == CultureGroup.ROMAN ? 1 : 3, culture == CultureGroup.ROMAN ? 38 : 18, 1, Type.PLAYER_BUYS);
        add(trades, culture == CultureGroup.ROMAN ? Items.f_42524_ : Items.f_151059_, 1, culture == CultureGroup.ROMAN ? 70 : 85, 2, Type.PLAYER_BUYS);
        // This is the only tier 3 entry on the buy side, priced at 140 coins for Roman and 500 for
        // the rest.
        add(trades, culture == CultureGroup.ROMAN ? Items.f_42436_ : Items.f_42747_, 1, culture == CultureGroup.ROMAN ? 140 : 500, 3, Type.PLAYER_BUYS);
        return trades;
    }

    /**
     * The smith branch never reads culture, so every culture sees the same 18 smith entries. The
     * 18 general entries vary by culture only in the items and counts chosen on the two ternary
     * lines.
     */
    public static List<TradeOffer> getSellTrades(NpcRole role, CultureGroup culture) {
        List<TradeOffer> trades = new ArrayList<>();
        if (role == NpcRole.SMITH) {
            add(trades, Items.f_42413_, 16, 7, 0, Type.PLAYER_SELLS);
            add(trades, Items.f_42416_, 4, 12, 0, Type.PLAYER_SELLS);
            add(trades, Items.f_151052_, 8, 9, 0, Type.PLAYER_SELLS);
            add(trades, Items.f_42417_, 2, 18, 0, Type.PLAYER_SELLS);
            add(trades, Items.f_42484_, 12, 6, 0, Type.PLAYER_SELLS);
            add(trades, Items.f_42454_, 8, 10, 1, Type.PLAYER_SELLS);
            add(trades, Items.f_42415_, 1, 55, 2, Type.PLAYER_SELLS);
            add(trades, Items.f_41999_, 6, 18, 2, Type.PLAYER_SELLS);
            add(trades, Items.f_42419_, 1, 180, 3, Type.PLAYER_SELLS);
            add(trades, Items.f_42401_, 16, 8, 0, Type.PLAYER_SELLS);
            add(trades, Items.f_42402_, 16, 8, 0, Type.PLAYER_SELLS);
            add(trades, Items.f_42500_, 16, 8, 0, Type.PLAYER_SELLS);
            add(trades, Items.f_42398_, 32, 5, 0, Type.PLAYER_SELLS);
            add(trades, Items.f_42461_, 16, 8, 0, Type.PLAYER_SELLS);
            add(trades, Items.f_42460_, 12, 10, 1, Type.PLAYER_SELLS);
            add(trades, Items.f_42692_, 12, 14, 1, Type.PLAYER_SELLS);
            add(trades, Items.f_42451_, 16, 12, 1, Type.PLAYER_SELLS);
            add(trades, Items.f_42534_, 12, 14, 1, Type.PLAYER_SELLS);
            return trades;
        }
        add(trades, Items.f_42405_, 12, 5, 0, Type.PLAYER_SELLS);
        add(trades, culture == CultureGroup.ROMAN ? Items.f_42579_ : Items.f_42697_, 6, 7, 0, Type.PLAYER_SELLS);
        add(trades, Items.f_42454_, 6, 9, 0, Type.PLAYER_SELLS);
        // The count switches along with the item: 8 for Roman and 12 otherwise, both for 6 coins
        // at tier 0.
        add(trades, culture == CultureGroup.ROMAN ? Items.f_42575_ : Items.f_42780_, culture == CultureGroup.ROMAN ? 8 : 12, 6, 0, Type.PLAYER_SELLS);
        add(trades, Items.f_42402_, 12, 6, 0, Type.PLAYER_SELLS);
        add(trades, Items.f_42517_, 3, 10, 1, Type.PLAYER_SELLS);
        add(trades, Items.f_42787_, 3, 12, 1, Type.PLAYER_SELLS);
        add(trades, Items.f_42417_, 2, 20, 2, Type.PLAYER_SELLS);
        add(trades, Items.f_42616_, 1, 24, 2, Type.PLAYER_SELLS);
        add(trades, Items.f_42526_, 8, 7, 0, Type.PLAYER_SELLS);
        add(trades, Items.f_42527_, 8, 8, 0, Type.PLAYER_SELLS);
        add(trades, Items.f_42410_, 10, 7, 0, Type.PLAYER_SELLS);
        add(trades, Items.f_42620_, 16, 6, 0, Type.PLAYER_SELLS);
        add(trades, Items.f_42619_, 16, 6, 0, Type.PLAYER_SELLS);
        add(trades, Items.f_41909_, 16, 8, 0, Type.PLAYER_SELLS);
        add(trades, Items.f_42516_, 16, 10, 1, Type.PLAYER_SELLS);
        add(trades, Items.f_42532_, 8, 9, 1, Type.PLAYER_SELLS);
        add(trades, Items.f_42414_, 16, 7, 0, Type.PLAYER_SELLS);
        return trades;
    }

    /**
     * A new ItemStack of the given count is made on each call, so no two offers share a stack.
     */
    private static void add(List<TradeOffer> trades, Item item, int count, int price, int tier, Type type) {
        trades.add(new TradeOffer(new ItemStack(item, count), price, tier, type));
    }
}
