// Stand-in for Forge's IEventBus (Forge is not available here): listeners by event type, and posting to them.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** The event type is found when the first event reaches the listener (a lambda keeps no generic type). */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    void unregister(Object target);

    /** Runs the listeners of the event's type and its supertypes; true when the event ends cancelled. */
    boolean post(Event event);
}
