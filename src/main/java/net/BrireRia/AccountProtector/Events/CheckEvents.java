/*
 * On join, operators or holders of the configured permission whom CheckEventsAPI reports as
 * falling are passed to its teleport method, if the config option allows it.
 */
package net.BrireRia.AccountProtector.Events;

import net.BrireRia.AccountProtector.API.CheckEventsAPI;
import net.BrireRia.AccountProtector.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class CheckEvents implements Listener {
	
	private Main plugin;
	
	/**
	 * Registering here means constructing the listener is enough to activate it.
	 */
	public CheckEvents(Main plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onFall(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		CheckEventsAPI api = new CheckEventsAPI();
		
		// Players with neither op nor the permission are left alone.
		if(p.isOp() || p.hasPermission(plugin.getConfig().getString("PIN code permission"))) {} else {
			return;
		}
		
		if(plugin.getConfig().getBoolean("Teleport players on ground")) {
			if(api.isFalling(p)) {
				api.teleport(p);
			}
		}
		
	}

}
