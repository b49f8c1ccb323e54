// Stand-in for the map mod's server sync (the mod is not available here): regions, teams, players and markers sent to clients.
package me.cysano.mapmod.network;

import java.util.ArrayList;
import java.util.List;

import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.data.MapMarker;
import me.cysano.mapmod.data.Region;
import me.cysano.mapmod.data.Team;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ServerNetworkHandler {
    public static final int REGIONS = 0, TEAMS = 1, PLAYER_INFO = 2, PLAYER_NAMES = 3, MARKERS = 4;

    private ServerNetworkHandler() {}

    public static void syncAllToAll(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) {
            syncRegionsToPlayer(player);
            syncTeamsToPlayer(player);
            syncPlayerInfoToPlayer(player);
            syncPlayerNamesToPlayer(player);
        }
    }

    public static void syncMarkersToAll() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        List<MapMarker> markers = List.copyOf(Mapmod.getMapMarkerManager().getAll());
        for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) {
            MapModNetworking.sendToPlayer(player, MARKERS, buf -> {
                buf.writeInt(markers.size());
                for (MapMarker m : markers) {
                    buf.m_130070_(m.getId());
                    buf.m_130070_(m.getName());
                    buf.m_130070_(m.getDescription());
                    buf.m_130070_(m.getType());
                    buf.writeInt(m.getX());
                    buf.writeInt(m.getZ());
                }
            });
        }
    }

    public static void syncRegionsToPlayer(ServerPlayer player) {
        List<Region> regions = List.copyOf(Mapmod.getRegionManager().getAllRegions());
        MapModNetworking.sendToPlayer(player, REGIONS, buf -> {
            buf.writeInt(regions.size());
            for (Region r : regions) {
                buf.m_130070_(r.getId());
                buf.m_130070_(r.getDisplayName());
                buf.writeBoolean(r.getOwnerTeamId() != null);
                if (r.getOwnerTeamId() != null) buf.m_130077_(r.getOwnerTeamId());
                buf.m_130070_(r.getBannerTexture() == null ? "" : r.getBannerTexture());
                buf.m_130130_(r.getChunkPositions().size());
                for (int[] c : r.getChunkPositions()) {
                    buf.writeInt(c[0]);
                    buf.writeInt(c[1]);
                }
            }
        });
    }

    public static void syncTeamsToPlayer(ServerPlayer player) {
        List<Team> teams = List.copyOf(Mapmod.getTeamManager().getAllTeams());
        MapModNetworking.sendToPlayer(player, TEAMS, buf -> {
            buf.writeInt(teams.size());
            for (Team team : teams) team.writeToPacket(buf);
        });
    }

    /** The player's own team id. */
    public static void syncPlayerInfoToPlayer(ServerPlayer player) {
        Team team = Mapmod.getTeamManager().getPlayerTeam(player.m_20148_());
        MapModNetworking.sendToPlayer(player, PLAYER_INFO, buf -> {
            buf.writeBoolean(team != null);
            if (team != null) buf.m_130077_(team.getId());
        });
    }

    /** Ids and names of the players online. */
    public static void syncPlayerNamesToPlayer(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        List<ServerPlayer> online = server == null ? List.of() : List.copyOf(server.m_6846_().m_11314_());
        MapModNetworking.sendToPlayer(player, PLAYER_NAMES, buf -> {
            buf.writeInt(online.size());
            for (ServerPlayer p : online) {
                buf.m_130077_(p.m_20148_());
                buf.m_130070_(p.m_36316_().getName());
            }
        });
    }
}
