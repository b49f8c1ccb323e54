/*
 * Keeps the client's copy of the player's career stage and nation, replaced together by replace.
 */
package me.cysano.nativesandromans.client;

import me.cysano.nativesandromans.data.CareerStage;

public final class ClientCareerData {
    private static CareerStage stage = CareerStage.CHOOSE_NATION;
    private static String nationId = "";

    private ClientCareerData() {
    }

    public static void replace(int ordinal, String nation) {
        CareerStage[] stages = CareerStage.values();
        // Out-of-range ordinals are clamped instead of throwing: -1 maps to the first stage and
        // any value past the end to the last.
        stage = stages[Math.max(0, Math.min(stages.length - 1, ordinal))];
        // A null nation becomes the empty string, so nationId never returns null.
        nationId = nation == null ? "" : nation;
    }

    public static CareerStage stage() {
        return stage;
    }

    public static String nationId() {
        return nationId;
    }
}
