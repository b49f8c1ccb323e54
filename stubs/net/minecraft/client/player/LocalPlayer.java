// Stand-in for Minecraft's LocalPlayer (the game is not available here): the client's own player; closing a container also closes it on the integrated server.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void m_6915_() {
        Minecraft minecraft = Minecraft.m_91087_();
        MinecraftServer server = minecraft.m_91092_();
        if (server != null) {
            server.execute(() -> {
                ServerPlayer player = server.m_6846_().m_11259_(m_20148_());
                if (player != null) player.m_6915_();
            });
        }
        super.m_6915_();
        if (minecraft.f_91080_ != null) minecraft.m_91152_(null);
    }
}
