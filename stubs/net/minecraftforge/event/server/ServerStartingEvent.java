// Stand-in for Forge's ServerStartingEvent (Forge is not available here): a step of the server's lifecycle, fired by the host.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
