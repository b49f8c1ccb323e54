// Stand-in for the map mod's war between two warbands (the mod is not available here): the two sides and whether it runs.
package me.cysano.mapmod.data;

import java.util.UUID;

public class War {
    private final UUID attacker;
    private final UUID defender;
    private boolean active = true;

    public War(UUID attacker, UUID defender) {
        this.attacker = attacker;
        this.defender = defender;
    }

    public boolean involves(UUID team) { return attacker.equals(team) || defender.equals(team); }

    /** The other side, or null when the team is not in this war. */
    public UUID getOpponent(UUID team) {
        return attacker.equals(team) ? defender : defender.equals(team) ? attacker : null;
    }

    public boolean isActive() { return active; }

}
