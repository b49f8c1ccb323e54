// Stand-in for Minecraft's ConnectScreen (the game is not available here): opens as a plain screen; no connection is made.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private final Screen parent;
    private final ServerAddress address;

    private ConnectScreen(Screen parent, ServerAddress address) {
        super(Component.m_237115_("connect.connecting"));
        this.parent = parent;
        this.address = address;
    }

    public static void m_278792_(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data, boolean quickPlay) {
        minecraft.m_91152_(new ConnectScreen(parent, address));
    }

    public ServerAddress address() {
        return address;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
