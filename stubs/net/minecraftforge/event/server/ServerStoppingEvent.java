// Stand-in for Forge's ServerStoppingEvent (Forge is not available here): a step of the server's lifecycle, fired by the host.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
