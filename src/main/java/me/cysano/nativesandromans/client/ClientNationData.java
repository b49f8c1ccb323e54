/*
 * Mirrors nation choice data on the client. replace overwrites the select flag and the chosen
 * nation, and refills the reputation and region maps as owned copies. Reputation reads go through
 * NationAffiliations.canonicalId, and region lookups match nations with
 * NationAffiliations.sameNation.
 */
package me.cysano.nativesandromans.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.cysano.nativesandromans.data.NationAffiliations;

public final class ClientNationData {
    private static boolean canSelect;
    private static String chosenNationId = "";
    private static final Map<String, Integer> reputations = new HashMap<>();
    private static final Map<String, String> regionNations = new HashMap<>();

    private ClientNationData() {
    }

    public static void replace(
            boolean select,
            String chosen,
            Map<String, Integer> reps,
            Map<String, String> regions
    ) {
        canSelect = select;
        // A null chosen id becomes empty, which hasChosen reads as no nation chosen.
        chosenNationId = chosen == null ? "" : chosen;
        // The final maps are cleared and refilled, so later edits to reps or regions do not reach
        // this state.
        reputations.clear();
        reputations.putAll(reps);
        regionNations.clear();
        regionNations.putAll(regions);
    }

    public static boolean canSelect() {
        return canSelect;
    }

    public static String chosenNationId() {
        return chosenNationId;
    }

    public static boolean hasChosen() {
        return !chosenNationId.isEmpty();
    }

    public static int reputation(String nationId) {
        // The argument is canonicalized before the lookup, so reps keys are matched in canonical
        // form; a nation not in the map gives 0.
        return reputations.getOrDefault(NationAffiliations.canonicalId(nationId), 0);
    }

    /**
     * Scans every region on each call and returns a new list, in HashMap order, which is empty
     * when nothing matches.
     */
    public static List<String> regionsOf(String nationId) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, String> entry : regionNations.entrySet()) {
            if (NationAffiliations.sameNation(entry.getValue(), nationId)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }
}
