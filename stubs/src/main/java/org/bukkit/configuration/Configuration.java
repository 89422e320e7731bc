package org.bukkit.configuration;

/** Stand-in for Bukkit's Configuration: a value by its path, as defaults are read. */
public interface Configuration {
	Object get(String path);
}
