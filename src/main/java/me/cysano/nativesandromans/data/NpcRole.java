/*
 * Fixed set of NPC roles, each with a display name, plus a lookup from a stored ordinal that falls
 * back to CIVILIAN.
 */
package me.cysano.nativesandromans.data;

/**
 * Predefined NPC roles with display names.
 */
public enum NpcRole {
    CIVILIAN("Civilian"),
    MERCHANT("Merchant"),
    SMITH("Smith"),
    CAPTAIN("Captain"),
    WARRIOR("Warrior"),
    ARCHER("Archer"),
    FOREMAN("Foreman");

    private final String displayName;

    NpcRole(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static NpcRole fromOrdinal(int ordinal) {
        NpcRole[] values = values();
        // An ordinal outside 0..6, such as -1 or 7, returns CIVILIAN instead of throwing.
        // Reordering the constants changes what stored ordinals mean.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : CIVILIAN;
    }
}
