// Stand-in for Forge's net.minecraftforge.eventbus.EventBus (the host is not served here).
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** A small synchronous event bus: priority order, then registration order. */
public class EventBus implements IEventBus {

    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCancelled;
        final Consumer<Event> consumer;
        /** Null for lambdas and method references: their type is learned per event class (see accepts). */
        final Class<?> type;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(EventPriority priority, boolean receiveCancelled, Class<?> type, Consumer<Event> consumer) {
            this.priority = priority;
            this.receiveCancelled = receiveCancelled;
            this.type = type;
            this.consumer = consumer;
        }
    }

    private volatile List<Listener> listeners = List.of();

    public EventBus() {
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Method m : cls.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) != statics) continue;
            SubscribeEvent sub = subscription(m);
            if (sub == null) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but requires "
                        + params.length + " arguments. Event handler methods must require a single argument whose type is a subtype of Event");
            }
            m.trySetAccessible();
            Object receiver = statics ? null : target;
            add(new Listener(sub.priority(), sub.receiveCanceled(), params[0], e -> invoke(m, receiver, e)));
            found++;
        }
        if (found == 0) {
            throw new IllegalArgumentException(cls + " has no " + (statics ? "static" : "non-static")
                    + " @SubscribeEvent methods");
        }
    }

    /** For instance methods the annotation may sit on an overridden declaration in a supertype. */
    private static SubscribeEvent subscription(Method m) {
        SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
        if (sub != null || Modifier.isStatic(m.getModifiers())) return sub;
        for (Class<?> c = m.getDeclaringClass().getSuperclass(); c != null; c = c.getSuperclass()) {
            try {
                sub = c.getDeclaredMethod(m.getName(), m.getParameterTypes()).getAnnotation(SubscribeEvent.class);
                if (sub != null) return sub;
            } catch (NoSuchMethodException ignored) {
                // not declared at this level
            }
        }
        return null;
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException("Cannot call event handler " + m, ex);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    private <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        add(new Listener(priority, receiveCancelled, declaredType(consumer), erase(consumer)));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCancelled, eventType, erase(consumer)));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Consumer<Event> erase(Consumer<T> consumer) {
        return (Consumer<Event>) (Consumer<?>) consumer;
    }

    /**
     * A named Consumer class states its type in its generic interface. Lambdas and method
     * references carry no such record, so they give null here.
     */
    private static Class<?> declaredType(Consumer<?> consumer) {
        for (Class<?> c = consumer.getClass(); c != null && !c.isHidden(); c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType pt && pt.getRawType() == Consumer.class
                        && pt.getActualTypeArguments()[0] instanceof Class<?> arg) {
                    return arg;
                }
            }
        }
        return null;
    }

    private synchronized void add(Listener l) {
        List<Listener> next = new ArrayList<>(listeners);
        int at = next.size();
        while (at > 0 && next.get(at - 1).priority.ordinal() > l.priority.ordinal()) at--;
        next.add(at, l);
        listeners = List.copyOf(next);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (!l.receiveCancelled && event.isCanceled()) continue;
            deliver(l, event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    private static void deliver(Listener l, Event event) {
        if (l.type != null) {
            if (l.type.isInstance(event)) l.consumer.accept(event);
            return;
        }
        Boolean known = l.accepts.get(event.getClass());
        if (known != null) {
            if (known) l.consumer.accept(event);
            return;
        }
        try {
            probe(l.consumer, event);
            l.accepts.put(event.getClass(), Boolean.TRUE);
        } catch (ClassCastException ex) {
            if (!failedOnEntry(ex)) {
                l.accepts.put(event.getClass(), Boolean.TRUE);
                throw ex;
            }
            l.accepts.put(event.getClass(), Boolean.FALSE);
        }
    }

    /**
     * First delivery of an event class to a lambda listener. The lambda casts its argument to its
     * parameter type before any of its body runs; that cast failing here means the event is not
     * of the listener's type.
     */
    private static void probe(Consumer<Event> consumer, Event event) {
        consumer.accept(event);
    }

    /** True when the cast failed in the listener's entry cast, not inside its body. */
    private static boolean failedOnEntry(ClassCastException ex) {
        // A cast that has failed often at one place is thrown by the JIT without a stack trace (the
        // JVM's OmitStackTraceInFastThrow). Only a lambda's entry cast fails that often: one in a body
        // would have been rethrown (with its trace) the first time it failed.
        if (ex.getStackTrace().length == 0) return true;
        for (StackTraceElement f : ex.getStackTrace()) {
            if (f.getClassName().contains("$$Lambda")) continue; // shown only with -XX:+ShowHiddenFrames
            return f.getClassName().equals(EventBus.class.getName()) && f.getMethodName().equals("probe");
        }
        return false;
    }
}
