// Stand-in for Forge's EventBus (not available here): only what this project calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * A plain event bus. {@link SubscribeEvent} methods are called by reflection; a listener gets every
 * event that is an instance of its parameter type. Listeners run by priority, then in the order
 * they were added. A canceled event skips the listeners that do not receive canceled events.
 */
public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();

    public EventBus() {
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(method.getModifiers()) != isClass) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take exactly one Event");
            }
            method.trySetAccessible();
            add(new Listener(sub.priority(), sub.receiveCanceled(), params[0], method, isClass ? null : target, null));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        add(new Listener(EventPriority.NORMAL, false, null, null, null, (Consumer<Event>) consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, eventType, null, null, (Consumer<Event>) consumer));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener listener : snapshot) {
            if (event.isCanceled() && !listener.receiveCanceled) {
                continue;
            }
            listener.deliver(event);
        }
        return event.isCanceled();
    }

    private void add(Listener listener) {
        synchronized (listeners) {
            // After every listener of the same or a higher priority.
            int at = listeners.size();
            while (at > 0 && listeners.get(at - 1).priority.ordinal() > listener.priority.ordinal()) {
                at--;
            }
            listeners.add(at, listener);
        }
    }

    /** Calls a lambda listener; false when its own cast showed the event is not its type. */
    private static boolean tryAccept(Consumer<Event> consumer, Event event) {
        try {
            consumer.accept(event);
            return true;
        } catch (ClassCastException e) {
            if (castInLambda(e, consumer, event)) {
                return false;
            }
            throw e;
        }
    }

    /**
     * The erased event type of a lambda is not known, so a lambda is tried with each event. Its
     * first act is to cast the event; that cast failing (thrown in the lambda's own class, whose
     * frame is hidden by default so the top frame is tryAccept) means "not my type". A cast
     * failing deeper, in the listener's body, is a real error.
     */
    private static boolean castInLambda(ClassCastException e, Consumer<Event> consumer, Event event) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0) {
            return true;
        }
        String top = trace[0].getClassName();
        boolean topIsLambda = top.equals(consumer.getClass().getName()) || top.equals(EventBus.class.getName());
        String message = e.getMessage();
        return topIsLambda && (message == null || message.startsWith("class " + event.getClass().getName() + " "));
    }

    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        /** Null for a lambda whose type is found by trying. */
        final Class<?> eventType;
        final Method method;
        final Object instance;
        final Consumer<Event> consumer;
        /** Event classes a lambda turned down. */
        final Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Method method, Object instance,
                 Consumer<Event> consumer) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.eventType = eventType;
            this.method = method;
            this.instance = instance;
            this.consumer = consumer;
        }

        void deliver(Event event) {
            if (eventType != null && !eventType.isInstance(event)) {
                return;
            }
            if (method != null) {
                try {
                    method.invoke(instance, event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
            if (eventType != null) {
                consumer.accept(event);
                return;
            }
            if (rejected.contains(event.getClass())) {
                return;
            }
            if (!tryAccept(consumer, event)) {
                rejected.add(event.getClass());
            }
        }
    }
}
