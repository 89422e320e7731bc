/*
 * Loads data.yml from the plugin's data folder once, at construction, as a YAML configuration that
 * callers edit in memory through getData; nothing reaches disk until saveData, which logs an I/O
 * failure instead of throwing.
 */
package net.BrireRia.AccountProtector.Config;

import java.io.File;
import java.io.IOException;

import net.BrireRia.AccountProtector.Main;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Data {
	// plugins/AccountProtector/data.yml: the hashed PIN codes
	private File file;
	private FileConfiguration data;
	
	public Data(Main plugin) {
		file = new File(plugin.getDataFolder(), "data.yml");
		data = YamlConfiguration.loadConfiguration(file);
	}
	
	public FileConfiguration getData() {
		return data;
	}
	
	public void saveData() {
		try {
			data.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
