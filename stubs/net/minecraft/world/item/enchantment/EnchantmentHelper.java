// Stand-in for Minecraft's EnchantmentHelper (the game is not available here): reads and writes a stack's Enchantments tag.
package net.minecraft.world.item.enchantment;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        ResourceLocation wanted = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        for (Tag tag : stack.m_41785_()) {
            CompoundTag entry = (CompoundTag) tag;
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
            if (id != null && id.equals(wanted)) return Math.max(0, Math.min(255, entry.m_128451_("lvl")));
        }
        return 0;
    }

    /**
     * Reads the Enchantments tag even for an enchanted book, whose enchantments the game reads
     * from StoredEnchantments.
     */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        for (Tag tag : stack.m_41785_()) {
            CompoundTag entry = (CompoundTag) tag;
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
            Enchantment enchantment = id == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(id);
            if (enchantment != null) result.put(enchantment, Math.max(0, Math.min(255, entry.m_128451_("lvl"))));
        }
        return result;
    }

    /**
     * Books are written like any item; the game puts an enchanted book's entries under
     * StoredEnchantments and leaves its Enchantments tag unset.
     */
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        enchantments.forEach((enchantment, level) -> {
            if (enchantment == null) return;
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(enchantment)));
            entry.m_128405_("lvl", level);
            list.add(entry);
        });
        if (list.isEmpty()) {
            if (stack.m_41783_() != null) stack.m_41783_().m_128473_("Enchantments");
        } else {
            stack.m_41784_().m_128365_("Enchantments", list);
        }
    }

    public static boolean m_44859_(Collection<Enchantment> enchantments, Enchantment candidate) {
        for (Enchantment enchantment : enchantments) {
            if (!enchantment.m_44695_(candidate)) return false;
        }
        return true;
    }

    public static float m_44833_(ItemStack stack, MobType type) {
        float bonus = 0.0F;
        for (Map.Entry<Enchantment, Integer> entry : m_44831_(stack).entrySet()) {
            bonus += entry.getKey().m_7335_(entry.getValue(), type);
        }
        return bonus;
    }
}
