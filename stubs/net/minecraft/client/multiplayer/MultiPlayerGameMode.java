// Stand-in for Minecraft's MultiPlayerGameMode (the game is not available here): sends menu button and slot clicks to the integrated server's player.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A slot click: applied to the client's menu at once and to the same menu of the player on the integrated server. */
    public void m_171799_(int containerId, int slotId, int button, ClickType clickType, Player player) {
        if (player.f_36096_.f_38840_ == containerId) player.f_36096_.m_150399_(slotId, button, clickType, player);
        MinecraftServer server = minecraft.m_91092_();
        if (server == null) return;
        server.execute(() -> {
            ServerPlayer sender = server.m_6846_().m_11259_(player.m_20148_());
            if (sender == null) return;
            AbstractContainerMenu menu = sender.f_36096_;
            if (menu.f_38840_ == containerId && menu.m_6875_(sender)) {
                menu.m_150399_(slotId, button, clickType, sender);
                menu.m_38946_();
            }
        });
    }

    public void m_105208_(int containerId, int buttonId) {
        MinecraftServer server = minecraft.m_91092_();
        if (server == null || minecraft.f_91074_ == null) return;
        server.execute(() -> {
            ServerPlayer player = server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
            if (player == null) return;
            AbstractContainerMenu menu = player.f_36096_;
            if (menu.f_38840_ == containerId && menu.m_6875_(player) && menu.m_6366_(player, buttonId)) {
                menu.m_38946_();
            }
        });
    }
}
