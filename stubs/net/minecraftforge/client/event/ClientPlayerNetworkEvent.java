// Stand-in for Forge's ClientPlayerNetworkEvent (Forge is not available here): the client's player joining or leaving a world.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client's player leaves the world or server it was in. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
