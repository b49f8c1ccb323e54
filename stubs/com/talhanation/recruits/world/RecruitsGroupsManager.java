// Stand-in for the Recruits mod's group registry (the mod is not available here): groups by id, looked up per player and name.
package com.talhanation.recruits.world;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public class RecruitsGroupsManager {
    private final Map<UUID, RecruitsGroup> groups = new LinkedHashMap<>();

    public RecruitsGroup getGroup(UUID id) {
        return id == null ? null : groups.get(id);
    }

    public List<RecruitsGroup> getPlayerGroups(Player player) {
        List<RecruitsGroup> result = new ArrayList<>();
        for (RecruitsGroup group : groups.values()) {
            if (group.getPlayerUUID().equals(player.m_20148_())) result.add(group);
        }
        return result;
    }

    public RecruitsGroup getPlayersGroupByName(Player player, String name) {
        for (RecruitsGroup group : getPlayerGroups(player)) {
            if (group.getName().equals(name)) return group;
        }
        return null;
    }

    public void addOrUpdateGroup(ServerLevel level, Player player, RecruitsGroup group) {
        groups.put(group.getUUID(), group);
    }

    public void addMember(UUID groupId, UUID member, ServerLevel level) {
        RecruitsGroup group = groups.get(groupId);
        if (group != null) group.addMember(member);
    }

    /** Sending the groups to the client screen is Recruits' own networking: nothing to send here. */
    public void broadCastGroupsToPlayer(Player player) {}
}
