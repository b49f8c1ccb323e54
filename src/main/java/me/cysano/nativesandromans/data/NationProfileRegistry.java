/*
 * Reads the profile JSON once, lazily, on the first call to any public method, and turns region
 * defaults and per-nation entries into NationProfile objects kept in file order. A nation absent
 * from the file gets a synthesized profile on lookup. Region and rival queries combine these
 * profiles with NationRegistry. validateAll is the strict path and reports every registered nation
 * that lacks a profile or names a bad rival.
 */
package me.cysano.nativesandromans.data;

import com.google.gson.Gson;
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

import org.slf4j.Logger;

/**
 * Loads `data/nativesandromans/nation_profiles.json` into nation profiles keyed by
 * string nation IDs. Nation and rival references are checked by validateAll.
 */
public final class NationProfileRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String RESOURCE = "data/nativesandromans/nation_profiles.json";
    /**
     * Filled only by ensureLoaded; LinkedHashMap keeps the nations in the order they were read,
     * which is the order getAll returns.
     */
    private static final Map<String, NationProfile> PROFILES = new LinkedHashMap<>();
    /**
     * Set only after a full successful parse, so a failed load is retried on the next call.
     */
    private static boolean loaded;

    private NationProfileRegistry() {}

    /**
     * A nation missing from the file gets a fresh, uncached profile in region "other". Its capital
     * is the nation's display name, or "Regional settlements" if NationRegistry does not know the
     * ID either.
     */
    public static NationProfile get(String nationId) {
        ensureLoaded();
        NationProfile explicit = PROFILES.get(nationId);
        if (explicit != null) return explicit;
        Nation nation = NationRegistry.get(nationId);
        return new NationProfile(nationId, "other", "Known World",
                nation == null ? "Regional settlements" : nation.getDisplayName(),
                "Balanced provincial forces", List.of("Local wares"), List.of());
    }

    public static Collection<NationProfile> getAll() {
        ensureLoaded();
        return Collections.unmodifiableCollection(PROFILES.values());
    }

    public static List<Nation> nationsInRegion(String regionId) {
        ensureLoaded();
        List<Nation> result = new ArrayList<>();
        for (Nation nation : NationRegistry.getAll()) {
            // Because this goes through get, nations with no JSON entry count as region "other",
            // so nationsInRegion("other") includes them.
            if (get(nation.getId()).regionId().equals(regionId)) result.add(nation);
        }
        return result;
    }

    /** Listed rivals; defaults to same-region nations when none of them resolve. */
    public static List<Nation> rivalsOf(String nationId) {
        // Example: if every listed rival is unknown or equals nationId, the result is every other
        // nation in the same region, which may itself be empty.
        ensureLoaded();
        NationProfile profile = get(nationId);
        List<Nation> result = new ArrayList<>();
        for (String rivalId : profile.rivals()) {
            Nation rival = NationRegistry.get(rivalId);
            if (rival != null && !rival.getId().equals(nationId)) result.add(rival);
        }
        if (!result.isEmpty()) return result;
        for (Nation regional : nationsInRegion(profile.regionId())) {
            if (!regional.getId().equals(nationId)) result.add(regional);
        }
        return result;
    }

    /** Fails if any registered nation lacks a profile or has an invalid rival ID. */
    public static void validateAll() {
        ensureLoaded();
        // Errors are collected instead of thrown one at a time, so a single exception lists every
        // problem, joined by "; ".
        List<String> errors = new ArrayList<>();
        for (Nation nation : NationRegistry.getAll()) {
            // Reads PROFILES directly instead of calling get, so the synthesized fallback profile
            // cannot hide a missing entry.
            NationProfile profile = PROFILES.get(nation.getId());
            if (profile == null) {
                errors.add("missing profile for " + nation.getId());
                continue;
            }
            for (String rivalId : profile.rivals()) {
                if (NationRegistry.get(rivalId) == null) errors.add(nation.getId() + " has unknown rival " + rivalId);
                if (nation.getId().equals(rivalId)) errors.add(nation.getId() + " lists itself as a rival");
            }
        }
        if (!errors.isEmpty()) throw new IllegalStateException("Invalid nation profiles: " + String.join("; ", errors));
    }

    /**
     * synchronized keeps two concurrent first callers from parsing at the same time. Clearing
     * first discards anything left over from an earlier failed attempt.
     */
    private static synchronized void ensureLoaded() {
        if (loaded) return;
        PROFILES.clear();
        try (InputStream stream = NationProfileRegistry.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            if (stream == null) throw new IllegalStateException("Missing " + RESOURCE);
            JsonObject root = new Gson().fromJson(
                    new InputStreamReader(stream, StandardCharsets.UTF_8), JsonObject.class);
            Map<String, RegionDefaults> regions = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("regions").entrySet()) {
                JsonObject json = entry.getValue().getAsJsonObject();
                regions.put(entry.getKey(), new RegionDefaults(
                        string(json, "name", "Known World"), string(json, "doctrine", "Balanced provincial forces"),
                        strings(json, "exports")));
            }
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("nations").entrySet()) {
                String nationId = entry.getKey();
                JsonObject json = entry.getValue().getAsJsonObject();
                String regionId = string(json, "region", "other");
                // A region ID that is absent from "regions" falls back to generic defaults whose
                // exports are "Local wares".
                RegionDefaults defaults = regions.getOrDefault(regionId, new RegionDefaults(
                        "Known World", "Balanced provincial forces", List.of("Local wares")));
                // regionName always comes from the region entry, never from the nation. Doctrine
                // and exports are overridden only when the nation has those keys, and an exports
                // array that is present but empty stays empty.
                PROFILES.put(nationId, new NationProfile(nationId, regionId, defaults.name,
                        string(json, "capital", "Regional settlements"), string(json, "doctrine", defaults.doctrine),
                        json.has("exports") ? strings(json, "exports") : defaults.exports, strings(json, "rivals")));
            }
            loaded = true;
            LOGGER.info("Loaded {} nation profiles across {} regions", PROFILES.size(), regions.size());
        } catch (Exception exception) {
            // Any failure, including a missing file, a missing "regions" or "nations" object, or a
            // value of the wrong JSON type, is rethrown as IllegalStateException with the cause
            // attached.
            throw new IllegalStateException("Could not load nation profiles", exception);
        }
    }

    private static String string(JsonObject json, String key, String fallback) {
        return json.has(key) ? json.get(key).getAsString() : fallback;
    }

    private static List<String> strings(JsonObject json, String key) {
        if (!json.has(key)) return List.of();
        List<String> values = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray(key)) values.add(element.getAsString());
        return values;
    }

    private record RegionDefaults(String name, String doctrine, List<String> exports) {}
}
