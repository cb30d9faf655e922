// Stand-in for Forge's IEventBus (not available here): only what this project calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /**
     * Registers the {@link SubscribeEvent} methods of a target: the static ones when the target
     * is a Class, the instance ones when it is an object.
     */
    void register(Object target);

    /** Adds a lambda or method reference; its event type is found when events are posted. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Adds a listener for an explicit event type. */
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Runs the listeners of the event in priority order; true when the event ended up canceled. */
    boolean post(Event event);
}
