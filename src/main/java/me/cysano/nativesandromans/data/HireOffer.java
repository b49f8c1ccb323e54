/*
 * Builds the fixed lists of hire offers (soldiers, cavalry, wagon teams and workers) that a nation
 * presents, as immutable lists of records. A static table keyed by nation id supplies each
 * nation's unit names and an equipment profile string. Nations missing from the table fall back to
 * a generic Roman or tribal roster chosen by culture group. Stats come from literal base numbers
 * plus bonuses derived from the profile. Equipment icons are resolved from the Forge item registry
 * by id as each list is built, so every call needs those items to be registered and fails as a
 * whole if one is absent.
 */
package me.cysano.nativesandromans.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * One hire option. The id is a slot key such as "legionary" or "wagon_cart" that recurs across
 * nations, while displayName varies. cost and requiredReputation are plain integer amounts, health
 * and attackDamage are stat values, icon is the item shown for the offer, and equipmentProfile
 * repeats the roster's profile string.
 */
public record HireOffer(
    String id,
    String displayName,
    NpcRole role,
    int cost,
    int requiredReputation,
    double health,
    double attackDamage,
    Item icon,
    String equipmentProfile) {

    /**
     * Four names fill the infantry tiers that forNation uses: levy for tier 0, infantry for tier
     * 1, archer for the ARCHER role, elite for tier 3. profile picks the bonuses, weapons and
     * fallback names.
     */
    private record Roster(String profile, String levy, String infantry, String archer, String elite) {}
    /**
     * Light names the "equites" offer and heavy names the "cataphract" offer in the generic Roman
     * list.
     */
    private record MountedRoster(String light, String heavy) {}

    /**
     * Map.ofEntries builds an immutable map and rejects duplicate keys and nulls when the class
     * initialises, so a repeated nation id here fails class loading. An id that is absent,
     * including the empty string that forCulture passes, gets no roster and falls through to the
     * culture-based fallback in forNation and workersForNation.
     */
    private static final Map<String, Roster> ROSTERS = Map.ofEntries(
        Map.entry("achaea", roster("greek", "Achaean Peltast", "Achaean Hoplite", "Achaean Toxotes", "Achaean Strategos Guard")),
        Map.entry("aegyptus", roster("african", "Egyptian Levy", "Alexandrian Spearman", "Nubian Archer", "Alexandrian Royal Guard")),
        Map.entry("africa_proconsularis", roster("african", "African Levy", "Punic Auxiliary", "Numidian Archer", "Carthage Veteran")),
        Map.entry("arabia_petraea", roster("eastern", "Nabataean Levy", "Nabataean Spearman", "Desert Archer", "Petra Royal Guard")),
        Map.entry("armenia", roster("eastern", "Armenian Levy", "Armenian Spearman", "Armenian Archer", "Armenian Cataphract Guard")),
        Map.entry("asia", roster("greek", "Anatolian Levy", "Ionian Hoplite", "Anatolian Archer", "Pergamene Guard")),
        Map.entry("assyria", roster("eastern", "Assyrian Levy", "Assyrian Spearman", "Assyrian Archer", "Assyrian Royal Guard")),
        Map.entry("bithynia_et_pontus", roster("eastern", "Bithynian Levy", "Pontic Spearman", "Pontic Archer", "Bithynian Royal Guard")),
        Map.entry("britannia", roster("celtic", "Briton Levy", "Briton Swordsman", "Briton Longbowman", "Briton Noble Warrior")),
        Map.entry("caledonia", roster("celtic", "Caledonian Skirmisher", "Caledonian Spearman", "Caledonian Archer", "Caledonian Chieftain Guard")),
        Map.entry("maeatae", roster("celtic", "Maeatae Raider", "Maeatae Spearman", "Maeatae Archer", "Maeatae Chieftain Guard")),
        Map.entry("cappadocia", roster("eastern", "Cappadocian Levy", "Cappadocian Spearman", "Cappadocian Archer", "Cappadocian Guard")),
        Map.entry("cilicia", roster("eastern", "Cilician Levy", "Cilician Marine", "Cilician Archer", "Tarsus Veteran")),
        Map.entry("corsica_et_sardinia", roster("island", "Corsican Levy", "Sardinian Spearman", "Island Archer", "Nuragic Veteran")),
        Map.entry("creta_et_cyrenaica", roster("greek", "Cyrenaican Levy", "Cretan Spearman", "Cretan Archer", "Cretan Veteran")),
        Map.entry("cyprus", roster("greek", "Cypriot Levy", "Cypriot Hoplite", "Cypriot Archer", "Salamis Guard")),
        Map.entry("dacia", roster("balkan", "Dacian Levy", "Dacian Falxman", "Dacian Archer", "Dacian Comatus")),
        Map.entry("dalmatia", roster("balkan", "Dalmatian Levy", "Dalmatian Spearman", "Illyrian Archer", "Dalmatian Veteran")),
        Map.entry("epirus", roster("greek", "Epirote Peltast", "Epirote Hoplite", "Epirote Archer", "Molossian Guard")),
        Map.entry("galatia", roster("celtic", "Galatia Levy", "Galatia Swordsman", "Galatia Archer", "Galatia Noble Warrior")),
        Map.entry("gallia_aquitania", roster("celtic", "Aquitanian Levy", "Aquitanian Spearman", "Aquitanian Archer", "Aquitanian Chieftain Guard")),
        Map.entry("gallia_belgica", roster("celtic", "Belgic Levy", "Belgic Swordsman", "Belgic Archer", "Belgic Noble Warrior")),
        Map.entry("gallia_lugdunensis", roster("celtic", "Lugdunensian Levy", "Gallic Auxiliary", "Gallic Archer", "Aeduan Veteran")),
        Map.entry("gallia_narbonensis", roster("celtic", "Narbonensian Levy", "Gallic Auxiliary", "Gallic Archer", "Volcae Veteran")),
        Map.entry("germania_inferior", roster("germanic", "Lower Germanic Levy", "Batavian Spearman", "Germanic Archer", "Batavian Guard")),
        Map.entry("germania_superior", roster("germanic", "Upper Germanic Levy", "Germanic Swordsman", "Germanic Archer", "Alemannic Champion")),
        Map.entry("hispania_baetica", roster("iberian", "Baetican Levy", "Iberian Scutarius", "Balearic Archer", "Baetican Veteran")),
        Map.entry("hispania_lusitania", roster("iberian", "Lusitanian Levy", "Lusitanian Caetratus", "Lusitanian Archer", "Lusitanian Champion")),
        Map.entry("hispania_tarraconensis", roster("iberian", "Tarraconensian Levy", "Celtiberian Swordsman", "Iberian Archer", "Celtiberian Veteran")),
        Map.entry("italia", roster("legion", "Roman Auxilia", "Roman Legionary", "Roman Sagittarius", "Praetorian Guard")),
        Map.entry("judaea", roster("eastern", "Judaean Levy", "Judaean Spearman", "Judaean Archer", "Jerusalem Veteran")),
        Map.entry("jutes", roster("germanic", "Jutish Levy", "Jutish Spearman", "Jutish Archer", "Jutish Hearthguard")),
        Map.entry("lycia_et_pamphylia", roster("greek", "Lycian Levy", "Pamphylian Hoplite", "Lycian Archer", "Xanthos Guard")),
        Map.entry("macedonia", roster("greek", "Macedonian Peltast", "Macedonian Phalangite", "Macedonian Archer", "Macedonian Hypaspist")),
        Map.entry("mauretania_caesariensis", roster("african", "Caesarian Mauretanian Levy", "Moorish Spearman", "Moorish Archer", "Mauretanian Royal Guard")),
        Map.entry("mauretania_tingitana", roster("african", "Tingitanian Levy", "Tingitanian Spearman", "Moorish Archer", "Tingis Veteran")),
        Map.entry("mesopotamia", roster("eastern", "Mesopotamian Levy", "Mesopotamian Spearman", "Parthian Archer", "Mesopotamian Royal Guard")),
        Map.entry("moesia_inferior", roster("balkan", "Lower Moesian Levy", "Moesian Spearman", "Thracian Archer", "Lower Moesian Veteran")),
        Map.entry("moesia_superior", roster("balkan", "Upper Moesian Levy", "Moesian Swordsman", "Moesian Archer", "Upper Moesian Veteran")),
        Map.entry("noricum", roster("germanic", "Noric Levy", "Noric Spearman", "Noric Archer", "Noric Steel Guard")),
        Map.entry("numidia", roster("african", "Numidian Levy", "Numidian Spearman", "Numidian Archer", "Numidian Royal Guard")),
        Map.entry("pannonia_inferior", roster("balkan", "Lower Pannonian Levy", "Pannonian Spearman", "Pannonian Archer", "Lower Pannonian Veteran")),
        Map.entry("pannonia_superior", roster("balkan", "Upper Pannonian Levy", "Pannonian Swordsman", "Pannonian Archer", "Upper Pannonian Veteran")),
        Map.entry("raetia", roster("germanic", "Raetian Levy", "Raetian Spearman", "Alpine Archer", "Raetian Mountain Guard")),
        Map.entry("sicilia", roster("island", "Sicilian Levy", "Sicilian Spearman", "Sicilian Archer", "Syracusan Veteran")),
        Map.entry("syria", roster("eastern", "Syrian Levy", "Syrian Spearman", "Syrian Archer", "Palmyrene Guard")),
        Map.entry("thracia", roster("balkan", "Thracian Peltast", "Thracian Rhomphaia Warrior", "Thracian Archer", "Odrysian Royal Guard")),
        Map.entry("maya", roster("native_maya", "Maya Holkan", "Maya Spear Warrior", "Maya Bowman", "Maya Jaguar Warrior")),
        Map.entry("teotihuacan", roster("native_meso", "Teotihuacan Militia", "Teotihuacan Warrior", "Teotihuacan Bowman", "Teotihuacan Eagle Warrior")),
        Map.entry("hopewell", roster("native_woodland", "Hopewell Scout", "Hopewell Warrior", "Hopewell Bowman", "Hopewell Mound Guard")),
        Map.entry("hohokam", roster("native_desert", "Hohokam Scout", "Hohokam Spear Warrior", "Hohokam Bowman", "Hohokam Canal Guard")),
        Map.entry("uto_aztecan", roster("native_desert", "Uto-Aztecan Scout", "Uto-Aztecan Warrior", "Uto-Aztecan Bowman", "Uto-Aztecan War Chief")),
        Map.entry("ciboney", roster("native_coastal", "Ciboney Scout", "Ciboney Club Warrior", "Ciboney Bowman", "Ciboney Cacique Guard"))
    );

    /**
     * Short factory for Roster, used both in the table and for the fallback rosters in forNation.
     */
    private static Roster roster(String profile, String levy, String infantry, String archer, String elite) {
        return new Roster(profile, levy, infantry, archer, elite);
    }

    /**
     * Passes an empty nation id, so no roster or nation-specific case matches and the generic
     * branch for the culture runs. The name "Roman" or "Tribal" then prefixes the built names,
     * giving for example "Roman Banner Bearer" or "Tribal Horse Scout".
     */
    public static List<HireOffer> forCulture(CultureGroup culture) {
        return forNation("", culture == CultureGroup.ROMAN ? "Roman" : "Tribal", culture);
    }

    /**
     * Unpacks the nation's id, display name and culture group into the three-argument overload.
     */
    public static List<HireOffer> forNation(Nation nation) {
        return forNation(nation.getId(), nation.getDisplayName(), nation.getCultureGroup());
    }

    public static List<HireOffer> workersForNation(Nation nation) {
        return workersForNation(nation.getId(), nation.getDisplayName(), nation.getCultureGroup());
    }

    /**
     * Worker offers use only the roster's profile, never its unit names. Without a roster, the
     * profile is "legion" for ROMAN culture and "native_woodland" otherwise. Icons are vanilla
     * Items constants rather than registry lookups, so this list cannot hit the missing-equipment
     * exception that forNation can.
     */
    public static List<HireOffer> workersForNation(String nationId, String nationName, CultureGroup culture) {
        Roster roster = ROSTERS.get(nationId);
        String profile = roster == null ? (culture == CultureGroup.ROMAN ? "legion" : "native_woodland") : roster.profile;
        // A null or blank name adds no prefix, so "Dacia" yields "Dacia Farmer" while "" yields
        // plain "Farmer".
        String prefix = nationName == null || nationName.isBlank() ? "" : nationName + " ";
        // Costs run from 45 for a farmer to 80 for a builder. Required reputation is 0, 10 or 20,
        // and all seven workers carry NpcRole.WARRIOR.
        return List.of(
            new HireOffer("worker_farmer", prefix + "Farmer", NpcRole.WARRIOR, 45, 0, 20.0D, 2.0D, Items.f_42424_, profile),
            new HireOffer("worker_lumberjack", prefix + "Lumberjack", NpcRole.WARRIOR, 60, 10, 22.0D, 3.0D, Items.f_42428_, profile),
            new HireOffer("worker_miner", prefix + "Miner", NpcRole.WARRIOR, 70, 10, 22.0D, 3.0D, Items.f_42427_, profile),
            new HireOffer("worker_builder", prefix + "Builder", NpcRole.WARRIOR, 80, 20, 24.0D, 2.0D, Items.f_41995_, profile),
            new HireOffer("worker_fisherman", prefix + "Fisherman", NpcRole.WARRIOR, 55, 0, 20.0D, 2.0D, Items.f_42523_, profile),
            new HireOffer("worker_cook", prefix + "Cook", NpcRole.WARRIOR, 55, 0, 20.0D, 2.0D, Items.f_42580_, profile),
            new HireOffer("worker_animal_farmer", prefix + "Animal Farmer", NpcRole.WARRIOR, 65, 10, 22.0D, 2.0D, Items.f_42405_, profile)
        );
    }

    /**
     * Branches are tested in a fixed order: the two highland ids, then "italia", then ROMAN
     * culture, and otherwise the tribal list. Because the id tests come first, those three nations
     * get their fixed lists whatever culture is passed. nationId must not be null, since equals is
     * called on it. Each branch fills an ArrayList, appends to it and returns List.copyOf, so
     * callers receive an unmodifiable list.
     */
    public static List<HireOffer> forNation(String nationId, String nationName, CultureGroup culture) {
        Roster roster = ROSTERS.get(nationId);
        // The fallback roster is built fresh on each call and is not stored in ROSTERS.
        if (roster == null) {
            roster = culture == CultureGroup.ROMAN
                ? roster("legion", "Roman Levy", "Roman Auxiliary", "Roman Archer", "Roman Veteran")
                : roster("native_woodland", "Tribal Scout", "Tribal Warrior", "Tribal Bowman", "Tribal War Chief");
        }
        // Example: "britannia" has the celtic profile, so its legionary health is 28 + 3 = 31. The
        // fallback profiles "legion" and "native_woodland" get 0.
        int healthBonus = switch (roster.profile) {
            case "germanic", "celtic" -> 3;
            case "greek", "balkan", "native_maya", "native_meso" -> 2;
            default -> 0;
        };
        // Only four profiles gain +1 damage. "native_maya" gains both bonuses, so a Maya warrior
        // has 27 + 2 = 29 health and 6 + 1 = 7 damage.
        int damageBonus = switch (roster.profile) {
            case "celtic", "germanic", "iberian", "native_maya" -> 1;
            default -> 0;
        };
        // The highland lists use literal health and damage values, so the bonuses computed above
        // have no effect here. Names mix roster entries with ones built from nationName.
        if (nationId.equals("caledonia") || nationId.equals("maeatae")) {
            List<HireOffer> offers = new ArrayList<>(List.of(
                new HireOffer("auxiliary", roster.levy, NpcRole.WARRIOR, 45, 0, 25.0D, 5.0D, modItem("antiquelegacy:iron_antique_spear"), roster.profile),
                new HireOffer("legionary", roster.infantry, NpcRole.WARRIOR, 85, 20, 31.0D, 7.0D, modItem("antiquelegacy:iron_triarii_spear"), roster.profile),
                new HireOffer("pilum_thrower", nationName + " Javelinman", NpcRole.WARRIOR, 90, 20, 30.0D, 6.0D, ModItems.PILUM.get(), roster.profile),
                new HireOffer("sagittarius", roster.archer, NpcRole.ARCHER, 105, 50, 27.0D, 5.0D, modItem("magistuarmory:longbow"), roster.profile),
                new HireOffer("veteran", roster.elite, NpcRole.WARRIOR, 185, 100, 39.0D, 9.0D, modItem("antiquelegacy:iron_celtic_sword"), roster.profile)
            ));
            // Only "caledonia" and "maeatae" reach this branch, so any id other than "caledonia"
            // gets the Triskelion name.
            String standardBearer = nationId.equals("caledonia") ? "Caledonian Boar Standard Bearer" : "Maeatae Triskelion Standard Bearer";
            offers.add(new HireOffer("banner_bearer", standardBearer, NpcRole.WARRIOR, 145, 75, 35.0D, 7.0D, modItem("antiquelegacy:iron_celtic_sword"), roster.profile));
            // One "legion" offer costs 7000 and needs 100 reputation, and its display name states
            // the troop count as 80.
            offers.add(new HireOffer("legion", nationName + " Warband (80 troops)", NpcRole.WARRIOR, 7000, 100, 31.0D, 7.0D, modItem("antiquelegacy:iron_triarii_spear"), roster.profile));
            offers.add(new HireOffer("equites", nationName + " Horse Spearman", NpcRole.WARRIOR, 170, 40, 29.0D, 7.0D, modItem("antiquelegacy:iron_antique_spear"), roster.profile));
            offers.add(new HireOffer("cataphract", nationName + " Noble Rider", NpcRole.WARRIOR, 285, 110, 45.0D, 10.0D, modItem("antiquelegacy:iron_triarii_spear"), roster.profile));
            // The three wagon offers are WARRIOR-role entries with spear icons. The plough team
            // and supply cart need 0 reputation.
            offers.add(new HireOffer("wagon_lumber", "Highland Lumber Wagon Team", NpcRole.WARRIOR, 200, 20, 31.0D, 5.0D, modItem("antiquelegacy:iron_antique_spear"), roster.profile));
            offers.add(new HireOffer("wagon_plough", "Highland Plough Team", NpcRole.WARRIOR, 120, 0, 29.0D, 4.0D, modItem("antiquelegacy:iron_antique_spear"), roster.profile));
            offers.add(new HireOffer("wagon_cart", "Highland Supply Cart", NpcRole.WARRIOR, 140, 0, 29.0D, 4.0D, modItem("antiquelegacy:iron_antique_spear"), roster.profile));
            // The result holds 12 offers: the five base entries plus seven appended.
            return List.copyOf(offers);
        }
        // The Italian list uses romancraft items for every weapon slot except the pilum thrower
        // and the archer. The roster profile is "legion", which earns no bonuses either way.
        if (nationId.equals("italia")) {
            List<HireOffer> offers = new ArrayList<>(List.of(
                new HireOffer("auxiliary", "Roman Auxilia Spearman", NpcRole.WARRIOR, 45, 0, 23.0D, 5.0D, modItem("romancraft:hasta"), roster.profile),
                new HireOffer("legionary", "Roman Legionary", NpcRole.WARRIOR, 85, 20, 29.0D, 7.0D, modItem("romancraft:mainz_gladius"), roster.profile),
                new HireOffer("pilum_thrower", "Roman Pilum Thrower", NpcRole.WARRIOR, 95, 20, 28.0D, 6.0D, ModItems.PILUM.get(), roster.profile),
                new HireOffer("sagittarius", "Roman Sagittarius", NpcRole.ARCHER, 110, 50, 24.0D, 5.0D, modItem("magistuarmory:longbow"), roster.profile),
                new HireOffer("veteran", "Praetorian Guard", NpcRole.WARRIOR, 185, 100, 38.0D, 9.0D, modItem("romancraft:pompeian_gladius"), roster.profile)
            ));
            offers.add(new HireOffer("banner_bearer", "Roman Vexillarius", NpcRole.WARRIOR, 145, 75, 34.0D, 7.0D, modItem("romancraft:mainz_gladius"), roster.profile));
            offers.add(new HireOffer("legion", "Roman Legion (80 troops)", NpcRole.WARRIOR, 7000, 100, 29.0D, 7.0D, modItem("romancraft:mainz_gladius"), roster.profile));
            offers.add(new HireOffer("equites", "Roman Equites", NpcRole.WARRIOR, 165, 40, 27.0D, 7.0D, modItem("romancraft:hasta"), roster.profile));
            offers.add(new HireOffer("cataphract", "Equites Singulares", NpcRole.WARRIOR, 285, 110, 43.0D, 10.0D, modItem("romancraft:hasta"), roster.profile));
            offers.add(new HireOffer("wagon_lumber", "Roman Lumber Wagon Team", NpcRole.WARRIOR, 200, 20, 28.0D, 5.0D, modItem("romancraft:hasta"), roster.profile));
            offers.add(new HireOffer("wagon_plough", "Roman Plough Team", NpcRole.WARRIOR, 120, 0, 26.0D, 4.0D, modItem("romancraft:hasta"), roster.profile));
            offers.add(new HireOffer("wagon_cart", "Roman Supply Cart", NpcRole.WARRIOR, 140, 0, 26.0D, 4.0D, modItem("romancraft:hasta"), roster.profile));
            return List.copyOf(offers);
        }
        // Generic Roman branch. Integer sums such as 22 + healthBonus widen to double for the
        // record. Example for "achaea" (greek): the auxiliary gets 24 health and 4 damage, and a
        // tier-0 weapon. Achaea is not romanized and greek is not iberian, so that weapon is the
        // iron antique spear. The sagittarius keeps a flat 5.0 damage without the damage bonus.
        if (culture == CultureGroup.ROMAN) {
            List<HireOffer> offers = new ArrayList<>(List.of(
                new HireOffer("auxiliary", roster.levy, NpcRole.WARRIOR, 40, 0, 22 + healthBonus, 4 + damageBonus, weapon(nationId, roster.profile, 0), roster.profile),
                new HireOffer("legionary", roster.infantry, NpcRole.WARRIOR, 80, 20, 28 + healthBonus, 6 + damageBonus, weapon(nationId, roster.profile, 1), roster.profile),
                new HireOffer("pilum_thrower", pilumThrowerName(nationId, roster.profile), NpcRole.WARRIOR, 95, 20, 27 + healthBonus, 5 + damageBonus, ModItems.PILUM.get(), roster.profile),
                new HireOffer("sagittarius", roster.archer, NpcRole.ARCHER, 110, 50, 24 + healthBonus, 5.0D, modItem("magistuarmory:longbow"), roster.profile),
                new HireOffer("veteran", roster.elite, NpcRole.WARRIOR, 180, 100, 36 + healthBonus, 8 + damageBonus, weapon(nationId, roster.profile, 3), roster.profile)
            ));
            // The banner bearer and the 80-troop legion reuse the tier-1 weapon, matching the
            // legionary's icon.
            offers.add(new HireOffer("banner_bearer", nationName + " Banner Bearer", NpcRole.WARRIOR, 140, 75, 32 + healthBonus, 6 + damageBonus, weapon(nationId, roster.profile, 1), roster.profile));
            offers.add(new HireOffer("legion", nationName + " Legion (80 troops)", NpcRole.WARRIOR, 7000, 100, 28 + healthBonus, 6 + damageBonus, weapon(nationId, roster.profile, 1), roster.profile));
            // The mounted names are looked up once here and shared by the equites and cataphract
            // offers below.
            MountedRoster mounted = romanMountedRoster(nationId, roster.profile);
            // The cost comes from lightCavalryCost. For example "syria" is a camel nation and pays
            // 180 regardless of its eastern profile.
            offers.add(new HireOffer("equites", mounted.light, NpcRole.WARRIOR, lightCavalryCost(nationId, roster.profile), 40, 26 + healthBonus, 6 + damageBonus, cavalryWeapon(nationId, roster.profile, false), roster.profile));
            // Camel nations get an extra horse_cavalry offer between the light and heavy cavalry.
            // Their list therefore has 13 entries instead of 12.
            if (usesCamelMount(nationId)) {
                offers.add(new HireOffer("horse_cavalry", horseCavalryName(nationId), NpcRole.WARRIOR, 205, 60, 28 + healthBonus, 7 + damageBonus, cavalryWeapon(nationId, roster.profile, false), roster.profile));
            }
            // Heavy cavalry needs 110 reputation, the highest requirement in this branch. Its cost
            // comes from heavyCavalryCost.
            offers.add(new HireOffer("cataphract", mounted.heavy, NpcRole.WARRIOR, heavyCavalryCost(nationId, roster.profile), 110, 42 + healthBonus, 9 + damageBonus, cavalryWeapon(nationId, roster.profile, true), roster.profile));
            // The wagon teams use the light-cavalry weapon as their icon and have fixed damage.
            // Health still gets the profile bonus.
            offers.add(new HireOffer("wagon_lumber", "Lumber Wagon Team", NpcRole.WARRIOR, 200, 20, 28 + healthBonus, 5.0D, cavalryWeapon(nationId, roster.profile, false), roster.profile));
            offers.add(new HireOffer("wagon_plough", "Plough Team", NpcRole.WARRIOR, 120, 0, 26 + healthBonus, 4.0D, cavalryWeapon(nationId, roster.profile, false), roster.profile));
            offers.add(new HireOffer("wagon_cart", "Supply Cart", NpcRole.WARRIOR, 140, 0, 26 + healthBonus, 4.0D, cavalryWeapon(nationId, roster.profile, false), roster.profile));
            return List.copyOf(offers);
        }
        // The tribal branch uses slot ids (scout, warrior, bowman, elite, mounted_scout,
        // mounted_elite) that differ from the Roman ones, and it draws icons from ModItems
        // suppliers instead of the registry. The scout and bowman damage values are flat, without
        // the bonus. The result holds seven offers.
        List<HireOffer> offers = new ArrayList<>(List.of(
            new HireOffer("scout", roster.levy, NpcRole.WARRIOR, 40, 0, 22 + healthBonus, 4.0D, ModItems.BONE_KNIFE.get(), roster.profile),
            new HireOffer("warrior", roster.infantry, NpcRole.WARRIOR, 75, 20, 27 + healthBonus, 6 + damageBonus, ModItems.GUNSTOCK_CLUB.get(), roster.profile),
            new HireOffer("bowman", roster.archer, NpcRole.ARCHER, 105, 50, 24 + healthBonus, 5.0D, ModItems.NATIVE_BOW.get(), roster.profile),
            new HireOffer("elite", roster.elite, NpcRole.WARRIOR, 170, 100, 35 + healthBonus, 8 + damageBonus, ModItems.WARCLUB_MACANA.get(), roster.profile)
        ));
        offers.add(new HireOffer("banner_bearer", nationName + " Banner Bearer", NpcRole.WARRIOR, 135, 75, 31 + healthBonus, 6 + damageBonus, ModItems.TOMAHAWK.get(), roster.profile));
        // The mounted offers are the costliest single hires here: 360 with 80 reputation, and 520
        // with 140.
        offers.add(new HireOffer("mounted_scout", nationName + " Horse Scout", NpcRole.WARRIOR, 360, 80, 25 + healthBonus, 5 + damageBonus, ModItems.TOMAHAWK.get(), roster.profile));
        offers.add(new HireOffer("mounted_elite", nationName + " Mounted War Chief", NpcRole.WARRIOR, 520, 140, 38 + healthBonus, 8 + damageBonus, ModItems.WARCLUB_MACANA.get(), roster.profile));
        return List.copyOf(offers);
    }

    /**
     * Explicit nation ids take priority, and the profile decides only for nations not listed. For
     * example "cilicia" (eastern) gets Eastern Horseman and Armoured Cataphract. "dacia" (balkan)
     * and "sicilia" (island) match no inner case and end at Roman Equites and Roman Cataphract.
     */
    private static MountedRoster romanMountedRoster(String nationId, String profile) {
        return switch (nationId) {
            case "mauretania_caesariensis", "mauretania_tingitana" -> new MountedRoster("Moorish Camel Rider", "Mauretanian Camel Guard");
            case "numidia" -> new MountedRoster("Numidian Camel Rider", "Numidian Camel Guard");
            case "arabia_petraea" -> new MountedRoster("Nabataean Camel Rider", "Petra Camel Guard");
            case "aegyptus" -> new MountedRoster("Egyptian Camel Rider", "Egyptian Camel Guard");
            case "africa_proconsularis" -> new MountedRoster("African Camel Rider", "African Camel Guard");
            case "creta_et_cyrenaica" -> new MountedRoster("Cyrenaican Camel Rider", "Cyrenaican Camel Guard");
            case "armenia" -> new MountedRoster("Armenian Horseman", "Armenian Cataphract");
            case "cappadocia" -> new MountedRoster("Cappadocian Horseman", "Cappadocian Cataphract");
            case "mesopotamia" -> new MountedRoster("Mesopotamian Camel Rider", "Mesopotamian Camel Guard");
            case "assyria" -> new MountedRoster("Assyrian Camel Rider", "Assyrian Camel Guard");
            case "syria" -> new MountedRoster("Syrian Camel Rider", "Syrian Camel Guard");
            case "judaea" -> new MountedRoster("Judaean Camel Rider", "Judaean Camel Guard");
            case "thracia" -> new MountedRoster("Thracian Horseman", "Odrysian Noble Cavalry");
            case "pannonia_inferior", "pannonia_superior" -> new MountedRoster("Pannonian Horseman", "Pannonian Heavy Cavalry");
            case "gallia_aquitania", "gallia_belgica", "gallia_lugdunensis", "gallia_narbonensis", "galatia" -> new MountedRoster("Gallic Horseman", "Gallic Noble Cavalry");
            case "germania_inferior", "germania_superior", "noricum", "raetia" -> new MountedRoster("Germanic Horseman", "Germanic Noble Rider");
            case "caledonia" -> new MountedRoster("Caledonian Horseman", "Caledonian Noble Rider");
            case "maeatae" -> new MountedRoster("Maeatae Horseman", "Maeatae Noble Rider");
            case "jutes" -> new MountedRoster("Jutish Horseman", "Jutish Noble Rider");
            case "hispania_baetica", "hispania_lusitania", "hispania_tarraconensis" -> new MountedRoster("Iberian Horseman", "Celtiberian Noble Cavalry");
            case "britannia" -> new MountedRoster("Briton Horseman", "Briton Noble Rider");
            case "achaea", "asia", "cyprus", "epirus", "lycia_et_pamphylia", "macedonia" -> new MountedRoster("Greek Hippeus", "Companion Cavalry");
            // Also covers the fallback "legion" roster, which lands on the default Roman names.
            default -> switch (profile) {
                case "germanic" -> new MountedRoster("Germanic Horseman", "Germanic Noble Rider");
                case "celtic" -> new MountedRoster("Celtic Horseman", "Celtic Noble Cavalry");
                case "greek" -> new MountedRoster("Greek Hippeus", "Companion Cavalry");
                case "eastern" -> new MountedRoster("Eastern Horseman", "Armoured Cataphract");
                case "african" -> new MountedRoster("African Horseman", "African Noble Cavalry");
                default -> new MountedRoster("Roman Equites", "Roman Cataphract");
            };
        };
    }

    /**
     * Each of the eleven ids for which usesCamelMount returns true has its own case here. When
     * called from forNation, the provincial default is therefore not reached.
     */
    private static String horseCavalryName(String nationId) {
        return switch (nationId) {
            case "aegyptus" -> "Egyptian Horse Cavalry";
            case "arabia_petraea" -> "Nabataean Horse Cavalry";
            case "africa_proconsularis" -> "African Horse Cavalry";
            case "numidia" -> "Numidian Horse Cavalry";
            case "mauretania_caesariensis" -> "Caesarian Mauretanian Horse Cavalry";
            case "mauretania_tingitana" -> "Tingitanian Horse Cavalry";
            case "creta_et_cyrenaica" -> "Cyrenaican Horse Cavalry";
            case "syria" -> "Syrian Horse Cavalry";
            case "judaea" -> "Judaean Horse Cavalry";
            case "mesopotamia" -> "Mesopotamian Horse Cavalry";
            case "assyria" -> "Assyrian Horse Cavalry";
            default -> "Provincial Horse Cavalry";
        };
    }

    /**
     * Nation ids are checked before the profile. "cilicia" is listed and yields the Eastern name,
     * while "sicilia" (island) falls through both switches to "Provincial Pilum Thrower".
     */
    private static String pilumThrowerName(String nationId, String profile) {
        return switch (nationId) {
            case "italia" -> "Roman Pilum Thrower";
            case "gallia_aquitania", "gallia_belgica", "gallia_lugdunensis", "gallia_narbonensis", "galatia" -> "Gallic Pilum Thrower";
            case "hispania_baetica", "hispania_lusitania", "hispania_tarraconensis" -> "Hispanic Pilum Thrower";
            case "germania_inferior", "germania_superior", "noricum", "raetia" -> "Germanic Auxiliary Pilum Thrower";
            case "britannia" -> "Britannic Auxiliary Pilum Thrower";
            case "caledonia" -> "Caledonian Javelinman";
            case "maeatae" -> "Maeatae Javelinman";
            case "pannonia_inferior", "pannonia_superior", "moesia_inferior", "moesia_superior", "dalmatia", "dacia", "thracia" -> "Danubian Pilum Thrower";
            case "aegyptus", "africa_proconsularis", "numidia", "mauretania_caesariensis", "mauretania_tingitana" -> "African Auxiliary Pilum Thrower";
            case "arabia_petraea", "armenia", "assyria", "cappadocia", "cilicia", "judaea", "mesopotamia", "syria", "bithynia_et_pontus" -> "Eastern Auxiliary Pilum Thrower";
            case "jutes" -> "Jutish Javelinman";
            case "achaea", "asia", "cyprus", "epirus", "lycia_et_pamphylia", "macedonia", "creta_et_cyrenaica" -> "Hellenic Auxiliary Pilum Thrower";
            default -> switch (profile) {
                case "celtic" -> "Celtic Auxiliary Pilum Thrower";
                case "germanic" -> "Germanic Auxiliary Pilum Thrower";
                case "iberian" -> "Hispanic Pilum Thrower";
                case "greek" -> "Hellenic Auxiliary Pilum Thrower";
                case "eastern" -> "Eastern Auxiliary Pilum Thrower";
                case "african" -> "African Auxiliary Pilum Thrower";
                case "balkan" -> "Danubian Pilum Thrower";
                default -> "Provincial Pilum Thrower";
            };
        };
    }

    /**
     * The camel check runs first and overrides the profile. "aegyptus" (african) pays 180, not
     * 170, while "britannia" (celtic) pays 170 and a "legion" profile pays 160.
     */
    private static int lightCavalryCost(String nationId, String profile) {
        if (usesCamelMount(nationId)) return 180;
        return switch (profile) {
            case "celtic", "eastern", "african" -> 170;
            case "greek", "balkan" -> 165;
            default -> 160;
        };
    }

    /**
     * Same precedence as the light cost. Camel nations pay 310, "armenia" (eastern, no camels)
     * pays 300, and the "legion" profile pays 280.
     */
    private static int heavyCavalryCost(String nationId, String profile) {
        if (usesCamelMount(nationId)) return 310;
        return switch (profile) {
            case "eastern" -> 300;
            case "celtic", "african", "greek" -> 290;
            default -> 280;
        };
    }

    /**
     * Public so that other code can ask about mounts. These are the same eleven ids that
     * romanMountedRoster and horseCavalryName give camel or horse-cavalry names.
     */
    public static boolean usesCamelMount(String nationId) {
        return switch (nationId) {
            case "aegyptus", "arabia_petraea", "africa_proconsularis", "numidia",
                "mauretania_caesariensis", "mauretania_tingitana", "creta_et_cyrenaica",
                "syria", "judaea", "mesopotamia", "assyria" -> true;
            default -> false;
        };
    }

    /**
     * Precedence is the "jutes" id, then the romanized provinces, then the tier. forNation passes
     * tier 0 for levies, 1 for infantry, banner and legion, and 3 for elites. A tier of 2 would
     * take the final branch like tier 1. Example: "hispania_tarraconensis" is romanized and gets a
     * hasta at tier 0, while "hispania_baetica" (iberian) gets the single-edged sword.
     */
    private static Item weapon(String nationId, String profile, int tier) {
        String id;
        if (nationId.equals("jutes")) {
            id = tier >= 3 ? "antiquelegacy:iron_celtic_sword" : "antiquelegacy:iron_antique_spear";
        } else if (isRomanizedProvince(nationId)) {
            // Tier 0 maps to hasta, tier 3 or more to pompeian_gladius, and any other tier to
            // mainz_gladius.
            id = tier == 0 ? "romancraft:hasta" : tier >= 3 ? "romancraft:pompeian_gladius" : "romancraft:mainz_gladius";
        } else if (tier == 0) {
            id = switch (profile) {
                case "iberian" -> "antiquelegacy:iron_single_edged_sword";
                default -> "antiquelegacy:iron_antique_spear";
            };
        } else if (tier >= 3) {
            // This differs from the tier-1 switch only in its default. A profile with no listed
            // case, such as the fallback "legion" used by an unlisted nation, gets a celtic sword
            // for the elite but a spear for infantry.
            id = switch (profile) {
                case "celtic", "germanic", "balkan" -> "antiquelegacy:iron_celtic_sword";
                case "iberian" -> "antiquelegacy:iron_single_edged_sword";
                case "greek", "eastern", "african", "island" -> "antiquelegacy:iron_triarii_spear";
                default -> "antiquelegacy:iron_celtic_sword";
            };
        } else {
            id = switch (profile) {
                case "celtic", "germanic", "balkan" -> "antiquelegacy:iron_celtic_sword";
                case "iberian" -> "antiquelegacy:iron_single_edged_sword";
                case "greek", "eastern", "african", "island" -> "antiquelegacy:iron_triarii_spear";
                default -> "antiquelegacy:iron_antique_spear";
            };
        }
        // The chosen id is resolved only now, so a missing item raises the exception from modItem.
        return modItem(id);
    }

    private static Item cavalryWeapon(String nationId, String profile, boolean heavy) {
        // Romanized provinces get the hasta for both light and heavy slots, and everyone else gets
        // a spear by weight.
        if (isRomanizedProvince(nationId)) return modItem("romancraft:hasta");
        return modItem(heavy ? "antiquelegacy:iron_triarii_spear" : "antiquelegacy:iron_antique_spear");
    }

    /**
     * Six ids, shared by weapon and cavalryWeapon to switch to romancraft items.
     */
    private static boolean isRomanizedProvince(String nationId) {
        return switch (nationId) {
            case "italia", "gallia_lugdunensis", "gallia_narbonensis",
                "hispania_tarraconensis", "pannonia_inferior", "pannonia_superior" -> true;
            default -> false;
        };
    }

    /**
     * Resolves a namespaced id through the Forge item registry. The registry must already hold
     * these items when any offer list is built.
     */
    private static Item modItem(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
        // Both a null result and a result equal to Items.f_41852_ count as missing. The
        // IllegalStateException names the id and aborts the whole list being built.
        if (item == null || item == Items.f_41852_) throw new IllegalStateException("Required troop equipment is not registered: " + id);
        return item;
    }
}
