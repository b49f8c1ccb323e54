// Stand-in for Minecraft's MultiPlayerGameMode (the game is not available here): sends a menu button click to the integrated server's player.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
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
