// Stand-in for the map mod's team, a warband (the mod is not available here): name, colour, members, allies, flags and owned regions.
package me.cysano.mapmod.data;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public class Team {
    private final UUID id;
    private final String name;
    private UUID leader;
    private int color = 0xFFFFFF;
    private final Set<UUID> members = new LinkedHashSet<>();
    private final Set<UUID> allies = new LinkedHashSet<>();
    private final Set<String> ownedRegions = new LinkedHashSet<>();
    private boolean preventPvp = true;
    private boolean preventHiredFriendlyFire = true;

    public Team(UUID id, String name, UUID leader) {
        this.id = id;
        this.name = name;
        this.leader = leader;
        if (leader != null) members.add(leader);
    }

    public UUID getId() { return id; }

    public String getName() { return name; }

    public void setColor(int color) { this.color = color; }

    public Set<UUID> getMembers() { return members; }

    public boolean isMember(UUID player) { return members.contains(player); }

    public void addMember(UUID player) { members.add(player); }

    public void removeMember(UUID player) {
        members.remove(player);
        if (player.equals(leader)) leader = members.isEmpty() ? null : members.iterator().next();
    }

    public boolean isAlly(UUID teamId) { return allies.contains(teamId); }

    public void removeAlly(UUID teamId) { allies.remove(teamId); }

    public boolean getPreventPvp() { return preventPvp; }

    public void setPreventPvp(boolean value) { preventPvp = value; }

    public boolean getPreventHiredFriendlyFire() { return preventHiredFriendlyFire; }

    public void setPreventHiredFriendlyFire(boolean value) { preventHiredFriendlyFire = value; }

    public Set<String> getOwnedRegions() { return ownedRegions; }

    public void addOwnedRegion(String regionId) { ownedRegions.add(regionId); }

    public void removeOwnedRegion(String regionId) { ownedRegions.remove(regionId); }

    /** Id, name, colour, leader, members, allies, both flags and owned regions. */
    public void writeToPacket(FriendlyByteBuf buf) {
        buf.m_130077_(id);
        buf.m_130070_(name);
        buf.writeInt(color);
        buf.writeBoolean(leader != null);
        if (leader != null) buf.m_130077_(leader);
        buf.m_130130_(members.size());
        for (UUID member : members) buf.m_130077_(member);
        buf.m_130130_(allies.size());
        for (UUID ally : allies) buf.m_130077_(ally);
        buf.writeBoolean(preventPvp);
        buf.writeBoolean(preventHiredFriendlyFire);
        buf.m_130130_(ownedRegions.size());
        for (String region : ownedRegions) buf.m_130070_(region);
    }
}
