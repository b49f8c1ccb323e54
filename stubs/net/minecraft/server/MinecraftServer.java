// Stand-in for Minecraft's MinecraftServer (the game is not available here): the server and its overworld.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel();

    public ServerLevel m_129783_() {
        return overworld;
    }
}
