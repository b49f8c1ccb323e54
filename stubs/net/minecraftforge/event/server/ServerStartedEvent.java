// Stand-in for Forge's ServerStartedEvent (Forge is not available here): a step of the server's lifecycle, fired by the host.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
