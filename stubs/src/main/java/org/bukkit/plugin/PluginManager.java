// Stand-in for Paper's PluginManager: @EventHandler methods, called by event type in priority order.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventHandler info) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(final Listener listener, final JavaPlugin plugin) {
        // Only public methods are found here; Paper also registers non-public ones declared on the
        // class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1) handlers.add(new Handler(plugin, listener, method, info));
        }
    }

    public int handlerCount(final JavaPlugin plugin) {
        return (int) handlers.stream().filter(handler -> handler.plugin() == plugin).count();
    }

    public void unregister(final JavaPlugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    public void callEvent(final Event event) {
        List<Handler> order = handlers.stream().filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(handler -> handler.info().priority())).toList();
        for (Handler handler : order) {
            if (handler.info().ignoreCancelled() && event.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                // A failing handler throws and stops dispatch here; Paper logs it and calls the
                // next handler.
                throw new IllegalStateException("Handler " + handler.method().getName() + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
