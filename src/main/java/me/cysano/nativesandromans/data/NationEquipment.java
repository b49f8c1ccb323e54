/*
 * Maps each nation ID to a fixed five-piece kit of registry item IDs (helmet, chest, legs, boots,
 * shield) and checks those IDs against the Forge item registry. Callers read a kit through get,
 * which rewrites two magistuarmory shield IDs to the bronze round shield, so a stored row and the
 * returned kit can differ. validateAll looks every ID up in ForgeRegistries.ITEMS. It walks both
 * this table and every ID from NationRegistry, so a nation registered there but absent here fails.
 * Armor IDs must also pass a name check that rejects crafting ingredients.
 */
package me.cysano.nativesandromans.data;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** Immutable historical equipment kits keyed by nation IDs. */
public final class NationEquipment {
    /**
     * Holds item IDs as "namespace:path" strings rather than Item objects, so building the table
     * never touches the item registry; resolving and checking them is left to validate and
     * validateArmor.
     */
    public record Kit(String helmet, String chest, String legs, String boots, String shield) {}

    /**
     * Short alias for the Kit constructor that keeps each table row on one line; the argument
     * order is helmet, chest, legs, boots, shield.
     */
    private static Kit k(String helmet, String chest, String legs, String boots, String shield) {
        return new Kit(helmet, chest, legs, boots, shield);
    }

