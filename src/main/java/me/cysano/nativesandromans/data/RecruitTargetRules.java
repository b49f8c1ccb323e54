/*
 * Decides whether an NPC counts as protected from a recruit, from its aggression state and three
 * flags.
 */
package me.cysano.nativesandromans.data;

public final class RecruitTargetRules {
    public static final int AGGRESSIVE_STATE = 2;

    private RecruitTargetRules() {
    }

    public static boolean protectsLocalNpc(int aggressionState, boolean bandit,
                                           boolean hiredCombatant, boolean commanderProvoked) {
        // Bandits and hired combatants are never protected, whatever their state. Otherwise the
        // NPC is protected unless it is in state 2 or the commander was provoked; for example,
        // state 1 with no provocation gives true.
        if (bandit || hiredCombatant) {
            return false;
        }
        return aggressionState != AGGRESSIVE_STATE && !commanderProvoked;
    }
}
