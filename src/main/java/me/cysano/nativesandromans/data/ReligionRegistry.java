/*
 * Builds a fixed, ordered catalogue of religions once, during class initialisation. It serves
 * lookups by id, the full list and the id set, and it maps a nation id to a default religion id.
 * Each add call turns one row into a Religion record. Inserting into a LinkedHashMap keeps the
 * static block's order for getAll and getAllIds. Every id that traditionalReligion can return is
 * registered here, so get on its result never yields null. mithraic_mysteries is registered, but
 * no nation maps to it.
 */
package me.cysano.nativesandromans.data;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ReligionRegistry {
    /**
     * Written only by add inside the static block; afterwards it is read but never changed.
     */
    private static final Map<String, Religion> RELIGIONS = new LinkedHashMap<>();

    static {
        // Argument order is id, display name, description, guiding value, then practices. Here
        // "duty" is the guiding value, and prayer, offering, festival and vow are the practices.
        add("roman_cults", "Roman Cults", "Household gods, civic rites, vows and the many gods of Rome.",
                "duty", "prayer", "offering", "festival", "vow");
        add("mithraic_mysteries", "Mithraic Mysteries", "Small initiatory communities devoted to Mithras, meeting in cave-like shrines for oaths and a shared cult meal.",
                "fellowship", "initiation", "feast", "oath", "prayer");
        add("hellenic_cults", "Hellenic Cults", "Local Greek cults, mysteries, oracles and honored Olympians.",
                "wisdom", "prayer", "offering", "festival", "pilgrimage");
        add("kemetic_cults", "Kemetic Cults", "The temple and household traditions of Egypt and their many local forms.",
                "continuity", "prayer", "offering", "festival", "pilgrimage");
        add("celtic_traditions", "Celtic Traditions", "Sacred places, local deities, ancestors and seasonal custom.",
                "kinship", "offering", "festival", "oath", "pilgrimage");
        add("germanic_traditions", "Germanic Traditions", "Household and tribal rites centered on gods, ancestors and oaths.",
                "honor", "offering", "feast", "oath", "prayer");
        add("dacian_thracian_cults", "Dacian-Thracian Cults", "Diverse northern Balkan mysteries, heroes and local gods.",
                "courage", "prayer", "offering", "feast", "oath");
        add("berber_traditions", "Amazigh Traditions", "North African local gods, ancestors and sacred landscapes.",
                "hospitality", "offering", "feast", "pilgrimage", "oath");
        add("levantine_cults", "Levantine Cults", "The varied civic, household and temple cults of Syria and Arabia.",
                "prosperity", "prayer", "offering", "festival", "pilgrimage");
        add("hanifiyya", "Hanifiyya", "A loose pre-Islamic Arabian monotheist path associated with Abraham, apart from an organized church or priesthood.",
                "integrity", "prayer", "charity", "fasting", "pilgrimage", "oath");
        add("judaism", "Judaism", "Jewish communal life, prayer, study, charity and covenantal observance.",
                "justice", "prayer", "study", "charity", "rest");
        add("zoroastrianism", "Zoroastrianism", "Worship centered on Ahura Mazda, truth and right action.",
                "truth", "prayer", "charity", "study", "vow");
        add("mesoamerican_cults", "Mesoamerican Cults", "Distinct city and community traditions of central Mexico and the Maya world.",
                "reciprocity", "prayer", "offering", "festival", "pilgrimage");
        add("woodland_traditions", "Woodland Traditions", "Place-based ceremonial and ancestral traditions of woodland peoples.",
                "community", "offering", "feast", "festival", "vow");
        add("desert_traditions", "Desert Traditions", "Place-based ceremonial traditions of the Hohokam and neighboring peoples.",
                "stewardship", "offering", "feast", "festival", "pilgrimage");
        add("caribbean_traditions", "Caribbean Traditions", "Ancestral and sacred-being traditions of Caribbean communities.",
                "generosity", "offering", "feast", "festival", "prayer");
    }

    private ReligionRegistry() {
    }

    /**
     * The first string after the description goes to guidingValue, the record's last component,
     * not into practices. A repeated id would replace the earlier record but keep its original
     * position in the iteration order.
     */
    private static void add(String id, String name, String description, String value,
                            String... practices) {
        RELIGIONS.put(id, new Religion(id, name, description, List.of(practices), value));
    }

    /**
     * Returns null for an unregistered id such as "mithras".
     */
    public static Religion get(String id) {
        return RELIGIONS.get(id);
    }

    /**
     * A read-only view over the map's values, so callers cannot add or remove religions through
     * it.
     */
    public static Collection<Religion> getAll() {
        return Collections.unmodifiableCollection(RELIGIONS.values());
    }

    public static Set<String> getAllIds() {
        return Collections.unmodifiableSet(RELIGIONS.keySet());
    }

    /**
     * A null nationId throws, since a switch on a null String does. Any unlisted nation falls back
     * to Roman cults; for example, "hopewell" gives "woodland_traditions" and "scythia" gives
     * "roman_cults".
     */
    public static String traditionalReligion(String nationId) {
        return switch (nationId) {
            case "italia", "sicilia", "corsica_et_sardinia" -> "roman_cults";
            case "achaea", "macedonia", "epirus", "asia", "bithynia_et_pontus", "lycia_et_pamphylia",
                 "galatia", "cyprus", "creta_et_cyrenaica" -> "hellenic_cults";
            case "aegyptus" -> "kemetic_cults";
            case "judaea" -> "judaism";
            case "armenia", "assyria", "mesopotamia", "cappadocia" -> "zoroastrianism";
            case "arabia_petraea" -> "hanifiyya";
            case "syria", "cilicia" -> "levantine_cults";
            case "africa_proconsularis", "numidia", "mauretania_caesariensis", "mauretania_tingitana" ->
                    "berber_traditions";
            case "britannia", "caledonia", "maeatae", "gallia_aquitania", "gallia_belgica",
                 "gallia_lugdunensis", "gallia_narbonensis", "hispania_baetica", "hispania_lusitania",
                 "hispania_tarraconensis" -> "celtic_traditions";
            case "germania_inferior", "germania_superior", "jutes", "raetia", "noricum" -> "germanic_traditions";
            case "dacia", "thracia", "moesia_inferior", "moesia_superior", "dalmatia",
                 "pannonia_inferior", "pannonia_superior" -> "dacian_thracian_cults";
            case "maya", "teotihuacan", "uto_aztecan" -> "mesoamerican_cults";
            case "hopewell" -> "woodland_traditions";
            case "hohokam" -> "desert_traditions";
            case "ciboney" -> "caribbean_traditions";
            default -> "roman_cults";
        };
    }
}