    /**
     * Keys are nation IDs and must match the IDs NationRegistry returns, because validateAll calls
     * get for each of them. Map.ofEntries gives an unmodifiable map and rejects duplicate keys or
     * null values when the class initializes, so a row added twice fails at load instead of
     * overwriting. Rows may hold raw shield IDs that usable later rewrites; for example, armenia
     * stores "magistuarmory:ellipticalshield".
     */
    private static final Map<String, Kit> KITS = Map.ofEntries(
            Map.entry("achaea", k("antiquelegacy:corinthian_helmet", "antiquelegacy:bell_cuirass", "antiquelegacy:greek_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_roundshield")),
            Map.entry("aegyptus", k("antiquelegacy:bronze_scythian_scale_helmet", "magistuarmory:lamellar_chestplate", "antiquelegacy:bronze_roman_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_ellipticalshield")),
            Map.entry("africa_proconsularis", k("antiquelegacy:chalcidian_helmet", "antiquelegacy:bronze_muscle_cuirass", "antiquelegacy:bronze_roman_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_roundshield")),
            Map.entry("arabia_petraea", k("antiquelegacy:bronze_phrygian_helmet", "magistuarmory:lamellar_chestplate", "antiquelegacy:bronze_roman_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_ellipticalshield")),
            Map.entry("armenia", k("antiquelegacy:iron_scythian_scale_helmet", "magistuarmory:lamellar_chestplate", "antiquelegacy:iron_roman_greaves", "antiquelegacy:sandals", "magistuarmory:ellipticalshield")),
            Map.entry("asia", k("antiquelegacy:attic_helmet", "antiquelegacy:tinned_muscle_cuirass", "antiquelegacy:greek_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_roundshield")),
            Map.entry("assyria", k("antiquelegacy:golden_ridge_helmet", "magistuarmory:lamellar_chestplate", "antiquelegacy:iron_roman_greaves", "antiquelegacy:sandals", "nativesandromans:assyrian_shield")),
            Map.entry("bithynia_et_pontus", k("antiquelegacy:tinned_phrygian_helmet", "magistuarmory:chainmail_chestplate", "antiquelegacy:greek_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_roundshield")),
            Map.entry("britannia", k("antiquelegacy:waterloo_helmet", "antiquelegacy:celtic_tunic", "antiquelegacy:iron_roman_greaves", "antiquelegacy:celtic_tunic_boots", "magistuarmory:roundshield")),
            Map.entry("caledonia", k("antiquelegacy:waterloo_helmet", "antiquelegacy:celtic_tunic", "antiquelegacy:iron_roman_greaves", "antiquelegacy:celtic_tunic_boots", "magistuarmory:iron_roundshield")),
            Map.entry("maeatae", k("antiquelegacy:agen_port_helmet", "antiquelegacy:celtic_tunic", "antiquelegacy:black_celtic_pants", "antiquelegacy:celtic_tunic_boots", "magistuarmory:iron_target")),
            Map.entry("cappadocia", k("antiquelegacy:scythian_attic_helmet", "magistuarmory:lamellar_chestplate", "antiquelegacy:greek_greaves", "antiquelegacy:sandals", "magistuarmory:ellipticalshield")),
            Map.entry("cilicia", k("antiquelegacy:open_attic_helmet", "magistuarmory:chainmail_chestplate", "antiquelegacy:greek_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_roundshield")),
            Map.entry("corsica_et_sardinia", k("antiquelegacy:bronze_montefortino_helmet", "antiquelegacy:celtic_tunic", "antiquelegacy:bronze_roman_greaves", "antiquelegacy:celtic_tunic_boots", "magistuarmory:bronze_roundshield")),
            Map.entry("creta_et_cyrenaica", k("antiquelegacy:beotian_helmet", "antiquelegacy:bell_cuirass", "antiquelegacy:greek_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_roundshield")),
            Map.entry("cyprus", k("antiquelegacy:illirian_helmet", "antiquelegacy:bronze_muscle_cuirass", "antiquelegacy:greek_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_roundshield")),
            Map.entry("dacia", k("antiquelegacy:iron_ridge_helmet", "magistuarmory:chainmail_chestplate", "antiquelegacy:iron_roman_greaves", "antiquelegacy:celtic_tunic_boots", "magistuarmory:ellipticalshield")),
            Map.entry("dalmatia", k("antiquelegacy:sava_helmet", "magistuarmory:chainmail_chestplate", "antiquelegacy:bronze_roman_greaves", "antiquelegacy:sandals", "magistuarmory:roundshield")),
            Map.entry("epirus", k("antiquelegacy:chalcidian_helmet", "antiquelegacy:tinned_muscle_cuirass", "antiquelegacy:greek_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_roundshield")),
            Map.entry("galatia", k("antiquelegacy:celtic_montefortino_helmet", "antiquelegacy:celtic_tunic", "antiquelegacy:iron_roman_greaves", "antiquelegacy:celtic_tunic_boots", "magistuarmory:roundshield")),
            Map.entry("gallia_aquitania", k("antiquelegacy:bronze_montefortino_helmet", "magistuarmory:chainmail_chestplate", "antiquelegacy:bronze_roman_greaves", "antiquelegacy:celtic_tunic_boots", "magistuarmory:roundshield")),
            Map.entry("gallia_belgica", k("antiquelegacy:waterloo_helmet", "magistuarmory:chainmail_chestplate", "antiquelegacy:iron_roman_greaves", "antiquelegacy:celtic_tunic_boots", "magistuarmory:ellipticalshield")),
            Map.entry("gallia_lugdunensis", k("romancraft:montefortino_helmet", "romancraft:lorica_hamata_chestplate", "antiquelegacy:iron_roman_greaves", "romancraft:caligae_boots", "romancraft:scutum_2")),
            Map.entry("gallia_narbonensis", k("romancraft:montefortino_helmet", "romancraft:lorica_hamata_chestplate", "antiquelegacy:iron_roman_greaves", "romancraft:caligae_boots", "romancraft:scutum_2")),
            Map.entry("germania_inferior", k("antiquelegacy:heddernheim_helmet", "magistuarmory:chainmail_chestplate", "antiquelegacy:iron_roman_greaves", "antiquelegacy:celtic_tunic_boots", "magistuarmory:ellipticalshield")),
            Map.entry("germania_superior", k("antiquelegacy:iron_ridge_helmet", "magistuarmory:chainmail_chestplate", "antiquelegacy:iron_roman_greaves", "antiquelegacy:celtic_tunic_boots", "magistuarmory:iron_roundshield")),
            Map.entry("hispania_baetica", k("antiquelegacy:bronze_apulo_corinthian_helmet", "magistuarmory:chainmail_chestplate", "antiquelegacy:bronze_roman_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_roundshield")),
            Map.entry("hispania_lusitania", k("antiquelegacy:agen_port_helmet", "antiquelegacy:celtic_tunic", "antiquelegacy:iron_roman_greaves", "antiquelegacy:celtic_tunic_boots", "magistuarmory:roundshield")),
            Map.entry("hispania_tarraconensis", k("antiquelegacy:bronze_niederbieber_helmet", "romancraft:lorica_hamata_chestplate", "antiquelegacy:iron_roman_greaves", "romancraft:caligae_boots", "romancraft:scutum_2")),
            Map.entry("italia", k("romancraft:imperial_gallic_helmet", "romancraft:lorica_segmentata_chestplate", "antiquelegacy:iron_roman_greaves", "romancraft:caligae_boots", "romancraft:scutum_2")),
            Map.entry("judaea", k("antiquelegacy:bronze_phrygian_helmet", "romancraft:lorica_squamata_chestplate", "antiquelegacy:bronze_roman_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_ellipticalshield")),
            Map.entry("jutes", k("antiquelegacy:heddernheim_helmet", "magistuarmory:chainmail_chestplate", "antiquelegacy:iron_roman_greaves", "antiquelegacy:celtic_tunic_boots", "magistuarmory:iron_roundshield")),
            Map.entry("lycia_et_pamphylia", k("antiquelegacy:open_attic_helmet", "antiquelegacy:bronze_muscle_cuirass", "antiquelegacy:greek_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_roundshield")),
            Map.entry("macedonia", k("antiquelegacy:beotian_helmet", "antiquelegacy:tinned_muscle_cuirass", "antiquelegacy:greek_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_roundshield")),
            Map.entry("mauretania_caesariensis", k("antiquelegacy:kuban_helmet", "magistuarmory:lamellar_chestplate", "antiquelegacy:bronze_roman_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_ellipticalshield")),
            Map.entry("mauretania_tingitana", k("antiquelegacy:bronze_ridge_helmet", "antiquelegacy:celtic_tunic", "antiquelegacy:bronze_roman_greaves", "antiquelegacy:celtic_tunic_boots", "magistuarmory:bronze_roundshield")),
            Map.entry("mesopotamia", k("antiquelegacy:iron_scythian_scale_helmet", "magistuarmory:lamellar_chestplate", "antiquelegacy:iron_roman_greaves", "antiquelegacy:sandals", "nativesandromans:assyrian_shield")),
            Map.entry("moesia_inferior", k("antiquelegacy:bronze_ridge_helmet", "magistuarmory:chainmail_chestplate", "antiquelegacy:bronze_roman_greaves", "antiquelegacy:sandals", "magistuarmory:roundshield")),
            Map.entry("moesia_superior", k("antiquelegacy:iron_niederbieber_helmet", "magistuarmory:chainmail_chestplate", "antiquelegacy:iron_roman_greaves", "antiquelegacy:sandals", "magistuarmory:ellipticalshield")),
            Map.entry("noricum", k("antiquelegacy:iron_ridge_helmet", "magistuarmory:lamellar_chestplate", "antiquelegacy:iron_roman_greaves", "antiquelegacy:sandals", "magistuarmory:iron_roundshield")),
            Map.entry("numidia", k("antiquelegacy:kuban_helmet", "magistuarmory:lamellar_chestplate", "antiquelegacy:bronze_roman_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_ellipticalshield")),
            Map.entry("pannonia_inferior", k("antiquelegacy:sava_helmet", "romancraft:lorica_hamata_chestplate", "antiquelegacy:bronze_roman_greaves", "romancraft:caligae_boots", "romancraft:scutum_2")),
            Map.entry("pannonia_superior", k("antiquelegacy:iron_niederbieber_helmet", "romancraft:lorica_hamata_chestplate", "antiquelegacy:iron_roman_greaves", "romancraft:caligae_boots", "romancraft:scutum_2")),
            Map.entry("raetia", k("antiquelegacy:heddernheim_helmet", "antiquelegacy:celtic_tunic", "antiquelegacy:iron_roman_greaves", "antiquelegacy:celtic_tunic_boots", "magistuarmory:iron_roundshield")),
            Map.entry("sicilia", k("antiquelegacy:bronze_apulo_corinthian_helmet", "romancraft:lorica_squamata_chestplate", "antiquelegacy:greek_greaves", "romancraft:caligae_boots", "magistuarmory:bronze_roundshield")),
            Map.entry("syria", k("antiquelegacy:tinned_phrygian_helmet", "magistuarmory:lamellar_chestplate", "antiquelegacy:iron_roman_greaves", "antiquelegacy:sandals", "magistuarmory:ellipticalshield")),
            Map.entry("thracia", k("antiquelegacy:thracian_helmet", "antiquelegacy:bronze_muscle_cuirass", "antiquelegacy:greek_greaves", "antiquelegacy:sandals", "magistuarmory:bronze_roundshield")),
            // Native American cultures use this mod's own armor sets.
            Map.entry("maya", k("nativesandromans:mayan_helmet", "nativesandromans:mayan_chestplate", "nativesandromans:mayan_leggings", "nativesandromans:mayan_boots", "nativesandromans:native_shield")),
            Map.entry("teotihuacan", k("nativesandromans:teotihuacan_helmet", "nativesandromans:teotihuacan_chestplate", "nativesandromans:teotihuacan_leggings", "nativesandromans:teotihuacan_boots", "magistuarmory:bronze_roundshield")),
            Map.entry("hopewell", k("nativesandromans:hopewell_helmet", "nativesandromans:hopewell_chestplate", "nativesandromans:hopewell_leggings", "nativesandromans:hopewell_boots", "nativesandromans:native_shield")),
            Map.entry("hohokam", k("nativesandromans:hohokam_helmet", "nativesandromans:hohokam_chestplate", "nativesandromans:hohokam_leggings", "nativesandromans:hohokam_boots", "nativesandromans:native_shield")),
            Map.entry("uto_aztecan", k("nativesandromans:jaguar_aztec_helmet", "nativesandromans:jaguar_aztec_chestplate", "nativesandromans:jaguar_aztec_leggings", "nativesandromans:jaguar_aztec_boots", "nativesandromans:native_shield")),
            Map.entry("ciboney", k("nativesandromans:ciboney_helmet", "nativesandromans:ciboney_chestplate", "nativesandromans:ciboney_leggings", "nativesandromans:ciboney_boots", "nativesandromans:native_shield"))
    );

