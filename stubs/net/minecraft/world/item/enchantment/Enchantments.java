// Stand-in for Minecraft's Enchantments (the game is not available here): the vanilla enchantments the mod names, under their vanilla ids.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class Enchantments {
    private static final Predicate<ItemStack> DIGGER = Enchantment::isDigger;
    private static final Predicate<ItemStack> BREAKABLE = stack -> stack.m_41720_().m_41465_();
    private static final Predicate<ItemStack> BOW = stack -> stack.m_41720_() instanceof BowItem;

    /**
     * Fits only DiggerItem stacks; the game's efficiency also fits shears.
     */
    public static final Enchantment f_44984_ = register("efficiency", new Enchantment(5, DIGGER));
    public static final Enchantment f_44985_ = register("silk_touch", new Enchantment(1, DIGGER) {
        @Override
        protected boolean m_5975_(Enchantment other) {
            return super.m_5975_(other) && other != f_44987_;
        }
    });
    public static final Enchantment f_44986_ = register("unbreaking", new Enchantment(3, BREAKABLE));
    public static final Enchantment f_44987_ = register("fortune", new Enchantment(3, DIGGER) {
        @Override
        protected boolean m_5975_(Enchantment other) {
            return super.m_5975_(other) && other != f_44985_;
        }
    });
    public static final Enchantment f_44989_ = register("punch", new Enchantment(2, BOW));
    public static final Enchantment f_44990_ = register("flame", new Enchantment(1, BOW));
    public static final Enchantment f_44962_ = register("mending", new Enchantment(1, BREAKABLE));

    private Enchantments() {}

    private static Enchantment register(String id, Enchantment enchantment) {
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation("minecraft", id), enchantment);
        return enchantment;
    }
}
