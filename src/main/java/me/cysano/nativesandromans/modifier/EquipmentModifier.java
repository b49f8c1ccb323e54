/*
 * Defines the fixed catalogue of equipment modifiers, each a tagged record with a lookup id, a
 * shown name and text, the item category it fits, a family grouping its tiers, a magnitude, a
 * selection weight and two flags. The nested Type and Family enums serve as those tags, and Family
 * carries its own display name. byId resolves a stored id back to a constant, and scrolls lists
 * the constants that pass hasScroll.
 */
package me.cysano.nativesandromans.modifier;

import java.util.Arrays;
import java.util.List;

public enum EquipmentModifier {
    /**
     * Arguments run id, displayName, description, type, family, value, weight, beneficial,
     * skilful. Within a family the weight falls as the tier rises, so STRONG_1 has weight 10 and
     * STRONG_4 has weight 1. value is the number named in the description: an addend such as -0.5
     * damage, or a factor such as 1.25 for durability.
     */
    STRONG_1("strong1", "Sharp", "+0.5 melee damage", Type.MELEE, Family.DAMAGE, 0.5, 10, true, false),
    STRONG_2("strong2", "Keen", "+1 melee damage", Type.MELEE, Family.DAMAGE, 1, 5, true, false),
    STRONG_3("strong3", "Mighty", "+2 melee damage", Type.MELEE, Family.DAMAGE, 2, 2, true, true),
    STRONG_4("strong4", "Legendary", "+3 melee damage", Type.MELEE, Family.DAMAGE, 3, 1, true, true),
    /**
     * Penalty tiers share the family of their bonus counterparts, so WEAK_1 and STRONG_1 are both
     * DAMAGE; they differ only by a negative value and beneficial set to false.
     */
    WEAK_1("weak1", "Blunt", "-0.5 melee damage", Type.MELEE, Family.DAMAGE, -0.5, 6, false, false),
    WEAK_2("weak2", "Dull", "-1 melee damage", Type.MELEE, Family.DAMAGE, -1, 4, false, false),
    WEAK_3("weak3", "Bent", "-2 melee damage", Type.MELEE, Family.DAMAGE, -2, 2, false, false),
    DURABLE_1("durable1", "Sturdy", "x1.25 durability", Type.BREAKABLE, Family.DURABILITY, 1.25, 15, true, false),
    DURABLE_2("durable2", "Durable", "x1.5 durability", Type.BREAKABLE, Family.DURABILITY, 1.5, 8, true, false),
    DURABLE_3("durable3", "Indestructible", "x2 durability", Type.BREAKABLE, Family.DURABILITY, 2, 4, true, true),
    MELEE_SPEED_1("meleeSpeed1", "Swift", "x1.25 attack speed", Type.MELEE, Family.MELEE_SPEED, 1.25, 6, true, false),
    MELEE_SLOW_1("meleeSlow1", "Sluggish", "x0.75 attack speed", Type.MELEE, Family.MELEE_SPEED, 0.75, 4, false, false),
    MELEE_REACH_1("meleeReach1", "Long", "x1.25 reach", Type.MELEE, Family.REACH, 1.25, 6, true, false),
    MELEE_UNREACH_1("meleeUnreach1", "Short", "x0.75 reach", Type.MELEE, Family.REACH, 0.75, 4, false, false),
    KNOCKBACK_1("knockback1", "Heavy", "+1 knockback", Type.MELEE, Family.KNOCKBACK, 1, 6, true, false),
    KNOCKBACK_2("knockback2", "Forceful", "+2 knockback", Type.MELEE, Family.KNOCKBACK, 2, 2, true, true),
    TOOL_SPEED_1("toolSpeed1", "Quick", "x1.5 mining speed", Type.TOOL, Family.TOOL_SPEED, 1.5, 20, true, false),
    TOOL_SPEED_2("toolSpeed2", "Fast", "x2 mining speed", Type.TOOL, Family.TOOL_SPEED, 2, 10, true, false),
    TOOL_SPEED_3("toolSpeed3", "Efficient", "x3 mining speed", Type.TOOL, Family.TOOL_SPEED, 3, 5, true, true),
    TOOL_SPEED_4("toolSpeed4", "Masterful", "x4 mining speed", Type.TOOL, Family.TOOL_SPEED, 4, 2, true, true),
    TOOL_SLOW_1("toolSlow1", "Slow", "x0.75 mining speed", Type.TOOL, Family.TOOL_SPEED, 0.75, 10, false, false),
    TOOL_SILK("toolSilk", "Smooth", "Harvests delicate blocks", Type.TOOL, Family.SILK, 1, 10, true, true),
    LOOTING_1("looting1", "Lucky", "+1 looting", Type.TOOL_OR_MELEE, Family.LOOTING, 1, 6, true, false),
    LOOTING_2("looting2", "Fortunate", "+2 looting", Type.TOOL_OR_MELEE, Family.LOOTING, 2, 2, true, true),
    LOOTING_3("looting3", "Prosperous", "+3 looting", Type.TOOL_OR_MELEE, Family.LOOTING, 3, 1, true, true),
    PROTECT_1("protect1", "Tough", "+1 protection", Type.ARMOR, Family.PROTECTION, 1, 10, true, false),
    PROTECT_2("protect2", "Hardened", "+2 protection", Type.ARMOR, Family.PROTECTION, 2, 3, true, true),
    PROTECT_WEAK_1("protectWeak1", "Flimsy", "-1 protection", Type.ARMOR, Family.PROTECTION, -1, 5, false, false),
    PROTECT_WEAK_2("protectWeak2", "Shoddy", "-2 protection", Type.ARMOR, Family.PROTECTION, -2, 2, false, false),
    PROTECT_FIRE_1("protectFire1", "Cooling", "+1 fire protection", Type.ARMOR, Family.FIRE_PROTECTION, 1, 5, true, false),
    PROTECT_FIRE_2("protectFire2", "Fireproof", "+2 fire protection", Type.ARMOR, Family.FIRE_PROTECTION, 2, 2, true, true),
    PROTECT_FIRE_3("protectFire3", "Flameward", "+3 fire protection", Type.ARMOR, Family.FIRE_PROTECTION, 3, 1, true, true),
    PROTECT_FALL_1("protectFall1", "Cushioned", "+1 fall protection", Type.FEET, Family.FALL_PROTECTION, 1, 5, true, false),
    PROTECT_FALL_2("protectFall2", "Sure-footed", "+2 fall protection", Type.FEET, Family.FALL_PROTECTION, 2, 2, true, true),
    PROTECT_FALL_3("protectFall3", "Light-footed", "+3 fall protection", Type.FEET, Family.FALL_PROTECTION, 3, 1, true, true),
    PROTECT_RANGED_1("protectRanged1", "Gleaming", "+1 projectile protection", Type.ARMOR, Family.RANGED_PROTECTION, 1, 5, true, false),
    PROTECT_RANGED_2("protectRanged2", "Deflecting", "+2 projectile protection", Type.ARMOR, Family.RANGED_PROTECTION, 2, 2, true, true),
    PROTECT_RANGED_3("protectRanged3", "Arrow-proof", "+3 projectile protection", Type.ARMOR, Family.RANGED_PROTECTION, 3, 1, true, true),
    /**
     * A weight of 0 keeps this beneficial modifier out of scrolls(), since hasScroll needs a
     * positive weight.
     */
    PROTECT_MITHRIL("protectMithril", "True", "+3 protection from spears", Type.ARMOR, Family.SPEAR_PROTECTION, 3, 0, true, false),
    RANGED_STRONG_1("rangedStrong1", "Strong", "x1.1 ranged damage", Type.RANGED, Family.RANGED_DAMAGE, 1.1, 10, true, false),
    RANGED_STRONG_2("rangedStrong2", "Powerful", "x1.2 ranged damage", Type.RANGED, Family.RANGED_DAMAGE, 1.2, 3, true, false),
    RANGED_STRONG_3("rangedStrong3", "Fierce", "x1.3 ranged damage", Type.RANGED, Family.RANGED_DAMAGE, 1.3, 1, true, true),
    RANGED_WEAK_1("rangedWeak1", "Weak", "x0.75 ranged damage", Type.RANGED, Family.RANGED_DAMAGE, 0.75, 8, false, false),
    RANGED_WEAK_2("rangedWeak2", "Feeble", "x0.5 ranged damage", Type.RANGED, Family.RANGED_DAMAGE, 0.5, 3, false, false),
    RANGED_KNOCKBACK_1("rangedKnockback1", "Pounding", "+1 ranged knockback", Type.RANGED, Family.RANGED_KNOCKBACK, 1, 6, true, false),
    RANGED_KNOCKBACK_2("rangedKnockback2", "Impactful", "+2 ranged knockback", Type.RANGED, Family.RANGED_KNOCKBACK, 2, 2, true, true),
    /**
     * The weight of 0 excludes this constant from scrolls(). Its family is the only one for which
     * bypassLimit returns true.
     */
    HEADHUNTING("headhunting", "Headhunting", "Claims the heads of defeated players", Type.MELEE_OR_RANGED, Family.HEADHUNTING, 1, 0, true, false);

