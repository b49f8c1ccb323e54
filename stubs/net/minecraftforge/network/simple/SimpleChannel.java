// Stand-in for Forge's SimpleChannel (Forge is not available here): indexed messages encoded to bytes, decoded and handled on the other side in process.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * Unlike Forge's channel, there is no send by target, reply or vanilla-packet conversion.
 */
public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);
    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    private record Message<MSG>(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public synchronized <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index " + index + " is not an unsigned byte");
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        if (byType.containsKey(messageType)) throw new IllegalArgumentException("Duplicate message type " + messageType.getName() + " on " + name);
        Message<MSG> message = new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, message);
        byType.put(messageType, message);
    }

    /** From the in-process client: the sender is the server's player for the client's own player. */
    public <MSG> void sendToServer(MSG message) {
        Minecraft minecraft = Minecraft.m_91087_();
        MinecraftServer server = minecraft.m_91092_();
        // With no integrated server or no local player the message is still handled here, with a
        // null sender, where Forge would send it to the remote server.
        ServerPlayer sender = server == null || minecraft.f_91074_ == null ? null
                : server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
        transmit(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** To a player's connection: a message to the client is handled by the in-process client at once. */
    public <MSG> void sendTo(MSG message, Connection connection, NetworkDirection direction) {
        // Unlike Forge, the connection chooses no recipient: it only supplies the sender, and only
        // for a server-bound message.
        ServerPlayer player = connection.m_129538_() instanceof ServerGamePacketListenerImpl listener ? listener.f_9743_ : null;
        transmit(message, direction, direction == NetworkDirection.PLAY_TO_SERVER ? player : null);
    }

    @SuppressWarnings("unchecked")
    private <MSG> void transmit(MSG message, NetworkDirection direction, ServerPlayer sender) {
        Message<MSG> sent = (Message<MSG>) byType.get(message.getClass());
        if (sent == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(sent.index());
        sent.encoder().accept(message, buf);
        // Decoding and the handler run on the caller's thread before the send returns; Forge would
        // decode on the network thread.
        receive(buf, direction, sender);
    }

    @SuppressWarnings("unchecked")
    private <MSG> void receive(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        int index = buf.readByte() & 0xFF;
        Message<MSG> received = (Message<MSG>) byIndex.get(index);
        if (received == null) {
            LOGGER.error("Received invalid discriminator byte {} on channel {}", index, name);
            return;
        }
        if (received.direction().isPresent() && received.direction().get() != direction) {
            LOGGER.error("Attempted to handle message {} on channel {} in direction {}, expected {}",
                    received.type().getSimpleName(), name, direction, received.direction().get());
            return;
        }
        MSG decoded = received.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        received.handler().accept(decoded, () -> context);
        if (!context.getPacketHandled()) {
            LOGGER.warn("Message {} on channel {} was not marked handled", received.type().getSimpleName(), name);
        }
    }
}
