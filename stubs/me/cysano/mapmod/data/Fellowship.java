// Stand-in for the map mod's fellowship view of a warband (the mod is not available here): id, name and members of a team.
package me.cysano.mapmod.data;

import java.util.UUID;

public class Fellowship {
    private final Team team;

    public Fellowship(Team team) {
        this.team = team;
    }

    public UUID getId() { return team.getId(); }

    public String getName() { return team.getName(); }

    public boolean isMember(UUID player) { return team.isMember(player); }
}
