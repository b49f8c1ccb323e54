// Stand-in for Minecraft's Enchantment (the game is not available here): level range, what it fits and what it excludes.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    private final int maxLevel;
    private final Predicate<ItemStack> fits;

    /**
     * Takes the maximum level and fit test directly; the game's constructor takes rarity, category
     * and slots.
     */
    protected Enchantment(int maxLevel, Predicate<ItemStack> fits) {
        this.maxLevel = maxLevel;
        this.fits = fits;
    }

    public int m_44702_() {
        return 1;
    }

    public int m_6586_() {
        return maxLevel;
    }

    public boolean m_6081_(ItemStack stack) {
        return fits.test(stack);
    }

    public final boolean m_44695_(Enchantment other) {
        return m_5975_(other) && other.m_5975_(this);
    }

    protected boolean m_5975_(Enchantment other) {
        return this != other;
    }

    public float m_7335_(int level, MobType type) {
        return 0.0F;
    }

    static boolean isDigger(ItemStack stack) {
        Item item = stack.m_41720_();
        return item instanceof net.minecraft.world.item.DiggerItem;
    }
}
