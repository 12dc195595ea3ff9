package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's plug-in manager: the enabled plug-ins by name, and the listeners, whose
 * @EventHandler methods get each event of the type they take.
 */
public class PluginManager {

	private final Map<String, Boolean> enabled = new ConcurrentHashMap<>();
	private final Map<Listener, JavaPlugin> listeners = new ConcurrentHashMap<>();

	public boolean isPluginEnabled(String name) {
		return enabled.getOrDefault(name, false);
	}

	/**
	 * Stand-in only: the server counts a plug-in as enabled, or no longer.
	 */
	public void setEnabled(String name, boolean on) {
		enabled.put(name, on);
	}

	public void disablePlugin(JavaPlugin plugin) {
		setEnabled(plugin.getName(), false);
		listeners.values().removeIf(plugin::equals);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.put(listener, plugin);
	}

	public void callEvent(Event event) {
		for (Listener listener : listeners.keySet()) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
