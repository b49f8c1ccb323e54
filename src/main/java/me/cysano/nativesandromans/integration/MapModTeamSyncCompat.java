/*
 * Sends every team held by Mapmod's TeamManager to one player in a single packet, and checks at
 * startup by reflection that ServerNetworkHandler still declares syncTeamsToPlayer(ServerPlayer).
 * sendToPlayer copies the manager's teams into a fixed list and passes writeSnapshot to
 * MapModNetworking.sendToPlayer as the body writer.
 */
package me.cysano.nativesandromans.integration;

import com.mojang.logging.LogUtils;

import java.util.Collection;
import java.util.List;

import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.data.Team;
import me.cysano.mapmod.manager.TeamManager;
import me.cysano.mapmod.network.MapModNetworking;
import me.cysano.mapmod.network.ServerNetworkHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public final class MapModTeamSyncCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    private MapModTeamSyncCompat() {
    }

    public static void verifyInjectionTarget() {
        // getDeclaredMethod finds only methods declared on ServerNetworkHandler itself, not
        // inherited ones. A miss just logs a warning and changes nothing else.
        try {
            ServerNetworkHandler.class.getDeclaredMethod("syncTeamsToPlayer", ServerPlayer.class);
        } catch (NoSuchMethodException missing) {
            LOGGER.warn("MapMod's ServerNetworkHandler.syncTeamsToPlayer(ServerPlayer) was not found; the complete-warband sync fix cannot apply and clients may see a truncated warband list. Check MapMod version compatibility.");
        }
    }

    public static void sendToPlayer(ServerPlayer player) {
        TeamManager manager = Mapmod.getTeamManager();
        if (player == null || manager == null) {
            return;
        }

        // Copying first ties the written count to the written records: both come from this one
        // list, even if the manager's collection changes before the lambda runs. A null player or
        // a null manager returns before any copy or send.
        List<Team> snapshot = List.copyOf(manager.getAllTeams());
        MapModNetworking.sendToPlayer(player, 1, buffer -> writeSnapshot(buffer, snapshot));
    }

    public static void writeSnapshot(FriendlyByteBuf buffer, Collection<Team> teams) {
        buffer.writeInt(teams.size());
        for (Team team : teams) {
            team.writeToPacket(buffer);
        }
    }
}