    /**
     * Returns a new Kit with every slot passed through usable and leaves the stored row untouched.
     * Example: get("armenia") yields the shield "magistuarmory:bronze_roundshield", while its
     * other four IDs match none of usable's cases and come back unchanged.
     */
    public static Kit get(String nationId) {
        Kit kit = KITS.get(nationId);
        // An unknown ID is a hard failure rather than an empty or default kit, so every nation
        // that can reach this call needs a row in KITS.
        if (kit == null) throw new IllegalStateException("No equipment kit for nation: " + nationId);
        // Each slot is rewritten on its own. usable only maps two specific IDs, both of them
        // shields, so in practice only the shield can change.
        return new Kit(usable(kit.helmet), usable(kit.chest), usable(kit.legs), usable(kit.boots), usable(kit.shield));
    }

    /** Validates every kit, failing on missing items or crafting-only components. */
    public static void validateAll() {
        // The first pass checks the stored rows themselves, including rows for IDs that
        // NationRegistry may not list. Each armor slot is paired with its EquipmentSlot, and the
        // shield gets only the existence check because the component-name rules apply to armor
        // alone.
        KITS.forEach((nation, kit) -> {
            validateArmor(nation, kit.helmet, EquipmentSlot.HEAD);
            validateArmor(nation, kit.chest, EquipmentSlot.CHEST);
            validateArmor(nation, kit.legs, EquipmentSlot.LEGS);
            validateArmor(nation, kit.boots, EquipmentSlot.FEET);
            validate(nation, kit.shield);
        });
        // The second pass starts from NationRegistry instead of KITS, so a registered nation with
        // no row makes get throw here, and validation stops at that first failure.
        for (String nationId : NationRegistry.getAllIds()) {
            Kit kit = get(nationId); // also verifies fallback equipment for every nation.
            validateArmor(nationId, kit.helmet, EquipmentSlot.HEAD);
            validateArmor(nationId, kit.chest, EquipmentSlot.CHEST);
            validateArmor(nationId, kit.legs, EquipmentSlot.LEGS);
            validateArmor(nationId, kit.boots, EquipmentSlot.FEET);
            validate(nationId, kit.shield);
        }
    }

