// Stand-in for the host's EventBus: listeners by event type, called in priority order.
package net.minecraftforge.eventbus;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Object owner,
                            long order, Consumer<Event> call) {}

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private long counter;

    public EventBus() { this("bus"); }

    public EventBus(String name) { this.name = name; }

    public String name() { return name; }

    /**
     * A Class registers its public static @SubscribeEvent methods, an object its public instance
     * ones (the annotation may sit on an overridden method); registering the same target again does nothing.
     */
    @Override
    public void register(Object target) {
        for (Listener l : listeners) if (l.owner() == target) return;
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) != statics) continue;
            SubscribeEvent sub = statics ? m.getAnnotation(SubscribeEvent.class) : findAnnotation(cls, m);
            if (sub == null) continue;
            if (m.getParameterCount() != 1) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation. It has "
                        + m.getParameterCount() + " arguments, but event handler methods require a single argument only.");
            }
            if (!Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but takes an argument that is not an Event subtype : "
                        + m.getParameterTypes()[0]);
            }
            addMethod(target, statics ? null : target, m, sub);
        }
    }

    private static SubscribeEvent findAnnotation(Class<?> cls, Method m) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                SubscribeEvent s = c.getDeclaredMethod(m.getName(), m.getParameterTypes()).getAnnotation(SubscribeEvent.class);
                if (s != null) return s;
            } catch (NoSuchMethodException ignored) {
                // not declared here
            }
        }
        return null;
    }

    private void addMethod(Object owner, Object instance, Method m, SubscribeEvent sub) {
        m.setAccessible(true);
        MethodHandle h;
        try {
            h = MethodHandles.lookup().unreflect(m);
            if (instance != null) h = h.bindTo(instance);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        final MethodHandle handle = h;
        Consumer<Event> call = ev -> {
            try {
                handle.invoke(ev);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        };
        add(m.getParameterTypes()[0], sub.priority(), sub.receiveCanceled(), owner, call);
    }

    private synchronized void add(Class<?> type, EventPriority priority, boolean receiveCanceled, Object owner,
                                  Consumer<Event> call) {
        listeners.add(new Listener(type, priority, receiveCanceled, owner, counter++, call));
        List<Listener> sorted = new ArrayList<>(listeners);
        sorted.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
        listeners.clear();
        listeners.addAll(sorted);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        addListener(priority, receiveCancelled, (Class<T>) eventTypeOf(consumer), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType,
                                              Consumer<T> consumer) {
        Consumer<Event> raw = (Consumer<Event>) consumer;
        if (eventType != null) {
            add(eventType, priority, receiveCancelled, consumer, raw);
            return;
        }
        // Unlike Forge, which resolves a lambda's event type and throws when it cannot, this stub
        // gives such a listener every event and drops the ClassCastException its cast raises for
        // an event of another type.
        add(Event.class, priority, receiveCancelled, consumer, ev -> {
            try {
                raw.accept(ev);
            } catch (ClassCastException e) {
                StackTraceElement[] st = e.getStackTrace();
                // The cast of the lambda's own parameter failed: this event is not its type.
                if (st.length == 0 || !st[0].getClassName().contains("$$Lambda")) throw e;
            }
        });
    }

    /**
     * The event type of a listener: from its generic interface or typed accept method when it has
     * one; a lambda gives none, so it is offered every event and one of another type is skipped.
     */
    private static Class<?> eventTypeOf(Consumer<?> consumer) {
        Class<?> c = consumer.getClass();
        for (Type t : c.getGenericInterfaces()) {
            if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class
                    && p.getActualTypeArguments()[0] instanceof Class<?> arg) return arg;
        }
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals("accept") && m.getParameterCount() == 1 && !m.isBridge()
                    && m.getParameterTypes()[0] != Object.class) return m.getParameterTypes()[0];
        }
        return null;
    }

    @Override
    public void unregister(Object target) {
        listeners.removeIf(l -> l.owner() == target);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (!l.type().isInstance(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            // Forge sets the phase once for each priority band, even when no listener in that band
            // runs or the event is cancelled; here it is set only just before a listener that
            // actually runs.
            event.setPhase(l.priority());
            l.call().accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    /** Number of listeners, for the start's report. */
    public int listenerCount() { return listeners.size(); }

    @Override
    public String toString() { return "EventBus[" + name + "]"; }
}
