/*
 * Rewrites the attack and defence modifiers of items as Forge builds them, so gear from the listed
 * mod namespaces follows one shared damage and armor scale. normalizeAttributes picks exactly one
 * path per event, in this order: forbidden items lose every listed attribute, native-named armor
 * gets flat native values, other armor from the four namespaces is rebuilt from a material tier,
 * and main-hand melee weapons from two namespaces get a family damage. Any other main-hand melee
 * weapon is only capped, never raised. Every replacement goes through modifier, whose name-based
 * UUIDs stay the same from call to call.
 */
package me.cysano.nativesandromans.balance;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import me.cysano.nativesandromans.restriction.WeaponRestrictions;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "nativesandromans")
public final class UnifiedEquipmentBalance {
    /**
     * HIGHEST priority makes these rewrites run before lower-priority listeners on the same event.
     * The branch order matters: a forbidden item is stripped even if it also counts as armor or a
     * weapon.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void normalizeAttributes(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) {
            return;
        }
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        if (WeaponRestrictions.isForbidden(stack)) {
            disableEquipment(event);
            return;
        }
        if (isNativeArmor(id, stack, event, path)) {
            normalizeNativeArmor(event);
        } else if (isBalancedArmor(id, stack, event, path)) {
            normalizeArmor(event, id, path);
        } else if (event.getSlotType() == EquipmentSlot.MAINHAND && isBalancedWeapon(id, stack.m_41720_(), path, event)) {
            normalizeWeapon(event, stack.m_41720_(), id, path);
        } else if (event.getSlotType() == EquipmentSlot.MAINHAND && isMeleeWeapon(stack.m_41720_(), path, event)) {
            // Fallback cap for other mods' weapons. An iron sword whose original modifiers total 9
            // stays unchanged under 10.5. A wooden one gets a ceiling of 4, so anything above 4 is
            // cut down to 4.
            double materialCeiling = lowMaterialWeaponCeiling(stack.m_41720_(), path);
            double ceiling = materialCeiling > 0 ? materialCeiling : 10.5;
            if (originalAttackDamage(event) > ceiling) {
                capWeaponDamage(event, ceiling);
            }
        }
    }

    /**
     * Removes the original modifiers for all five attributes and adds nothing back, so the item
     * gives no bonus in any slot.
     */
    private static void disableEquipment(ItemAttributeModifierEvent event) {
        event.removeAttribute(Attributes.f_22284_);
        event.removeAttribute(Attributes.f_22285_);
        event.removeAttribute(Attributes.f_22278_);
        event.removeAttribute(Attributes.f_22281_);
        event.removeAttribute(Attributes.f_22283_);
    }

    /**
     * Needs the id part checked against "nativesandromans", a native armor name and a matching
     * armor slot. It is tested before isBalancedArmor, which leaves out these names for the same
     * namespace.
     */
    private static boolean isNativeArmor(ResourceLocation id, ItemStack stack, ItemAttributeModifierEvent event, String path) {
        return id.m_135827_().equals("nativesandromans")
                && isNativeArmorName(path)
                && isArmor(stack, event, path);
    }

    private static boolean isBalancedArmor(ResourceLocation id, ItemStack stack, ItemAttributeModifierEvent event, String path) {
        boolean romanCraft = id.m_135827_().equals("romancraft");
        boolean nativeRoman = id.m_135827_().equals("nativesandromans") && !isNativeArmorName(path);
        boolean antiqueLegacy = id.m_135827_().equals("antiquelegacy");
        boolean slavicArmory = id.m_135827_().equals("slavicarmory");
        return (romanCraft || nativeRoman || antiqueLegacy || slavicArmory) && isArmor(stack, event, path);
    }

    private static boolean isNativeArmorName(String path) {
        return path.equals("warbonnet")
                || path.startsWith("mayan_")
                || path.startsWith("teotihuacan_")
                || path.startsWith("jaguar_aztec_")
                || path.startsWith("hopewell_")
                || path.startsWith("hohokam_")
                || path.startsWith("ciboney_");
    }

    private static boolean isBalancedWeapon(ResourceLocation id, Item item, String path, ItemAttributeModifierEvent event) {
        boolean romanCraft = id.m_135827_().equals("romancraft");
        boolean nativeRomans = id.m_135827_().equals("nativesandromans");
        return (romanCraft || nativeRomans) && isMeleeWeapon(item, path, event);
    }

