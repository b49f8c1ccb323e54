/*
 * Connects this mod's nations and outposts to MapMod's regions, teams and markers, with most
 * methods fetching MapMod's managers and backing out when one is null. Methods that change
 * regions, banners, markers or teams finish by syncing to players through ServerNetworkHandler.
 * The outpost methods clear and rebuild entries under ids from outpostRegionId and
 * outpostMarkerId. Claims and outposts report back as strings, where a leading "OK:" marks success
 * and any other text is a message for the player. Queries answer null, "", false, an empty map or
 * the id itself when nothing is found.
 */
package me.cysano.nativesandromans.integration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.data.MapMarker;
import me.cysano.mapmod.data.Region;
import me.cysano.mapmod.data.Team;
import me.cysano.mapmod.manager.RegionManager;
import me.cysano.mapmod.manager.TeamManager;
import me.cysano.mapmod.network.ServerNetworkHandler;
import me.cysano.nativesandromans.data.NationAffiliations;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class MapModBridge {

    /**
     * Checks run in order: MapMod, warband, team, then each chunk. Any failure returns its message
     * before anything is created.
     */
    public static String claimStaffRegion(ServerPlayer player, int centerX, int centerZ, int halfBlocks) {
        RegionManager rm = Mapmod.getRegionManager();
        TeamManager tm = Mapmod.getTeamManager();
        if (rm == null || tm == null) {
            return "MapMod is not available.";
        }
        UUID teamId = tm.getPlayerTeamId(player.m_20148_());
        if (teamId == null) {
            return "You must be in a warband to claim land.";
        }
        Team team = tm.getTeam(teamId);
        if (team == null) {
            return "Your warband could not be found.";
        }

        // The arithmetic shift floors to chunk coordinates: centre x 100 with halfBlocks 24 spans
        // blocks 76 to 124, which is chunks 4 to 7, and x -10 maps to chunk -1.
        int cx1 = (centerX - halfBlocks) >> 4;
        int cx2 = (centerX + halfBlocks) >> 4;
        int cz1 = (centerZ - halfBlocks) >> 4;
        int cz2 = (centerZ + halfBlocks) >> 4;
        List<int[]> chunks = new ArrayList<>();
        for (int cx = cx1; cx <= cx2; cx++) {
            for (int cz = cz1; cz <= cz2; cz++) {
                // The whole rectangle is checked before creation, so a single chunk already in any
                // region stops the claim.
                if (rm.getRegionAtChunk(cx, cz) != null) {
                    return "That area overlaps an existing region.";
                }
                chunks.add(new int[]{cx, cz});
            }
        }

        // The id depends only on the centre, so a second claim at the same centre is refused even
        // with a different size.
        String id = staffClaimRegionId(centerX, centerZ);
        if (rm.getRegion(id) != null) {
            return "A staff claim already exists at this spot.";
        }

        // The display name is the team name plus " Claim", and ownership is recorded on both the
        // region and the team before saving.
        Region region = rm.createRegion(id, team.getName() + " Claim");
        rm.addChunksToRegion(id, chunks);
        region.setOwnerTeamId(teamId);
        team.addOwnedRegion(id);
        rm.save();

        Mapmod.getClaimManager().recalculateAllClaims();
        ServerNetworkHandler.syncAllToAll(player.m_20194_());
        // The size in the message is halfBlocks * 2 blocks each way, while the count covers whole
        // chunks: centre 100, 100 with halfBlocks 24 reports a 48x48 area of 16 chunks.
        return "OK:Claimed a " + (halfBlocks * 2) + "x" + (halfBlocks * 2) + " area (" + chunks.size() + " chunks) for " + team.getName() + ".";
    }

    public static String staffClaimRegionId(int centerX, int centerZ) {
        return "staffclaim_" + tag(centerX) + "_" + tag(centerZ);
    }

    private static String tag(int v) {
        // Negative values get an n prefix, so (-12, 30) gives staffclaim_n12_30.
        return (v < 0 ? "n" : "") + Math.abs(v);
    }

    public static void setRegionBanner(MinecraftServer server, String regionId, String nationId) {
        RegionManager rm = Mapmod.getRegionManager();
        if (rm == null) return;
        // A null nation passes a null texture to the region manager; otherwise the path uses the
        // nation's banner asset id.
        String tex = (nationId == null) ? null :
                "nativesandromans:textures/entity/banner/banner_" + NationAffiliations.bannerAssetId(nationId) + ".png";
        rm.setRegionBanner(regionId, tex);
        if (server != null) {
            ServerNetworkHandler.syncAllToAll(server);
        }
    }

    public static void setRegionBanners(MinecraftServer server, Map<String, String> regionNations) {
        RegionManager rm = Mapmod.getRegionManager();
        if (rm == null) return;

        for (Map.Entry<String, String> entry : regionNations.entrySet()) {
            Region region = rm.getRegion(entry.getKey());
            // Unknown region ids are skipped, and all found regions are changed before a single
            // save and sync.
            if (region == null) continue;
            region.setBannerTexture("nativesandromans:textures/entity/banner/banner_"
                    + NationAffiliations.bannerAssetId(entry.getValue()) + ".png");
        }

        rm.save();
        if (server != null) {
            ServerNetworkHandler.syncAllToAll(server);
        }
    }

    public static Map<String, String> getRegionNames() {
        RegionManager rm = Mapmod.getRegionManager();
        // When MapMod is unavailable this returns an empty immutable map. Otherwise a new
        // LinkedHashMap keeps the manager's region order, and a later duplicate id replaces the
        // earlier name.
        if (rm == null) return Map.of();
        Map<String, String> names = new java.util.LinkedHashMap<>();
        for (Region region : rm.getAllRegions()) {
            names.put(region.getId(), region.getDisplayName());
        }
        return names;
    }

    public static String showOutpost(MinecraftServer server, String outpostId, String displayName,
                                     int minX, int minZ, int maxX, int maxZ) {
        return showOutpost(server, outpostId, displayName, minX, minZ, maxX, maxZ, true);
    }

    public static String restoreOutpostMarker(MinecraftServer server, String outpostId, String displayName,
                                                   int minX, int minZ, int maxX, int maxZ) {
        // Restoring passes syncNow false, so nothing is sent to players.
        return showOutpost(server, outpostId, displayName, minX, minZ, maxX, maxZ, false);
    }

    private static String showOutpost(MinecraftServer server, String outpostId, String displayName,
                                       int minX, int minZ, int maxX, int maxZ, boolean syncNow) {
        RegionManager rm = Mapmod.getRegionManager();
        if (rm == null || Mapmod.getMapMarkerManager() == null) return "MapMod is not available.";

        String regionId = outpostRegionId(outpostId);
        // Any region left under the outpost's region id is deleted before the marker is placed,
        // going through the claim manager when a server is available.
        if (rm.getRegion(regionId) != null) {
            if (server != null && Mapmod.getClaimManager() != null) {
                Mapmod.getClaimManager().deleteRegion(server, regionId);
            } else {
                rm.deleteRegion(regionId);
            }
        }

        String markerId = outpostMarkerId(outpostId);
        // The marker sits at the integer midpoint of the bounds, which truncates toward zero: minX
        // -5 and maxX 0 give -2.
        Mapmod.getMapMarkerManager().put(new MapMarker(
                markerId,
                displayName + " Outpost",
                "Raid zone - break the banner and defeat every wave",
                "outpost",
                (minX + maxX) / 2,
                (minZ + maxZ) / 2));

        if (syncNow && server != null) {
            ServerNetworkHandler.syncAllToAll(server);
            ServerNetworkHandler.syncMarkersToAll();
        }
        return "OK:Created independent MapMod outpost icon " + markerId + ".";
    }

    public static void removeOutpost(MinecraftServer server, String outpostId) {
        RegionManager rm = Mapmod.getRegionManager();
        if (rm == null) return;
        String regionId = outpostRegionId(outpostId);
        if (rm.getRegion(regionId) != null) {
            if (server != null && Mapmod.getClaimManager() != null) {
                Mapmod.getClaimManager().deleteRegion(server, regionId);
            } else {
                rm.deleteRegion(regionId);
            }
        }
        if (Mapmod.getMapMarkerManager() != null) {
            Mapmod.getMapMarkerManager().remove(outpostMarkerId(outpostId));
        }
        if (server != null) {
            ServerNetworkHandler.syncAllToAll(server);
            ServerNetworkHandler.syncMarkersToAll();
        }
    }

    private static String outpostRegionId(String outpostId) {
        // Lowercases the id and turns each character outside a-z, 0-9, underscore and hyphen into
        // an underscore, so "North Fort" becomes outpost_north_fort; the marker id applies the
        // same rule after "outpost:".
        return "outpost_" + outpostId.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "_");
    }

    private static String outpostMarkerId(String outpostId) {
        return "outpost:" + outpostId.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "_");
    }

    /**
     * Joins a player to a nation fellowship, creating the MapMod team when absent.
     */
    public static String joinNationFellowship(ServerPlayer player, String nationName, int color) {
        TeamManager tm = Mapmod.getTeamManager();
        if (tm == null) return null;
        Team team = tm.getTeamByName(nationName);
        UUID previousTeamId = tm.getPlayerTeamId(player.m_20148_());
        // With no team of that name, the player leaves their current team and founds a new one,
        // and color is applied only in that case. An existing team gets the player force-added if
        // they are not yet a member.
        if (team == null) {
            tm.leaveTeam(player.m_20148_());
            team = tm.createTeam(nationName, player.m_20148_());
            team.setColor(color);
            tm.save();
        } else if (!team.isMember(player.m_20148_())) {
            tm.forceAddMember(team.getId(), player.m_20148_());
        }
        // If the team the player was in before no longer exists after the move, the claim data is
        // repaired.
        if (previousTeamId != null && tm.getTeam(previousTeamId) == null && Mapmod.getClaimManager() != null) {
            Mapmod.getClaimManager().repairConsistency(player.m_20194_());
        }
        tm.recalculateAllClaims();
        syncFellowshipToPlayer(player);
        ServerNetworkHandler.syncAllToAll(player.m_20194_());
        // Returns the team's name, or null earlier when the TeamManager is unavailable.
        return team.getName();
    }

    public static void syncFellowshipToPlayer(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) return;
        ServerNetworkHandler.syncTeamsToPlayer(player);
        ServerNetworkHandler.syncPlayerInfoToPlayer(player);
        ServerNetworkHandler.syncPlayerNamesToPlayer(player);
    }

    public static int[] findNationRegionCenter(Collection<String> regionIds) {
        RegionManager rm = Mapmod.getRegionManager();
        if (rm == null) return null;
        Region best = null;
        for (String regionId : regionIds) {
            Region region = rm.getRegion(regionId);
            // Picks the region with the most chunks, keeping the first on ties and ignoring
            // missing or empty regions; the centre returned is the midpoint of its block bounds.
            if (region != null && !region.getChunkPositions().isEmpty()
                    && (best == null || region.getChunkPositions().size() > best.getChunkPositions().size())) {
                best = region;
            }
        }
        if (best == null) return null;
        return new int[]{(best.getMinBlockX() + best.getMaxBlockX()) / 2,
                (best.getMinBlockZ() + best.getMaxBlockZ()) / 2};
    }

    public static boolean isInsideRegions(Collection<String> regionIds, int blockX, int blockZ) {
        RegionManager rm = Mapmod.getRegionManager();
        if (rm == null) return false;
        for (String regionId : regionIds) {
            Region region = rm.getRegion(regionId);
            if (region != null && region.containsBlock(blockX, blockZ)) return true;
        }
        return false;
    }

    public static boolean isRegionValid(String regionId) {
        RegionManager rm = Mapmod.getRegionManager();
        return rm != null && rm.getRegion(regionId) != null;
    }

    public static int[] getRegionBounds(String regionId) {
        RegionManager rm = Mapmod.getRegionManager();
        if (rm == null) return null;
        Region r = rm.getRegion(regionId);
        if (r == null) return null;
        // Array order is minX, minZ, maxX, maxZ.
        return new int[]{r.getMinBlockX(), r.getMinBlockZ(), r.getMaxBlockX(), r.getMaxBlockZ()};
    }

    public static java.util.List<int[]> getRegionChunks(String regionId) {
        RegionManager rm = Mapmod.getRegionManager();
        if (rm == null) return null;
        Region r = rm.getRegion(regionId);
        if (r == null) return null;
        return r.getChunkPositions();
    }

    public static String getRegionDisplayName(String regionId) {
        RegionManager rm = Mapmod.getRegionManager();
        if (rm == null) return regionId;
        Region r = rm.getRegion(regionId);
        // Falls back to the id itself when no display name can be found.
        return r != null ? r.getDisplayName() : regionId;
    }

    public static String getRegionIdAt(int blockX, int blockZ) {
        RegionManager rm = Mapmod.getRegionManager();
        // An empty string, not null, means there is no region there or MapMod is unavailable.
        if (rm == null) return "";
        Region r = rm.getRegionAt(blockX, blockZ);
        return r != null ? r.getId() : "";
    }
}
