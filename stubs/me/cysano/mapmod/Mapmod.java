// Stand-in for the map mod's main class (the mod is not available here): its managers, kept in memory for the run.
package me.cysano.mapmod;

import me.cysano.mapmod.manager.ClaimManager;
import me.cysano.mapmod.manager.FellowshipManager;
import me.cysano.mapmod.manager.MapMarkerManager;
import me.cysano.mapmod.manager.RegionManager;
import me.cysano.mapmod.manager.TeamManager;
import me.cysano.mapmod.manager.WarManager;

public final class Mapmod {
    private static final RegionManager REGIONS = new RegionManager();
    private static final TeamManager TEAMS = new TeamManager();
    private static final WarManager WARS = new WarManager();
    private static final ClaimManager CLAIMS = new ClaimManager();
    private static final MapMarkerManager MARKERS = new MapMarkerManager();
    private static final FellowshipManager FELLOWSHIPS = new FellowshipManager();

    private Mapmod() {}

    public static RegionManager getRegionManager() { return REGIONS; }

    public static TeamManager getTeamManager() { return TEAMS; }

    public static WarManager getWarManager() { return WARS; }

    public static ClaimManager getClaimManager() { return CLAIMS; }

    public static MapMarkerManager getMapMarkerManager() { return MARKERS; }

    public static FellowshipManager getFellowshipManager() { return FELLOWSHIPS; }
}