    /**
     * An item with a known slot counts only in that slot, so a helmet produces no modifiers when
     * the event is for CHEST. Without a known slot, the item counts if its original modifiers
     * already contain f_22284_.
     */
    private static boolean isArmor(ItemStack stack, ItemAttributeModifierEvent event, String path) {
        if (event.getSlotType().m_20743_() != EquipmentSlot.Type.ARMOR) {
            return false;
        }
        EquipmentSlot armorSlot = armorSlot(stack, path);
        if (armorSlot != null) {
            return event.getSlotType() == armorSlot;
        }
        return event.getOriginalModifiers().containsKey(Attributes.f_22284_);
    }

    /**
     * Name tests run from head to feet and the first match wins. "tunic" maps to CHEST. Returns
     * null when neither the item type nor any word decides.
     */
    private static EquipmentSlot armorSlot(ItemStack stack, String path) {
        if (stack.m_41720_() instanceof ArmorItem armor) {
            return armor.m_40402_();
        }
        if (contains(path, "helmet", "helm", "gallea", "galea", "warbonnet")) return EquipmentSlot.HEAD;
        if (contains(path, "chestplate", "cuirass", "thorax", "hamata", "segmentata", "squamata", "tunic", "tunica", "lorica", "gambeson", "brigandine")) {
            return EquipmentSlot.CHEST;
        }
        if (contains(path, "leggings", "greaves", "legguards", "leg_guard")) return EquipmentSlot.LEGS;
        if (contains(path, "boots", "sandals", "caligae", "shoes")) return EquipmentSlot.FEET;
        return null;
    }

    /**
     * A slavicarmory item is raised to at least tier 3. "leather_boots" from there still gets FEET
     * 3 armor and 1.0 toughness. The three original attributes are removed before adding, so only
     * these values remain. Toughness and knockback are added only when they are positive.
     */
    private static void normalizeArmor(ItemAttributeModifierEvent event, ResourceLocation id, String path) {
        int tier = materialTier(path, event.getItemStack().m_41720_());
        if (id.m_135827_().equals("slavicarmory")) tier = Math.max(3, tier);
        int armor = armorPoints(tier, event.getSlotType());
        double toughness = switch (tier) {
            case 3 -> 1.0;
            case 4 -> 2.0;
            case 5 -> 3.0;
            default -> 0.0;
        };
        double knockback = tier >= 5 ? 0.1 : 0.0;
        event.removeAttribute(Attributes.f_22284_);
        event.removeAttribute(Attributes.f_22285_);
        event.removeAttribute(Attributes.f_22278_);
        event.addModifier(Attributes.f_22284_, modifier("armor_" + event.getSlotType().m_20751_(), armor));
        if (toughness > 0.0) {
            event.addModifier(Attributes.f_22285_, modifier("toughness_" + event.getSlotType().m_20751_(), toughness));
        }
        if (knockback > 0.0) {
            event.addModifier(Attributes.f_22278_, modifier("knockback_" + event.getSlotType().m_20751_(), knockback));
        }
    }

    /**
     * Flat values by slot, whatever the material: HEAD 2, CHEST 6, LEGS 5, FEET 2.
     */
    private static void normalizeNativeArmor(ItemAttributeModifierEvent event) {
        int armor = nativeArmorPoints(event.getSlotType());
        event.removeAttribute(Attributes.f_22284_);
        event.removeAttribute(Attributes.f_22285_);
        event.removeAttribute(Attributes.f_22278_);
        event.addModifier(Attributes.f_22284_, modifier("native_armor_" + event.getSlotType().m_20751_(), armor));
    }

    /**
     * Damage is a total that includes the base of 1, so the modifier is the target minus 1. A
     * "wood_spear" from romancraft has SPEAR 7.35, capped at 4, which adds 3.0. A native
     * "tomahawk" uses 7.65 instead of the AXE 7.75.
     */
    private static void normalizeWeapon(ItemAttributeModifierEvent event, Item item, ResourceLocation id, String path) {
        WeaponFamily family = WeaponFamily.from(path, item);
        double targetDamage = id.m_135827_().equals("nativesandromans")
                ? nativeWeaponDamage(path, family.targetDamage)
                : family.targetDamage;
        double materialCeiling = lowMaterialWeaponCeiling(item, path);
        if (materialCeiling > 0) {
            targetDamage = Math.min(targetDamage, materialCeiling);
        }
        event.removeAttribute(Attributes.f_22281_);
        event.addModifier(Attributes.f_22281_, modifier("weapon_damage", Math.max(0.0, targetDamage - 1.0)));
    }

