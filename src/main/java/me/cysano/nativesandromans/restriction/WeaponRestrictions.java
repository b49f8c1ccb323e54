/*
 * Decides whether an item is forbidden from its registry path, its class and its tier, with no
 * state beyond one constant word set. The stack overload passes through to the item overload,
 * which runs its tests in a fixed order: flame-blade names first, then the magistuarmory armour
 * rule, then a diamond-or-netherite gate, and last the class and weapon-word tests. An earlier
 * test that returns ends the decision, so moving a test changes results.
 */
package me.cysano.nativesandromans.restriction;

import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.registries.ForgeRegistries;

/** Decides which weapons, shields and armour pieces are forbidden. */
public final class WeaponRestrictions {
    /**
     * Matched as substrings of the lowercased path, not as whole words, and only reached for
     * diamond or netherite items that pass the digger test.
     */
    private static final Set<String> WEAPON_WORDS = Set.of(
            "sword", "gladius", "spatha", "dagger", "knife", "spear", "javelin", "lance",
            "pike", "halberd", "glaive", "rapier", "katana", "scimitar", "saber", "sabre",
            "mace", "warhammer", "battle_hammer", "club",
            "battleaxe", "battle_axe", "waraxe", "war_axe", "greataxe", "great_axe",
            "bow", "crossbow", "trident", "shield", "buckler",
            "pavese", "rondache", "tartsche", "target"
    );

    private WeaponRestrictions() {}

    public static boolean isForbidden(ItemStack stack) {
        // A stack for which m_41619_ is true is never forbidden, whatever its item.
        return !stack.m_41619_() && isForbidden(stack.m_41720_());
    }

    public static boolean isForbidden(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        // Items with no registry key are always allowed.
        if (id == null) return false;

        String path = id.m_135815_().toLowerCase(Locale.ROOT);

        // Flame-bladed weapons are always forbidden, whatever their material.
        if (containsAny(path, "flamebladed", "flame_bladed", "flameblade", "flame_blade")) return true;

        // Magistu Armory armour is forbidden, except gambeson, brigandine and the
        // cuirassier leggings and boots.
        if (id.m_135827_().equals("magistuarmory") && item instanceof ArmorItem) {
            // Magistu Armory armour returns here whatever its material, so the diamond gate below
            // never applies to it.
            return !path.startsWith("gambeson_")
                    && !path.startsWith("brigandine_")
                    && !path.equals("cuirassier_leggings")
                    && !path.equals("cuirassier_boots");
        }

        // Anything neither named diamond or netherite nor of those tiers is allowed from here on.
        if (!isDiamondOrNetherite(item, path)) return false;

        if (item instanceof ArmorItem || item instanceof ShieldItem
                || item instanceof BowItem || item instanceof CrossbowItem) {
            return true;
        }

        // Diamond/netherite tools stay allowed unless they are named as battle axes.
        if (item instanceof DiggerItem && !(item instanceof SwordItem)
                && !containsAny(path, "battleaxe", "battle_axe", "waraxe", "war_axe",
                "greataxe", "great_axe")) {
            return false;
        }

        // For example, "diamond_spear" is forbidden by the word "spear" even though it is not a
        // SwordItem, while "diamond_pickaxe" already returned false above.
        return item instanceof SwordItem || containsAny(path, WEAPON_WORDS);
    }

    private static boolean isDiamondOrNetherite(Item item, String path) {
        if (path.contains("diamond") || path.contains("netherite")) return true;
        // This catches tiered items whose path omits the material, by comparing the tier from
        // m_43314_ with the two Tiers constants by identity.
        return item instanceof TieredItem tiered
                && (tiered.m_43314_() == Tiers.DIAMOND || tiered.m_43314_() == Tiers.NETHERITE);
    }

    private static boolean containsAny(String value, Set<String> needles) {
        return needles.stream().anyMatch(value::contains);
    }

    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) if (value.contains(needle)) return true;
        return false;
    }
}
