/*
 * Plugin entry point that sets up the listeners and the admin command, and holds the in-memory
 * per-player state they share. On enable it prepares the config, creates the event classes and the
 * command, and then connects to MySQL if the config asks for it. hasMySQLConnection starts false
 * and is set only after connect succeeds, and CheckEventsAPI reads it to choose between MySQL and
 * the YAML data file. On disable it kicks players still listed for PIN input and closes the
 * database connection.
 */
package net.BrireRia.AccountProtector;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import net.BrireRia.AccountProtector.API.CheckEventsAPI;
import net.BrireRia.AccountProtector.Commands.AccountProtectorCommand;
import net.BrireRia.AccountProtector.Events.ChatEvent;
import net.BrireRia.AccountProtector.Events.Events;
import net.BrireRia.AccountProtector.Events.PINCodeEvent;
import net.BrireRia.AccountProtector.Events.QuitEvent;
import net.BrireRia.AccountProtector.MySQL.MySQL;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	// PINCode
	public ArrayList<Player> PlayersInputPINCode = new ArrayList<Player>();
	/**
	 * These collections are keyed by Player objects and live only in memory; onDisable kicks
	 * anyone still listed in PlayersInputPINCode.
	 */
	public HashMap<Player, Location> JoinLocation = new HashMap<Player, Location>();
	public HashMap<Player, Integer> MistakesRemaining = new HashMap<Player, Integer>();
	public final HashMap<Player, String> PINCode = new HashMap<Player, String>();
	public final HashMap<Player, Inventory> PINCodeInventory = new HashMap<Player, Inventory>();
	
	public boolean hasMySQLConnection = false;
	
	@Override
	public void onEnable() {
		// Runs first so that config.yml exists on disk before anything reads settings;
		// saveDefaultConfig leaves an existing file as it is.
		registerConfigs();
		
		//Register events
		new Events(this);
		
		// Register correct JoinEvent
		if (pluginExists("AuthMe")) {
			// A different join listener is used when the named plugin is loaded; pluginExists only
			// asks the PluginManager whether a plugin with that name is present.
			new net.BrireRia.AccountProtector.Events.AuthMe.JoinEvent(this);
		} else {
			new net.BrireRia.AccountProtector.Events.JoinEvent(this);
		}
		new QuitEvent(this);
		new ChatEvent(this);
		new PINCodeEvent(this);
		
		//Register Commands
		new AccountProtectorCommand(this);
		
		//Connection to MySQL
		if (getConfig().getBoolean("Use MySQL")) {
			// The connection is made last, so hasMySQLConnection is false until it returns; if it
			// fails, the flag stays false and storage falls back to YAML.
			connect();
		}
		
		//Startup Message
		Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&eAccountProtector &8- &fPlugin enabled."));
		Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&eSampleDev &8- &fIf you see any bugs, please contact me on discord! (&6SampleDev#0000&f)"));
	}
	
	@Override
	public void onDisable() {
		// Players still in PlayersInputPINCode are kicked, because the in-memory PIN state does
		// not survive the plugin stopping.
		for (Player players : Bukkit.getServer().getOnlinePlayers()) {
			if (PlayersInputPINCode.contains(players)) {
				players.kickPlayer(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Server reloaded kick message")));
			}
		}
		
		//Config
		getConfig().options().copyDefaults(false);
		if (fileExists("config.yml")) {
			saveDefaultConfig();
		}
		
		//Close MySQL
		CheckEventsAPI api = new CheckEventsAPI();
		// disconnect is only called when MySQL is enabled and connect had succeeded.
		if (api.hasMySQLConnection()) {
			MySQL sql = new MySQL(this);
			sql.disconnect();
		}
		
		//Shutdown Message
		Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&eAccountProtector &8- &fPlugin disabled."));
	}
	
	private void registerConfigs() {
		//Register Config
		getConfig().options().copyDefaults(false);
		saveDefaultConfig();
	}
	
	private boolean pluginExists(String plugin) {
		PluginManager pm = Bukkit.getServer().getPluginManager();
		if (pm.getPlugin(plugin) != null) {
			return true;
		}
		return false;
	}
	
	private boolean fileExists(String file) {
		File configFile = new File("/AccountProtector/" + file);
		if (configFile.exists()) {
			return true;
		}
		return false;
	}
	
	private void connect() {
		MySQL sql = new MySQL(this);

		try {
			sql.connect(getConfig().getString("MySQL Hostname"), getConfig().getInt("MySQL Port"), getConfig().getString("MySQL Username"), getConfig().getString("MySQL Password"), getConfig().getString("MySQL Database"));
			sql.createIfNotExists();
			// The flag is set only after both connect and createIfNotExists succeed; either
			// exception prints its stack trace and leaves it false.
			hasMySQLConnection = true;
		} catch (ClassNotFoundException e) {
				e.printStackTrace();
		} catch (SQLException e) {
		e.printStackTrace();
		}
	}
}