    /**
     * Uses the same minus-1 conversion as normalizeWeapon but a separate key, so capped and
     * normalized weapons carry different UUIDs.
     */
    private static void capWeaponDamage(ItemAttributeModifierEvent event, double targetDamage) {
        event.removeAttribute(Attributes.f_22281_);
        event.addModifier(Attributes.f_22281_, modifier("weapon_damage_cap", Math.max(0.0, targetDamage - 1.0)));
    }

    // Returns -1 when the item is not made of a low-tier material
    private static double lowMaterialWeaponCeiling(Item item, String path) {
        // Name prefixes are checked before the item's tier, so a non-tiered "stone_mace" still
        // gets 5.0.
        if (path.startsWith("wood_") || path.startsWith("wooden_") || path.contains("_wooden_")) return 4.0;
        if (path.startsWith("stone_") || path.startsWith("cobblestone_") || path.contains("_cobblestone_")) return 5.0;
        if (item instanceof TieredItem tiered) {
            if (tiered.m_43314_() == Tiers.WOOD) return 4.0;
            if (tiered.m_43314_() == Tiers.STONE) return 5.0;
        }
        return -1.0;
    }

    // Total attack damage the original modifiers give on top of the player's base damage of 1
    private static double originalAttackDamage(ItemAttributeModifierEvent event) {
        double base = 1.0;
        double additions = 0.0;
        double multiplyBase = 0.0;
        double multiplyTotal = 1.0;
        for (AttributeModifier modifier : event.getOriginalModifiers().get(Attributes.f_22281_)) {
            switch (modifier.m_22217_()) {
                case ADDITION -> additions += modifier.m_22218_();
                case MULTIPLY_BASE -> multiplyBase += modifier.m_22218_();
                case MULTIPLY_TOTAL -> multiplyTotal *= 1.0 + modifier.m_22218_();
            }
        }
        // Example: a single ADDITION of 6 gives (1 + 6 + 0) × 1 = 7. Adding a MULTIPLY_TOTAL of
        // 0.5 makes it 10.5. With no modifiers the result is the base of 1.
        return (base + additions + base * multiplyBase) * multiplyTotal;
    }

    /**
     * Exact path matches only. Any other native weapon keeps its family's damage.
     */
    private static double nativeWeaponDamage(String path, double fallback) {
        return switch (path) {
            case "bone_knife" -> 5.25;
            case "tomahawk" -> 7.65;
            case "native_stone_axe" -> 7.0;
            case "gunstock_club" -> 8.2;
            case "warclub_macana" -> 9.5;
            default -> fallback;
        };
    }

    /**
     * The first matching word group wins, checked from highest tier to lowest except that tier 1
     * comes before 2 and 3. "bronze_lorica" is therefore 2, not 3, and "diamond" anywhere in the
     * name gives 5. The tier of a TieredItem is used only when no word matches, and anything else
     * defaults to 3.
     */
    public static int materialTier(String path, Item item) {
        if (contains(path, "netherite", "diamond")) return 5;
        if (contains(path, "steel", "praetorian", "legatus", "centurion", "consul", "jaguar", "mayan", "ceremonial",
                "cuirassier", "gothic", "platearmor", "heavyarmor")) return 4;
        if (contains(path, "leather", "gambeson", "fabric", "cloth", "tunic", "tunica", "sandals", "hopewell",
                "hohokam", "warbonnet", "wooden", "wood_")) return 1;
        if (contains(path, "bronze", "copper", "gold")) return 2;
        if (contains(path, "iron", "chain", "mail", "hamata", "squamata", "lamellar", "segmentata", "brigandine",
                "lorica", "intercisa", "gallea", "musculata", "aquilifer", "caligae")) return 3;
        if (item instanceof TieredItem tiered) {
            if (tiered.m_43314_() == Tiers.WOOD) return 1;
            if (tiered.m_43314_() == Tiers.STONE || tiered.m_43314_() == Tiers.GOLD) return 2;
            if (tiered.m_43314_() == Tiers.IRON) return 3;
            if (tiered.m_43314_() == Tiers.DIAMOND || tiered.m_43314_() == Tiers.NETHERITE) return 5;
        }
        return 3;
    }

