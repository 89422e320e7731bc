package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** Stand-in for Bukkit's JavaPlugin: a plugin loaded by PluginClassLoader, with its data folder and config.yml. */
public abstract class JavaPlugin implements Plugin {
	private final PluginClassLoader loader = (PluginClassLoader) getClass().getClassLoader();
	private FileConfiguration config;

	public JavaPlugin() {
		loader.plugin = this;
	}

	public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
		// Null before the plugin's constructor has run; Bukkit throws then.
		return clazz.cast(((PluginClassLoader) clazz.getClassLoader()).plugin);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public String getName() {
		return (String) loader.description.get("name");
	}

	public File getDataFolder() {
		return loader.dataFolder;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public PluginCommand getCommand(String name) {
		return getServer().getPluginCommand(name);
	}

	public InputStream getResource(String filename) {
		try {
			// A missing resource throws here; Bukkit gives null.
			return loader.findResource(filename).openStream();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
		// Without a bundled config.yml this throws; Bukkit then just sets no defaults.
		config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(getResource("config.yml"), StandardCharsets.UTF_8)));
	}

	public void saveDefaultConfig() {
		File file = new File(getDataFolder(), "config.yml");
		if (!file.exists()) {
			try (InputStream in = getResource("config.yml")) {
				getDataFolder().mkdirs();
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
