/*
 * Handles the /accountprotector admin command, which sets or deletes a player's stored PIN code or
 * reloads the config. onCommand first splits on whether the sender is a player. Players need the
 * accountprotector.admin permission, while any other sender, such as the console, goes straight to
 * the same three subcommands. Each subcommand checks the argument count first. It then uses MySQL
 * when CheckEventsAPI.hasMySQLConnection allows it and otherwise the YAML Data file, with PINs
 * keyed by the UUID that Bukkit resolves from the typed name. Every reply is a config message
 * string passed through getMessage, so &-codes become colours.
 */
package net.BrireRia.AccountProtector.Commands;

import java.sql.SQLException;
import java.util.Random;

import net.BrireRia.AccountProtector.API.AccountProtectorAPI;
import net.BrireRia.AccountProtector.API.CheckEventsAPI;
import net.BrireRia.AccountProtector.Config.Data;
import net.BrireRia.AccountProtector.Main;
import net.BrireRia.AccountProtector.MySQL.MySQL;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AccountProtectorCommand implements CommandExecutor {
	private Main plugin;
	
	public AccountProtectorCommand(Main plugin) {
		this.plugin = plugin;
		// Binds this object as the executor for the accountprotector command, so constructing it
		// is enough to hook it up; Bukkit's getCommand returns null if plugin.yml does not declare
		// that command.
		plugin.getCommand("accountprotector").setExecutor(this);
	}
	
	//Commands:
	//accountprotector setpincode <Player> <NewPINCode>
	//accountprotector deletepincode <Player>
	//accountprotector reloadconfig

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// A new Data is built for each command; YAML changes made through it below are only
		// written to disk by the saveData calls that follow them.
		Data data = new Data(plugin);
		
		//Check if sender is player
		if (!(sender instanceof Player)) {
			AccountProtectorAPI api = new AccountProtectorAPI();
			CheckEventsAPI cea = new CheckEventsAPI();
			MySQL sql = new MySQL(plugin);
			
			// With no subcommand, the usage line is shown, starting with a colour that getColor
			// picks at random on each call.
			if (args.length == 0) {
				sender.sendMessage(getMessage(getColor() + "» &f/accountprotector &e(setpincode, deletepincode, reloadconfig) &6<Player>"));
				return true;
			}
			if (args[0].equalsIgnoreCase("setpincode")) {
				if (args.length == 1) {
					sender.sendMessage(getMessage(plugin.getConfig().getString("Choose a player")));
					return true;
				}
				// args.length is checked one step at a time, so at least three arguments exist
				// past this point; any arguments after args[2] are ignored.
				if (args.length == 2) {
					sender.sendMessage(getMessage(plugin.getConfig().getString("Choose a PIN code")));
					return true;
				}
				String player = args[1];
				String password = args[2];
				
				// isNumber relies on Integer.parseInt, so a leading sign passes and values beyond
				// the int range fail; with limits 4 to 8, "12a4" gets the numbers-only message,
				// "123" is too short and "-123" passes with length 4.
				if (!isNumber(password)) {
					sender.sendMessage(getMessage(plugin.getConfig().getString("Only Numbers PIN code")));
					return true;
				}
				// The length limits count characters of the raw string, so leading zeros count:
				// "0012" has length 4.
				if (password.length() > plugin.getConfig().getInt("PIN code maximum length")) {
					sender.sendMessage(getMessage(plugin.getConfig().getString("PIN code too long")));
					return true;
				}
				if (password.length() < plugin.getConfig().getInt("PIN code minimum length")) {
					sender.sendMessage(getMessage(plugin.getConfig().getString("PIN code too short")));
					return true;
				}
				// This is only true when the config enables MySQL and Main.connect succeeded;
				// otherwise the PIN goes to the YAML file even when MySQL is switched on in the
				// config.
				if (cea.hasMySQLConnection()) {
					try {
						// The name is resolved to a UUID through getOfflinePlayer, and the result
						// of getHashedString is stored, not the typed digits; on an SQLException
						// the stack trace is printed and the sender gets no reply.
						sql.setPINCode(Bukkit.getServer().getOfflinePlayer(player).getUniqueId(), api.getHashedString(password));
						sender.sendMessage(getMessage(plugin.getConfig().getString("PIN code set")));
						return true;
					} catch (SQLException ex) {
						ex.printStackTrace();
						return true;
					}
				}
				// The YAML path is Passwords.<uuid>.Password, the same key that
				// CheckEventsAPI.hasPassword reads.
				data.getData().set("Passwords." + Bukkit.getServer().getOfflinePlayer(player).getUniqueId().toString() + ".Password", api.getHashedString(password));
				data.saveData();
				sender.sendMessage(getMessage(plugin.getConfig().getString("PIN code set")));
				return true;

			
			}
			if (args[0].equalsIgnoreCase("deletepincode")) {
				if (args.length == 1) {
					sender.sendMessage(getMessage(plugin.getConfig().getString("Choose a player")));
					return true;
				}
				String player = args[1];
				if (!cea.hasMySQLConnection()) {
					if (cea.hasPassword(Bukkit.getServer().getOfflinePlayer(player).getUniqueId())) {
						// Setting the whole Passwords.<uuid> section to null removes the entry, so
						// a later hasPassword lookup of its Password key finds nothing.
						data.getData().set("Passwords." + Bukkit.getServer().getOfflinePlayer(player).getUniqueId().toString(), null);
						data.saveData();
						sender.sendMessage(getMessage(plugin.getConfig().getString("PIN code deleted")));
						return true;
					}
					sender.sendMessage(getMessage(plugin.getConfig().getString("Cannot delete the PIN code")));
					return true;
				} else {
					try {
						// The connection check has just passed, so hasPassword takes its MySQL
						// route here and looks for the PIN in the database before deletePINCode
						// runs.
						if (cea.hasPassword(Bukkit.getServer().getOfflinePlayer(player).getUniqueId())) {
							sql.deletePINCode(Bukkit.getServer().getOfflinePlayer(player).getUniqueId());
							sender.sendMessage(getMessage(plugin.getConfig().getString("PIN code deleted")));
							return true;
						}
						sender.sendMessage(getMessage(plugin.getConfig().getString("Cannot delete the PIN code")));
						return true;
					} catch (SQLException e) {
						e.printStackTrace();
						return true;
					}
				}
			}
			// reloadConfig reads config.yml again, so the reply below already uses the reloaded
			// message text.
			if (args[0].equalsIgnoreCase("reloadconfig")) {
				plugin.reloadConfig();
				sender.sendMessage(getMessage(plugin.getConfig().getString("Config Reloaded")));
				return true;
			}
			
		} else {
			//Permission
			if (!sender.hasPermission("accountprotector.admin")) {
				// A player without accountprotector.admin stops here; the rest of this branch
				// repeats the non-player branch above step by step.
				sender.sendMessage(getMessage(plugin.getConfig().getString("No Permission")));
				return true;
			}
			AccountProtectorAPI api = new AccountProtectorAPI();
			CheckEventsAPI cea = new CheckEventsAPI();
			MySQL sql = new MySQL(plugin);
			
			//accountprotector setpincode <Name> <Password>
			if (args.length == 0) {
				sender.sendMessage(getMessage(getColor() + "» &f/accountprotector &e(setpincode, deletepincode, reloadconfig) &6<Player>"));
				return true;
			}
			if (args[0].equalsIgnoreCase("setpincode")) {
				if (args.length == 1) {
					sender.sendMessage(getMessage(plugin.getConfig().getString("Choose a player")));
					return true;
				}
				if (args.length == 2) {
					sender.sendMessage(getMessage(plugin.getConfig().getString("Choose a PIN code")));
					return true;
				}
				String player = args[1];
				String password = args[2];
				
				if (!isNumber(password)) {
					sender.sendMessage(getMessage(plugin.getConfig().getString("Only Numbers PIN code")));
					return true;
				}
				if (password.length() > plugin.getConfig().getInt("PIN code maximum length")) {
					sender.sendMessage(getMessage(plugin.getConfig().getString("PIN code too long")));
					return true;
				}
				if (password.length() < plugin.getConfig().getInt("PIN code minimum length")) {
					sender.sendMessage(getMessage(plugin.getConfig().getString("PIN code too short")));
					return true;
				}
				if (cea.hasMySQLConnection()) {
					try {
						sql.setPINCode(Bukkit.getServer().getOfflinePlayer(player).getUniqueId(), api.getHashedString(password));
						sender.sendMessage(getMessage(plugin.getConfig().getString("PIN code set")));
						return true;
					} catch (SQLException ex) {
						ex.printStackTrace();
						return true;
					}
				}
				data.getData().set("Passwords." + Bukkit.getServer().getOfflinePlayer(player).getUniqueId().toString() + ".Password", api.getHashedString(password));
				data.saveData();
				sender.sendMessage(getMessage(plugin.getConfig().getString("PIN code set")));
				return true;

			
			}
			if (args[0].equalsIgnoreCase("deletepincode")) {
				if (args.length == 1) {
					sender.sendMessage(getMessage(plugin.getConfig().getString("Choose a player")));
					return true;
				}
				String player = args[1];
				if (!cea.hasMySQLConnection()) {
					if (cea.hasPassword(Bukkit.getServer().getOfflinePlayer(player).getUniqueId())) {
						data.getData().set("Passwords." + Bukkit.getServer().getOfflinePlayer(player).getUniqueId().toString(), null);
						data.saveData();
						sender.sendMessage(getMessage(plugin.getConfig().getString("PIN code deleted")));
						return true;
					}
					sender.sendMessage(getMessage(plugin.getConfig().getString("Cannot delete the PIN code")));
					return true;
				} else {
					try {
						if (cea.hasPassword(Bukkit.getServer().getOfflinePlayer(player).getUniqueId())) {
							sql.deletePINCode(Bukkit.getServer().getOfflinePlayer(player).getUniqueId());
							sender.sendMessage(getMessage(plugin.getConfig().getString("PIN code deleted")));
							return true;
						}
						sender.sendMessage(getMessage(plugin.getConfig().getString("Cannot delete the PIN code")));
						return true;
					} catch (SQLException e) {
						e.printStackTrace();
						return true;
					}
				}
			}
			if (args[0].equalsIgnoreCase("reloadconfig")) {
				plugin.reloadConfig();
				sender.sendMessage(getMessage(plugin.getConfig().getString("Config Reloaded")));
				return true;
			}
		}
		// This is reached for an unknown subcommand; returning false makes Bukkit send the usage
		// text defined for the command.
		return false;
	}
	
	/**
	 * Picks one character of s at random and puts & before it, for example "&6", for getMessage to
	 * turn into a colour.
	 */
	private String getColor() {
		String s = "abcdf123456789";
		Random random = new Random();
		char color = s.charAt(random.nextInt(s.length()));
		return "&" + String.valueOf(color);
	}
	
	private String getMessage(String string) {
		return ChatColor.translateAlternateColorCodes('&', string);
	}
	
	/**
	 * Uses the same parse-based test as CheckEventsAPI.isNumber; null or empty input also gives
	 * false, because parseInt throws for both.
	 */
	private boolean isNumber(String string) {
		try {
			Integer.parseInt(string);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
