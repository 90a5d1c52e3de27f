// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus (the host is not served here).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {

    /**
     * A Class registers its static @SubscribeEvent methods, any other object its instance
     * @SubscribeEvent methods.
     */
    void register(Object target);

    /** The event type is taken from the listener itself (its declared parameter type). */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** Returns true when the event was cancelled. */
    boolean post(Event event);
}