    private static boolean isMeleeWeapon(Item item, String path, ItemAttributeModifierEvent event) {
        // Without an original f_22281_ modifier the item never counts as a weapon, which also
        // keeps the cap from applying to plain items.
        if (!event.getOriginalModifiers().containsKey(Attributes.f_22281_)) return false;
        // Rejects digging tools other than axes before the name test, so "iron_pickaxe" is not
        // taken as a weapon even though it contains "axe". A DiggerItem named like "halberd"
        // passes through.
        if (item instanceof DiggerItem && !(item instanceof AxeItem) && !contains(path, "waraxe", "battleaxe", "lochaber", "halberd")) {
            return false;
        }
        return item instanceof SwordItem
                || item instanceof AxeItem
                || isMeleeWeaponName(path);
    }

    private static boolean isMeleeWeaponName(String path) {
        return contains(path, "sword", "gladius", "spatha", "pugio", "dagger", "knife", "spear", "pilum", "hasta",
                "doru", "sarissa", "pike", "lance", "halberd", "guisarme", "ranseur", "ahlspiess", "rhomphaia",
                "sica", "xiphos", "kopis", "axe", "mace", "hammer", "morgenstern", "club", "stylet", "estoc",
                "rapier", "zweihander", "claymore", "katzbalger", "tomahawk", "macana");
    }

    /**
     * Tiers 2 and 3 share one table, and tier 4 and every higher tier share another. For example,
     * tier 1 CHEST gives 5 and tier 4 CHEST gives 7. Non-armor slots get 0.
     */
    private static int armorPoints(int tier, EquipmentSlot slot) {
        return switch (tier) {
            case 1 -> switch (slot) {
                case HEAD -> 2;
                case CHEST -> 5;
                case LEGS -> 4;
                case FEET -> 2;
                default -> 0;
            };
            case 2, 3 -> switch (slot) {
                case HEAD -> 3;
                case CHEST -> 6;
                case LEGS -> 5;
                case FEET -> 3;
                default -> 0;
            };
            case 4 -> switch (slot) {
                case HEAD -> 3;
                case CHEST -> 7;
                case LEGS -> 6;
                case FEET -> 3;
                default -> 0;
            };
            default -> switch (slot) {
                case HEAD -> 3;
                case CHEST -> 7;
                case LEGS -> 6;
                case FEET -> 3;
                default -> 0;
            };
        };
    }

    private static int nativeArmorPoints(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> 2;
            case CHEST -> 6;
            case LEGS -> 5;
            case FEET -> 2;
            default -> 0;
        };
    }

    // Name-based UUID keeps the modifier identical across calls for the same key
    private static AttributeModifier modifier(String key, double amount) {
        // Each key includes the slot name where slots differ, such as "armor_head", so each slot
        // gets its own UUID and a later remove-and-add replaces the earlier modifier instead of
        // stacking.
        UUID uuid = UUID.nameUUIDFromBytes(("nativesandromans:unified_" + key).getBytes(StandardCharsets.UTF_8));
        return new AttributeModifier(uuid, "Unified equipment " + key, amount, AttributeModifier.Operation.ADDITION);
    }

    /**
     * Substring test, true if any word occurs anywhere in value. An empty word list returns false.
     */
    private static boolean contains(String value, String... words) {
        for (String word : words) {
            if (value.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Base damage totals, including the 1 that normalizeWeapon subtracts, for each weapon family.
     */
    private enum WeaponFamily {
        DAGGER(5.75),
        SWORD(7.25),
        SPEAR(7.35),
        GREAT_WEAPON(8.25),
        AXE(7.75),
        IMPACT(7.75);

        final double targetDamage;

        WeaponFamily(double targetDamage) {
            this.targetDamage = targetDamage;
        }

        /**
         * Order decides overlaps: daggers first, then great weapons, then polearms before axes, so
         * "halberd" is SPEAR. "warclub_macana" becomes IMPACT through "club", and any name not
         * matched falls back to SWORD.
         */
        static WeaponFamily from(String path, Item item) {
            if (contains(path, "dagger", "pugio", "stylet", "knife")) return DAGGER;
            if (contains(path, "zweihander", "claymore", "bastardsword", "rhomphaia", "greatsword")) return GREAT_WEAPON;
            if (contains(path, "spear", "pilum", "hasta", "doru", "sarissa", "pike", "lance", "guisarme", "ranseur", "ahlspiess", "halberd", "lochaber")) {
                return SPEAR;
            }
            if (item instanceof AxeItem || contains(path, "axe", "tomahawk")) return AXE;
            if (contains(path, "mace", "hammer", "morgenstern", "club", "macana")) return IMPACT;
            return SWORD;
        }
    }

    private UnifiedEquipmentBalance() {
    }
}