    /**
     * Each id is distinct, so byId finds at most one match.
     */
    public final String id, displayName, description;
    public final Type type;
    public final Family family;
    public final double value;
    /**
     * Only positivity is tested in this enum, in hasScroll. A zero weight marks a modifier with no
     * scroll.
     */
    public final int weight;
    /**
     * Every constant with skilful set to true also has beneficial set to true, so skilful marks a
     * subset of the bonuses, mostly the higher tiers.
     */
    public final boolean beneficial, skilful;

    EquipmentModifier(String id, String displayName, String description, Type type, Family family, double value, int weight, boolean beneficial, boolean skilful) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.type = type;
        this.family = family;
        this.value = value;
        this.weight = weight;
        this.beneficial = beneficial;
        this.skilful = skilful;
    }

    /**
     * Both conditions are needed. WEAK_1 has weight 6 but is not beneficial, so it gets false.
     * PROTECT_MITHRIL is beneficial but has weight 0, so it also gets false.
     */
    public boolean hasScroll() {
        return weight > 0 && beneficial;
    }

    /**
     * Only HEADHUNTING belongs to Family.HEADHUNTING, so it is the single constant that returns
     * true.
     */
    public boolean bypassLimit() {
        return family == Family.HEADHUNTING;
    }

    /**
     * Scans the constants in declaration order and compares ids case-sensitively. An unknown id
     * returns null, and so does a null argument, because equals(null) is false. Callers must
     * handle that null.
     */
    public static EquipmentModifier byId(String id) {
        for (EquipmentModifier modifier : values())
            if (modifier.id.equals(id)) return modifier;
        return null;
    }

    /**
     * The list keeps declaration order, is rebuilt on every call, and is unmodifiable because it
     * comes from Stream.toList.
     */
    public static List<EquipmentModifier> scrolls() {
        return Arrays.stream(values()).filter(EquipmentModifier::hasScroll).toList();
    }

    /**
     * The combined values let one modifier fit two categories. LOOTING tiers use TOOL_OR_MELEE,
     * and HEADHUNTING uses MELEE_OR_RANGED.
     */
    public enum Type {
        BREAKABLE, ARMOR, FEET, MELEE, TOOL, TOOL_OR_MELEE, RANGED, MELEE_OR_RANGED
    }

    /**
     * A family groups every tier of one effect, bonuses and penalties alike. Its displayName is
     * separate from the modifier names, so DAMAGE shows "Keen Edge" while STRONG_2 shows "Keen".
     */
    public enum Family {
        DAMAGE("Keen Edge"),
        DURABILITY("Sound Temper"),
        MELEE_SPEED("Swift Arm"),
        REACH("Long Grip"),
        KNOCKBACK("Heavy Blow"),
        TOOL_SPEED("True Stroke"),
        SILK("Gentle Touch"),
        LOOTING("Plunder"),
        PROTECTION("Warding"),
        FIRE_PROTECTION("Flame Ward"),
        FALL_PROTECTION("Light Step"),
        RANGED_PROTECTION("Arrow Ward"),
        SPEAR_PROTECTION("Spear Ward"),
        RANGED_DAMAGE("Far Sting"),
        RANGED_KNOCKBACK("Driving Shot"),
        HEADHUNTING("Headhunting");
        public final String displayName;

        Family(String displayName) {
            this.displayName = displayName;
        }
    }
}
