package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** Stand-in for Bukkit's PluginManager: plugins by name and listeners. */
public interface PluginManager {
	Plugin getPlugin(String name);

	void registerEvents(Listener listener, Plugin plugin);
}
