// Stand-in for Minecraft's Scoreboard (the game is not available here): teams and who is in them.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    /** getPlayerTeam: the team of that name, or null. */
    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    /** addPlayerTeam: a new team; an existing name is an error, as in the game. */
    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teams.put(name, team);
        return team;
    }

    /** removePlayerTeam: the team and its memberships. */
    public void m_83475_(PlayerTeam team) {
        teams.remove(team.m_5758_());
        for (String player : team.m_6809_()) teamsByPlayer.remove(player);
        team.m_6809_().clear();
    }

    /** getPlayersTeam: the team a scoreboard name is in, or null. */
    public PlayerTeam m_83500_(String player) {
        return teamsByPlayer.get(player);
    }

    /** addPlayerToTeam: moves the player out of any other team first. */
    public boolean m_6546_(String player, PlayerTeam team) {
        PlayerTeam old = teamsByPlayer.get(player);
        if (old != null) m_6519_(player, old);
        teamsByPlayer.put(player, team);
        team.m_6809_().add(player);
        return true;
    }

    /** removePlayerFromTeam. */
    public void m_6519_(String player, PlayerTeam team) {
        if (teamsByPlayer.get(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.m_5758_() + "'.");
        }
        teamsByPlayer.remove(player);
        team.m_6809_().remove(player);
    }
}
