// Stand-in for the map mod's war manager (the mod is not available here): wars between warbands, kept in memory.
package me.cysano.mapmod.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.cysano.mapmod.data.War;

public class WarManager {
    private final List<War> wars = new ArrayList<>();

    /** The latest war between the two teams, active or not; null when they never fought. */
    public War getWarBetween(UUID a, UUID b) {
        for (int i = wars.size() - 1; i >= 0; i--) {
            War war = wars.get(i);
            if (war.involves(a) && b.equals(war.getOpponent(a))) return war;
        }
        return null;
    }

    public boolean areAtWar(UUID a, UUID b) {
        War war = getWarBetween(a, b);
        return war != null && war.isActive();
    }

    public List<War> getActiveWarsForTeam(UUID team) {
        List<War> result = new ArrayList<>();
        for (War war : wars) {
            if (war.isActive() && war.involves(team)) result.add(war);
        }
        return result;
    }
}
