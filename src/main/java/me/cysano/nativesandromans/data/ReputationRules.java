/*
 * Keeps reputation in the range -100 to 100 and groups it into tiers 0 to 3.
 */
package me.cysano.nativesandromans.data;

public final class ReputationRules {
    public static final int MIN = -100;
    public static final int MAX = 100;

    private ReputationRules() {
    }

    public static int clamp(int value) {
        // For example, 130 becomes 100 and -250 becomes -100.
        return Math.max(MIN, Math.min(MAX, value));
    }

    public static int tier(int reputation) {
        // 49 gives tier 1, 50 gives tier 2, and any negative value gives 0.
        if (reputation >= 100) return 3;
        if (reputation >= 50) return 2;
        if (reputation >= 20) return 1;
        return 0;
    }
}
