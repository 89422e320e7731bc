package org.bukkit.configuration.file;

/** Stand-in for Bukkit's FileConfigurationOptions: defaults are read through and never copied, as with copyDefaults(false). */
public class FileConfigurationOptions {
	public FileConfigurationOptions copyDefaults(boolean value) {
		return this;
	}
}
