// Stand-in for the Recruits mod's per-player unit counter (the mod is not available here): owned units against a fixed limit.
package com.talhanation.recruits.world;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

public class RecruitsPlayerUnitManager {
    /** Units one player may own at once. */
    public static int maxRecruitsPerPlayer = 100;
    private final Map<UUID, Integer> counts = new HashMap<>();

    /** Living units the player owns, counted afresh while a server runs. */
    public int getRecruitCount(UUID player) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) recountRecruits(server, player);
        return counts.getOrDefault(player, 0);
    }

    public int getRemainingRecruitSlots(String team, UUID player) {
        return Math.max(0, maxRecruitsPerPlayer - getRecruitCount(player));
    }

    public void addRecruits(UUID player, int amount) {
        counts.put(player, Math.max(0, getRecruitCount(player) + amount));
    }

    /** Counts again the living units this player owns in every level. */
    public void recountRecruits(MinecraftServer server, UUID player) {
        int count = 0;
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_142646_().m_142273_()) {
                if (entity instanceof AbstractRecruitEntity recruit && recruit.m_6084_()
                        && recruit.getIsOwned() && player.equals(recruit.getOwnerUUID())) count++;
            }
        }
        counts.put(player, count);
    }
}
