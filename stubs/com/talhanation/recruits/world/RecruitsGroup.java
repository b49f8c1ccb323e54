// Stand-in for the Recruits mod's command group (the mod is not available here): name, owner, index and members.
package com.talhanation.recruits.world;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class RecruitsGroup {
    private final UUID uuid;
    private final String name;
    private final UUID playerUUID;
    private final int index;
    private final Set<UUID> members = new LinkedHashSet<>();

    public RecruitsGroup(String name, Player player, int index) {
        this.uuid = UUID.randomUUID();
        this.name = name;
        this.playerUUID = player.m_20148_();
        this.index = index;
    }

    public UUID getUUID() { return uuid; }

    public String getName() { return name; }

    public UUID getPlayerUUID() { return playerUUID; }

    public Set<UUID> getMembers() { return members; }

    public void addMember(UUID member) { members.add(member); }

    public void removeMember(UUID member) { members.remove(member); }
}
