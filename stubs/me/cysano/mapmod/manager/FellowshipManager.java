// Stand-in for the map mod's fellowship manager (the mod is not available here): warbands seen as fellowships.
package me.cysano.mapmod.manager;

import java.util.UUID;

import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.data.Fellowship;
import me.cysano.mapmod.data.Team;

public class FellowshipManager {
    public Fellowship getFellowship(UUID id) {
        Team team = Mapmod.getTeamManager().getTeam(id);
        return team == null ? null : new Fellowship(team);
    }

    public Fellowship getPlayerFellowship(UUID player) {
        Team team = Mapmod.getTeamManager().getPlayerTeam(player);
        return team == null ? null : new Fellowship(team);
    }
}
