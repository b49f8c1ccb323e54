/*
 * Gives coins a fixed integer worth, totals the coins a player carries, and pays sums by breaking
 * change into denominations. takeCoins checks the total from getInventoryValue, zeroes every coin
 * stack in the two scanned inventory lists, then calls giveCoins with the difference. giveCoins
 * hands out 1000, 100, 10 and 1 coins, largest first, through giveDenomination.
 */
package me.cysano.nativesandromans.item;

import java.util.List;

import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class RomanCoinItem extends Item {
    private final int value;

    public RomanCoinItem(int value, Properties properties) {
        super(properties);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Only the 1000 denomination answers true; every other value answers false.
        return value == 1000;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Worth " + value + " cc").m_130940_(ChatFormatting.GRAY));
    }

    public static int getStackValue(ItemStack stack) {
        // Non-coin stacks count as zero; a coin stack is worth value times its count, e.g. five
        // 10cc coins give 50.
        return stack.m_41720_() instanceof RomanCoinItem coin ? coin.value * stack.m_41613_() : 0;
    }

    public static int getInventoryValue(Player player) {
        int total = 0;
        // Only the lists f_35974_ and f_35976_ are summed; coins in any other inventory list are
        // neither counted here nor removed by takeCoins.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            total += getStackValue(stack);
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            total += getStackValue(stack);
        }
        return total;
    }

    // Removes every coin and hands the remainder back as change.
    public static boolean takeCoins(ServerPlayer player, int amount) {
        int total = getInventoryValue(player);
        // A negative amount or a shortfall leaves the inventory untouched and returns false.
        if (amount < 0 || total < amount) {
            return false;
        }

        // Example: holding three 100cc coins and paying 150 zeroes all 300, then 150 comes back as
        // one 100cc and five 10cc coins.
        removeCoins(player.m_150109_().f_35974_);
        removeCoins(player.m_150109_().f_35976_);
        giveCoins(player, total - amount);
        player.m_150109_().m_6596_();
        return true;
    }

    private static void removeCoins(List<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            if (stack.m_41720_() instanceof RomanCoinItem) {
                // Coin stacks are zeroed in place with m_41764_(0); non-coin stacks are left
                // alone.
                stack.m_41764_(0);
            }
        }
    }

    public static void giveCoins(ServerPlayer player, int amount) {
        // Each step passes on its remainder: 1234 gives one 1000cc, two 100cc, three 10cc and four
        // 1cc coins.
        amount = giveDenomination(player, amount, 1000, ModItems.ROMAN_COIN_1000CC.get());
        amount = giveDenomination(player, amount, 100, ModItems.ROMAN_COIN_100CC.get());
        amount = giveDenomination(player, amount, 10, ModItems.ROMAN_COIN_10CC.get());
        giveDenomination(player, amount, 1, ModItems.ROMAN_COIN_1CC.get());
    }

    private static int giveDenomination(ServerPlayer player, int amount, int value, Item item) {
        // count is how many coins of this value fit and amount keeps the rest, e.g. 250 at value
        // 100 gives count 2 and returns 50.
        int count = amount / value;
        amount %= value;
        while (count > 0) {
            // Large counts are split into stacks no bigger than the item's m_41459_; a stack that
            // m_36054_ refuses is passed to m_36176_ instead.
            int stackSize = Math.min(count, item.m_41459_());
            ItemStack stack = new ItemStack(item, stackSize);
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
            count -= stackSize;
        }
        return amount;
    }
}
