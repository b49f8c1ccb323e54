// Stand-in for Forge's NetworkHooks (Forge is not available here): opening a menu with extra data on both sides, and entity spawn packets.
package net.minecraftforge.network;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class NetworkHooks {
    private static final Map<ServerPlayer, Integer> CONTAINER_COUNTERS = new WeakHashMap<>();

    private NetworkHooks() {}

    /**
     * Builds the menu on the server and makes it the player's open container, then has the client
     * build its own copy from the extra data (read back in the order written) and open its screen.
     */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.f_36096_ != player.f_36095_) {
            player.m_6915_();
        }
        int containerId;
        synchronized (CONTAINER_COUNTERS) {
            containerId = CONTAINER_COUNTERS.getOrDefault(player, 0) % 100 + 1;
            CONTAINER_COUNTERS.put(player, containerId);
        }
        FriendlyByteBuf extraData = new FriendlyByteBuf();
        extraDataWriter.accept(extraData);
        AbstractContainerMenu menu = containerSupplier.m_7208_(containerId, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        openClient(menu.m_6772_(), containerId, containerSupplier.m_5446_(), extraData);
    }

    private static <T extends AbstractContainerMenu> void openClient(MenuType<T> type, int containerId, Component title, FriendlyByteBuf extraData) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        MenuScreens.getScreenFactory(type, minecraft, containerId, title).ifPresent(factory -> {
            Inventory inventory = minecraft.f_91074_.m_150109_();
            factory.m_96209_(type, minecraft, type.create(containerId, inventory, extraData), title);
        });
    }

    /** The in-process client shares the server's entities, so the packet carries only the entity's identity. */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new Packet<>() {
            @Override
            public void m_5779_(FriendlyByteBuf buf) {
                buf.m_130130_(entity.m_19879_());
                buf.m_130077_(entity.m_20148_());
            }

            @Override
            public void m_5797_(ClientGamePacketListener listener) {
            }
        };
    }
}
