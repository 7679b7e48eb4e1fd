// Stand-in written for running this mod here; not the real game code.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

// Dispatches each posted event, in registration order, to every listener whose event type is the
// event's class or a superclass of it. Once an event is cancelled the remaining listeners are skipped.
public class EventBus implements IEventBus {
    private static final class Listener {
        final Class<?> type; // null: untyped addListener(Consumer), see post
        final Consumer<Event> call;
        final Set<Class<?>> rejected = new HashSet<>();
        Listener(Class<?> type, Consumer<Event> call) { this.type = type; this.call = call; }
    }

    private final List<Listener> listeners = new ArrayList<>();

    // A Class registers its static @SubscribeEvent methods, any other object its instance ones.
    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + m);
            m.setAccessible(true);
            Object receiver = statics ? null : target;
            listeners.add(new Listener(m.getParameterTypes()[0], e -> invoke(m, receiver, e)));
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException x) {
            if (x.getCause() instanceof RuntimeException r) throw r;
            if (x.getCause() instanceof Error r) throw r;
            throw new RuntimeException(x.getCause());
        } catch (IllegalAccessException x) {
            throw new IllegalStateException(x);
        }
    }

    // The event type of a lambda or method reference is erased, so it is learned per event class:
    // the listener is tried, and a ClassCastException raised by the lambda's own cast (no frame of
    // the listener's code between it and this bus) marks that event class as not accepted.
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        // Forge resolves the listener's event type when it is added; this stub learns it from
        // failed casts during post.
        listeners.add(new Listener(null, (Consumer<Event>) listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, (Consumer<Event>) listener));
    }

    // Returns whether the event ended up cancelled.
    @Override
    public boolean post(Event event) {
        // Registration order only; Forge also orders listeners by EventPriority.
        for (Listener l : List.copyOf(listeners)) {
            if (event.isCanceled()) break;
            if (l.type != null ? !l.type.isInstance(event) : l.rejected.contains(event.getClass())) continue;
            try {
                l.call.accept(event);
            } catch (ClassCastException x) {
                if (l.type != null || !castAtEntry(x, l.call)) throw x;
                l.rejected.add(event.getClass());
            }
        }
        return event.isCanceled();
    }

    private static boolean castAtEntry(ClassCastException x, Object call) {
        StackTraceElement[] st = x.getStackTrace();
        int i = 0;
        while (i < st.length && st[i].getClassName().equals(call.getClass().getName())) i++;
        return i < st.length && st[i].getClassName().equals(EventBus.class.getName()) && st[i].getMethodName().equals("post");
    }
}
