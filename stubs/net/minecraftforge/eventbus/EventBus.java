// Stand-in for Forge's event bus implementation (Forge is not available here): listeners sorted by priority, posted in process.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps every listener in one list, sorted by priority with ties in the order they were added.
 * Post walks a copy of that list taken under the lock and skips a cancelled event for listeners
 * that did not ask for cancelled ones. Forge's bus works out a lambda listener's event type when
 * the listener is added. Here that type stays null, and deliver learns it for each event class by
 * calling the lambda.
 */
public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();
    private long sequence;

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(method.getModifiers()) != statics) continue;
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
                }
                method.setAccessible(true);
                Object receiver = statics ? null : target;
                add(new Listener(params[0].asSubclass(Event.class), sub.priority(), sub.receiveCanceled(), target,
                        event -> invoke(method, receiver, event)));
                found++;
            }
            if (statics) break;
        }
        if (found == 0) {
            throw new IllegalArgumentException(type + " has no @SubscribeEvent methods, but register was called anyway.");
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        add(new Listener(declaredType(consumer), priority, false, consumer, cast(consumer)));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(eventType, priority, receiveCancelled, consumer, cast(consumer)));
    }

    @SuppressWarnings("unchecked")
    private static Consumer<Event> cast(Consumer<?> consumer) {
        return (Consumer<Event>) consumer;
    }

    /** The event type of a Consumer class that names it; null for a lambda, whose type is found by trying. */
    private static Class<? extends Event> declaredType(Consumer<?> consumer) {
        for (Type t : consumer.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class
                    && p.getActualTypeArguments()[0] instanceof Class<?> arg && Event.class.isAssignableFrom(arg)) {
                return arg.asSubclass(Event.class);
            }
        }
        return null;
    }

    private synchronized void add(Listener listener) {
        listener.order = sequence++;
        listeners.add(listener);
        listeners.sort(Comparator.<Listener>comparingInt(l -> l.priority.ordinal()).thenComparingLong(l -> l.order));
    }

    @Override
    public synchronized void unregister(Object target) {
        listeners.removeIf(l -> l.owner == target);
    }

    @Override
    public boolean post(Event event) {
        Listener[] snapshot;
        synchronized (this) {
            snapshot = listeners.toArray(new Listener[0]);
        }
        for (Listener listener : snapshot) {
            if (event.isCanceled() && !listener.receiveCanceled) continue;
            listener.deliver(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    private static final class Listener {
        final Class<? extends Event> type;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Object owner;
        final Consumer<Event> handler;
        final Set<Class<?>> accepted = ConcurrentHashMap.newKeySet();
        final Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();
        long order;

        Listener(Class<? extends Event> type, EventPriority priority, boolean receiveCanceled, Object owner, Consumer<Event> handler) {
            this.type = type;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.owner = owner;
            this.handler = handler;
        }

        void deliver(Event event) {
            if (type != null) {
                if (type.isInstance(event)) handler.accept(event);
                return;
            }
            Class<?> eventClass = event.getClass();
            if (rejected.contains(eventClass)) return;
            if (accepted.contains(eventClass)) {
                handler.accept(event);
                return;
            }
            // Unlike Forge, the first event of each class goes to an untyped lambda as it is, so a
            // listener for another type still runs and fails its cast. Only a ClassCastException
            // whose top frame is this bus or the lambda class counts as a type mismatch; any other
            // is rethrown.
            try {
                handler.accept(event);
                accepted.add(eventClass);
            } catch (ClassCastException e) {
                // A lambda casts its argument first; a failing cast there (its frame is hidden, so
                // the top frame is this bus or the lambda class) means the event is not its type.
                StackTraceElement[] trace = e.getStackTrace();
                String top = trace.length == 0 ? "" : trace[0].getClassName();
                if (!top.equals(EventBus.Listener.class.getName()) && !top.equals(handler.getClass().getName())) throw e;
                rejected.add(eventClass);
            }
        }
    }
}