    /**
     * Fails when itemId does not resolve to a registered item. The ID goes through usable first,
     * so a raw shield ID such as "magistuarmory:roundshield" is checked as the bronze round shield
     * that replaces it.
     */
    private static void validate(String nationId, String itemId) {
        itemId = usable(itemId);
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(itemId));
        // A null result and the Items.f_41852_ entry are both treated as missing and produce the
        // same error.
        if (item == null || item == Items.f_41852_) {
            // On failure only, builds a sorted, comma-separated list of every registered key in
            // the magistuarmory namespace for the message, so a mistyped ID can be compared
            // against the names that exist.
            String available = ForgeRegistries.ITEMS.getKeys().stream()
                    .filter(k -> k.m_135827_().equals("magistuarmory"))
                    .map(ResourceLocation::toString)
                    .sorted()
                    .collect(Collectors.joining(", "));
            // Throwing on the first missing item means a validation run reports one bad ID at a
            // time.
            throw new IllegalStateException("Missing equipment " + itemId +
                " for " + nationId + ". Registered Epic Knights items: " + available);
        }
    }

    /**
     * Runs the existence check before the name check, so a missing item is reported as missing
     * rather than as a crafting component. expectedSlot only labels the error message.
     */
    private static void validateArmor(String nationId, String itemId, EquipmentSlot expectedSlot) {
        validate(nationId, itemId);
        // usable is applied again because validate reassigned only its own copy of the parameter;
        // without this line the name check would test the raw ID.
        itemId = usable(itemId);
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        // The rules below use one exact name and three suffixes. For example, a path of
        // "lamellar_chestplate" passes because it does not end in "lamellar_rows", while any path
        // ending in "armor_decoration" fails.
        String path = id.m_135815_();
        // These Epic Knights IDs are crafting ingredients, not worn equipment.
        if (path.equals("iron_chainmail")
                || path.endsWith("lamellar_rows")
                || path.endsWith("underarmor_decoration")
                || path.endsWith("armor_decoration")) {
            throw new IllegalStateException("Crafting component " + itemId
                + " cannot be used as " + expectedSlot + " armor for " + nationId);
        }
    }

    /**
     * Maps a kit item ID to the ID that is actually returned and validated. get, validate and
     * validateArmor all route through here, so changing a substitution changes what get returns
     * and what validation checks in one place.
     */
    private static String usable(String item) {
        // A switch on a String compares with equals, and a null item would throw
        // NullPointerException here.
        return switch (item) {
            // These Epic Knights shields are swapped for the bronze round shield.
            case "magistuarmory:roundshield", "magistuarmory:ellipticalshield" -> "magistuarmory:bronze_roundshield";
            // Every other ID, including "magistuarmory:bronze_roundshield" itself, is returned
            // unchanged, so applying usable twice gives the same result as applying it once.
            default -> item;
        };
    }


    /**
     * The class holds only static data and methods, so this private constructor keeps it from
     * being instantiated.
     */
    private NationEquipment() {}
}
