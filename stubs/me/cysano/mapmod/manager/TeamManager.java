// Stand-in for the map mod's team manager (the mod is not available here): warbands, their members and claims, kept in memory.
package me.cysano.mapmod.manager;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.data.Region;
import me.cysano.mapmod.data.Team;

public class TeamManager {
    private final Map<UUID, Team> teams = new LinkedHashMap<>();

    public Team getTeam(UUID id) { return id == null ? null : teams.get(id); }

    public Team getTeamByName(String name) {
        for (Team team : teams.values()) {
            if (team.getName().equals(name)) return team;
        }
        return null;
    }

    public Team getPlayerTeam(UUID player) {
        for (Team team : teams.values()) {
            if (team.isMember(player)) return team;
        }
        return null;
    }

    public UUID getPlayerTeamId(UUID player) {
        Team team = getPlayerTeam(player);
        return team == null ? null : team.getId();
    }

    public Collection<Team> getAllTeams() { return Collections.unmodifiableCollection(teams.values()); }

    /** A new team led by the player, who leaves any team first; null when the name is taken. */
    public Team createTeam(String name, UUID leader) {
        if (getTeamByName(name) != null) return null;
        leaveTeam(leader);
        Team team = new Team(UUID.randomUUID(), name, leader);
        teams.put(team.getId(), team);
        return team;
    }

    /** The player leaves their team; a team left empty is disbanded and its regions freed. */
    public void leaveTeam(UUID player) {
        Team team = getPlayerTeam(player);
        if (team == null) return;
        team.removeMember(player);
        if (team.getMembers().isEmpty()) disband(team.getId());
    }

    public void forceAddMember(UUID teamId, UUID player) {
        Team team = teams.get(teamId);
        if (team == null || team.isMember(player)) return;
        leaveTeam(player);
        team.addMember(player);
    }

    public void disband(UUID teamId) {
        teams.remove(teamId);
        for (Team other : teams.values()) other.removeAlly(teamId);
        for (Region region : Mapmod.getRegionManager().getAllRegions()) {
            if (teamId.equals(region.getOwnerTeamId())) {
                region.setOwnerTeamId(null);
                region.setBannerTexture(null);
            }
        }
    }

    /** Rebuilds every team's owned regions from the regions' owners, freeing regions of vanished teams. */
    public void recalculateAllClaims() {
        for (Team team : teams.values()) team.getOwnedRegions().clear();
        for (Region region : Mapmod.getRegionManager().getAllRegions()) {
            if (region.getOwnerTeamId() == null) continue;
            Team owner = teams.get(region.getOwnerTeamId());
            if (owner == null) region.setOwnerTeamId(null);
            else owner.addOwnedRegion(region.getId());
        }
    }

    /** The teams live in memory for the run, so there is nothing to write. */
    public void save() {}
}
