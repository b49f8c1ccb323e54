// Stand-in for the map mod's packet channel (the mod is not available here): packets are encoded and recorded, nothing travels.
package me.cysano.mapmod.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public final class MapModNetworking {
    /** One send (the last thousand are kept): the player, the packet id and the encoded body. */
    public record Sent(UUID player, int id, FriendlyByteBuf body) {}

    private static final List<Sent> SENT = new ArrayList<>();

    private MapModNetworking() {}

    public static void sendToPlayer(ServerPlayer player, int id, Consumer<FriendlyByteBuf> writer) {
        if (SENT.size() >= 1000) SENT.remove(0);
        FriendlyByteBuf body = new FriendlyByteBuf();
        writer.accept(body);
        SENT.add(new Sent(player.m_20148_(), id, body));
    }

    public static List<Sent> sent() { return SENT; }
}
