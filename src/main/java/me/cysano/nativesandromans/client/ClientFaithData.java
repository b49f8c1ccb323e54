/*
 * Client-side holder for the player's faith state. One replace call swaps in every field at once,
 * and the static getters read them. The maps and set are stored as passed, not copied, so the
 * caller's collections become the live state. Before the first replace, strings are empty,
 * devotion lookups give 0, and no religion counts as practiced today.
 */
package me.cysano.nativesandromans.client;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ClientFaithData {
    private static String identity = "";
    private static Map<String, Integer> devotions = Collections.emptyMap();
    private static Set<String> practicedToday = Collections.emptySet();
    private static String regionId = "";
    private static String nationId = "";
    private static Map<String, Double> regionShares = new LinkedHashMap<>();
    private static long day;
    private static String selectedRitualId = "";

    private ClientFaithData() {
    }

    public static void replace(
            String identity,
            Map<String, Integer> devotions,
            Set<String> practicedToday,
            String regionId,
            String nationId,
            Map<String, Double> regionShares,
            long day,
            String selectedRitualId
    ) {
        // Collections passed here must be non-null, since devotion and practicedToday call methods
        // on them directly.
        ClientFaithData.identity = identity;
        ClientFaithData.devotions = devotions;
        ClientFaithData.practicedToday = practicedToday;
        ClientFaithData.regionId = regionId;
        ClientFaithData.nationId = nationId;
        // The map starts as an empty LinkedHashMap but is then replaced by whatever map the caller
        // passes, so its iteration order is the caller's.
        ClientFaithData.regionShares = regionShares;
        ClientFaithData.day = day;
        ClientFaithData.selectedRitualId = selectedRitualId;
    }

    public static String identity() {
        return identity;
    }

    public static int devotion(String religionId) {
        // A religion missing from the map counts as 0 devotion.
        return devotions.getOrDefault(religionId, 0);
    }

    public static Map<String, Integer> devotions() {
        return devotions;
    }

    public static boolean practicedToday(String religionId) {
        return practicedToday.contains(religionId);
    }

    public static String regionId() {
        return regionId;
    }

    public static String nationId() {
        return nationId;
    }

    public static Map<String, Double> regionShares() {
        return regionShares;
    }

    public static long day() {
        return day;
    }

    public static String selectedRitualId() {
        return selectedRitualId;
    }
}
