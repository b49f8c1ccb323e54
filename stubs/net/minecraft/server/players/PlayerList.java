// Stand-in for Minecraft's PlayerList (the game is not available here): the players online, operators, joining and leaving (their data kept for the run).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    private final Map<UUID, CompoundTag> playerData = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** placeNewPlayer: loads what the player saved when last leaving, connects it, puts it in its level and fires the login event. */
    public void m_11261_(Connection connection, ServerPlayer player) {
        CompoundTag saved = playerData.get(player.m_20148_());
        if (saved != null) player.m_20258_(saved);
        player.f_8906_ = new ServerGamePacketListenerImpl(server, connection, player);
        players.add(player);
        player.m_284548_().m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** remove: fires the logout event, saves the player for the run and takes it out of its level. */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerData.put(player.m_20148_(), player.m_20240_(new CompoundTag()));
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /** respawn: a fresh player for the same profile and connection takes the old one's place at the spawn point. */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepAllPlayerData) {
        players.remove(old);
        old.m_142687_(Entity.RemovalReason.DISCARDED);
        ServerPlayer fresh = new ServerPlayer(server, server.m_129783_(), old.m_36316_());
        fresh.f_8906_ = old.f_8906_;
        fresh.f_8906_.f_9743_ = fresh;
        fresh.m_9015_(old, keepAllPlayerData);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepAllPlayerData));
        players.add(fresh);
        fresh.m_284548_().m_8834_(fresh);
        return fresh;
    }

    /** getPlayers. */
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    /** getPlayer by UUID, or null. */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** broadcastSystemMessage: to every player, in chat or (overlay) on the action bar. */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : new ArrayList<>(players)) p.m_240418_(message, overlay);
    }

    /** op: the profile gets permission level 4. */
    public void m_5749_(GameProfile profile) {
        ops.add(profile.getId());
    }

    /** isOp. */
    public boolean m_11303_(GameProfile profile) {
        return ops.contains(profile.getId());
    }
}
