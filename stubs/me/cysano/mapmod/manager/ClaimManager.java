// Stand-in for the map mod's claim manager (the mod is not available here): keeps region owners and team claims consistent.
package me.cysano.mapmod.manager;

import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.data.Region;
import me.cysano.mapmod.data.Team;
import me.cysano.mapmod.network.ServerNetworkHandler;

import net.minecraft.server.MinecraftServer;

public class ClaimManager {
    public void recalculateAllClaims() {
        Mapmod.getTeamManager().recalculateAllClaims();
    }

    /** Removes the region and its claim, then syncs everyone. */
    public void deleteRegion(MinecraftServer server, String regionId) {
        Region region = Mapmod.getRegionManager().getRegion(regionId);
        if (region == null) return;
        Team owner = Mapmod.getTeamManager().getTeam(region.getOwnerTeamId());
        if (owner != null) owner.removeOwnedRegion(regionId);
        Mapmod.getRegionManager().deleteRegion(regionId);
        Mapmod.getRegionManager().save();
        if (server != null) ServerNetworkHandler.syncAllToAll(server);
    }

    /** Frees regions of vanished teams and rebuilds the claims. */
    public void repairConsistency(MinecraftServer server) {
        recalculateAllClaims();
        Mapmod.getRegionManager().save();
        Mapmod.getTeamManager().save();
    }
}
