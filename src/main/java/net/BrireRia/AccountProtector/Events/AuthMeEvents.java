/*
 * When AuthMe reports a login, puts each player who is op or holds the configured permission into
 * the PIN lock handled by MainEvent. It starts a kick countdown, fills MainEvent's shared static
 * collections (lock list, held location and, only when a PIN already exists, the mistake counter)
 * and sends either the enter-PIN or the choose-PIN prompt. Whether a PIN exists is looked up in
 * MySQL or in the Data file, depending on "Use MySQL". MainEvent's join handler returns early when
 * AuthMe is loaded, so this listener does the prompting in that setup.
 */
package net.BrireRia.AccountProtector.Events;

import fr.xephi.authme.events.LoginEvent;

import java.sql.SQLException;
import java.util.UUID;

import net.BrireRia.AccountProtector.Config.Data;
import net.BrireRia.AccountProtector.Main;
import net.BrireRia.AccountProtector.MySQL.MySQL;
import net.BrireRia.AccountProtector.Schedulers.CountdownKickScheduler;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class AuthMeEvents implements Listener {
	
	private Main plugin;
	
	/**
	 * Registering in the constructor means creating the object is enough to activate the listener.
	 */
	public AuthMeEvents(Main plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onLogin(LoginEvent e) {
		
		Player p = e.getPlayer();
		Data data = new Data(plugin);
		
		// The empty if-branch lets ops and permission holders continue; everyone else returns
		// without being locked.
		if(p.isOp() || p.hasPermission(plugin.getConfig().getString("PIN code permission"))) {} else {
			return;
		}
		
		// The countdown starts before any prompt, so it applies whether the player is choosing a
		// new PIN or entering an existing one.
		CountdownKickScheduler cks = new CountdownKickScheduler(plugin);
		cks.startCountdownKickScheduler(p);
		
		if(plugin.getConfig().getBoolean("Use MySQL")) {
			if(hasPassword(p.getUniqueId())) {
				MainEvent.playersInputPINCode.add(p);
				MainEvent.joinLocation.put(p, p.getLocation());
				// Only players who already have a PIN get a mistake counter; MainEvent.onChat
				// decrements it on each wrong entry.
				MainEvent.mistakesRemaining.put(p, plugin.getConfig().getInt("Maximum mistakes"));
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Input PIN code")));
			} else {
				MainEvent.playersInputPINCode.add(p);
				MainEvent.joinLocation.put(p, p.getLocation());
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Choose a PIN code")));
			}
		} else {
			// In file mode a null value at Passwords.<uuid>.Password means no PIN has been set
			// yet.
			if(data.getData().getString("Passwords." + p.getUniqueId().toString() + ".Password") == null) {
				MainEvent.playersInputPINCode.add(p);
				MainEvent.joinLocation.put(p, p.getLocation());
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Choose a PIN code")));
			} else {
				MainEvent.playersInputPINCode.add(p);
				MainEvent.joinLocation.put(p, p.getLocation());
				MainEvent.mistakesRemaining.put(p, plugin.getConfig().getInt("Maximum mistakes"));
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Input PIN code")));
			}
		}
		
	}
	
	/**
	 * On SQLException the trace is printed and control reaches the final return false, so a
	 * database error is handled as "no PIN".
	 */
	private boolean hasPassword(UUID uuid) {
		if(plugin.getConfig().getBoolean("Use MySQL")) {
			MySQL sql = new MySQL(plugin);
			try {
				if(sql.hasPINCode(uuid)) {
					return true;
				} else {
					return false;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			Data data = new Data(plugin);
			if(data.getData().getString("Passwords." + uuid + ".Password") == null) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	

}
