/*
 * Immutable per-nation record whose constructor fills blank fields with defaults and freezes both
 * lists.
 */
package me.cysano.nativesandromans.data;

import java.util.List;

/** Immutable location and diplomatic details for a playable nation. */
public record NationProfile(
        String nationId, String regionId, String regionName, String capital,
        String doctrine, List<String> exports, List<String> rivals) {
    /**
     * Null or blank strings become fallbacks. Null lists become empty, and other lists go through
     * List.copyOf, which rejects null elements.
     */
    public NationProfile {
        nationId = safe(nationId, "unknown");
        regionId = safe(regionId, "other");
        regionName = safe(regionName, "Known World");
        capital = safe(capital, "Regional settlements");
        doctrine = safe(doctrine, "Balanced provincial forces");
        exports = exports == null ? List.of() : List.copyOf(exports);
        rivals = rivals == null ? List.of() : List.copyOf(rivals);
    }

    private static String safe(String value, String fallback) {
        return value != null && !value.isBlank() ? value : fallback;
    }

    /**
     * An empty exports list displays as "Local wares".
     */
    public String exportsText() {
        return exports.isEmpty() ? "Local wares" : String.join(", ", exports);
    }
}
