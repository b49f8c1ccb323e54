/*
 * Loads nation definitions from JSON resources on the classpath into a static map the first time
 * any lookup runs, then answers lookups from that map. loadAll builds one resource path for each
 * file name in two fixed lists. loadNation reads and logs each file, and parseNation turns one
 * JSON object into a Nation. The map and the loaded flag are shared static state, and each public
 * lookup calls loadAll first while the flag is false. It also resolves NPC skin textures, either
 * from a culture group's own folder or through NationSkinProfiles.
 */
package me.cysano.nativesandromans.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Registry that lazily loads all nation definitions from JSON on first use
 * and provides lookups by nation ID. Loads from
 * data/nativesandromans/nations/roman/ and .../native/.
 */
public class NationRegistry {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();

    /**
     * Keyed by the JSON "id" field, not the file name. Insertion order is the Roman list then the
     * native list, so getAll iterates in that order. A later file with an id already present
     * replaces the earlier Nation but keeps its original position.
     */
    private static final Map<String, Nation> NATIONS = new LinkedHashMap<>();
    /**
     * Becomes true after one pass even if some files were missing or failed, so a failed file is
     * not retried on later lookups.
     */
    private static boolean loaded = false;

    // All nation file names (without .json extension)
    private static final String[] ROMAN_NATIONS = {
            "achaea", "aegyptus", "africa_proconsularis", "arabia_petraea",
            "armenia", "asia", "assyria", "bithynia_et_pontus",
            "britannia", "cappadocia", "caledonia", "cilicia",
            "corsica_et_sardinia", "creta_et_cyrenaica", "cyprus",
            "dacia", "dalmatia", "epirus", "galatia",
            "gallia_aquitania", "gallia_belgica", "gallia_lugdunensis", "gallia_narbonensis",
            "germania_inferior", "germania_superior",
            "hispania_baetica", "hispania_lusitania", "hispania_tarraconensis",
            "italia", "judaea", "jutes", "lycia_et_pamphylia", "macedonia",
            "maeatae", "mauretania_caesariensis", "mauretania_tingitana",
            "mesopotamia", "moesia_inferior", "moesia_superior",
            "noricum", "numidia",
            "pannonia_inferior", "pannonia_superior", "raetia",
            "sicilia", "syria", "thracia"
    };

    private static final String[] NATIVE_NATIONS = {
            "maya", "teotihuacan", "hopewell", "hohokam", "uto_aztecan", "ciboney"
    };

    public static void loadAll() {
        // Makes repeated calls cheap; the clear below only runs on the first pass.
        if (loaded) return;
        NATIONS.clear();

        for (String id : ROMAN_NATIONS) {
            loadNation("data/nativesandromans/nations/roman/" + id + ".json");
        }
        for (String id : NATIVE_NATIONS) {
            loadNation("data/nativesandromans/nations/native/" + id + ".json");
        }

        loaded = true;
        LOGGER.info("Loaded {} nations", NATIONS.size());
    }

    /**
     * A missing resource logs a warning. Any exception while reading or parsing, such as bad JSON,
     * a missing required field or an unknown cultureGroup name, is logged and swallowed, so one
     * bad file only drops that nation.
     */
    private static void loadNation(String path) {
        try (InputStream is = NationRegistry.class.getClassLoader().getResourceAsStream(path)) {
            if (is == null) {
                LOGGER.warn("Nation file not found: {}", path);
                return;
            }
            try (InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                Nation nation = parseNation(json);
                NATIONS.put(nation.getId(), nation);
                LOGGER.debug("Loaded nation: {}", nation.getId());
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load nation from {}", path, e);
        }
    }

    private static Nation parseNation(JsonObject json) {
        // id, displayName, cultureGroup and speechLines are required: a missing key yields null
        // and the call fails, which loadNation catches. cultureGroup must match an enum constant
        // name exactly, case included.
        String id = json.get("id").getAsString();
        String displayName = json.get("displayName").getAsString();
        CultureGroup cultureGroup = CultureGroup.valueOf(json.get("cultureGroup").getAsString());

        // Names: support both old "names" array and new "maleNames"/"femaleNames" split
        List<String> maleNames = new ArrayList<>();
        List<String> femaleNames = new ArrayList<>();
        // When maleNames exists it wins and any names array is ignored. femaleNames is read only
        // alongside maleNames and otherwise stays empty. Without maleNames, names must exist or
        // the loop fails on a null array.
        if (json.has("maleNames")) {
            for (JsonElement elem : json.getAsJsonArray("maleNames")) {
                maleNames.add(elem.getAsString());
            }
            if (json.has("femaleNames")) {
                for (JsonElement elem : json.getAsJsonArray("femaleNames")) {
                    femaleNames.add(elem.getAsString());
                }
            }
        } else {
            // Legacy: single names array, read as male names
            JsonArray namesArr = json.getAsJsonArray("names");
            for (JsonElement elem : namesArr) {
                maleNames.add(elem.getAsString());
            }
        }

        List<String> speechLines = new ArrayList<>();
        JsonArray speechArr = json.getAsJsonArray("speechLines");
        for (JsonElement elem : speechArr) {
            speechLines.add(elem.getAsString());
        }

        // lore is the only optional text field and defaults to the empty string.
        String lore = json.has("lore") ? json.get("lore").getAsString() : "";

        return new Nation(id, displayName, cultureGroup, maleNames, femaleNames, speechLines, lore);
    }

    // ---- Public API ----

    public static Nation get(String nationId) {
        // Returns null for an unknown id.
        if (!loaded) loadAll();
        return NATIONS.get(nationId);
    }

    public static Collection<Nation> getAll() {
        if (!loaded) loadAll();
        // A read-only view of the live map, not a snapshot.
        return Collections.unmodifiableCollection(NATIONS.values());
    }

    public static Set<String> getAllIds() {
        if (!loaded) loadAll();
        return Collections.unmodifiableSet(NATIONS.keySet());
    }

    /** Returns the MC texture resource location for a NPC based on culture group + skin index. */
    public static ResourceLocation getSkinTexture(CultureGroup group, int skinIndex) {
        // floorMod wraps any index, negatives included, into 0..skinCount-1, and +1 gives the
        // 1-based file number. With 6 skins, index -1 gives 5+1 = 6 (folder_06.png) and index 6
        // gives folder_01.png. A skin count of zero would throw ArithmeticException.
        int idx = Math.floorMod(skinIndex, group.getSkinCount()) + 1;
        String folder = group.getSkinFolder();
        return new ResourceLocation("nativesandromans",
                "textures/entity/npc/" + folder + "/" + folder + "_" + String.format("%02d", idx) + ".png");
    }

    /** Returns the MC texture resource location using the nation's skin profile. */
    public static ResourceLocation getSkinTexture(Nation nation, boolean male, int skinIndex) {
        // Delegates so that ROMAN-group nations draw from per-gender historical pools while others
        // use the culture-group path built above.
        return NationSkinProfiles.skin(nation, male, skinIndex).texture();
    }
}
