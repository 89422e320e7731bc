/*
 * Clears a quitting player's entries from five of the plugin's per-player collections, so a later
 * join starts from fresh state; registration happens in the constructor.
 */
package net.BrireRia.AccountProtector.Events;

import net.BrireRia.AccountProtector.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class QuitEvent implements Listener {
	private Main plugin;
	
	public QuitEvent(Main plugin){
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onQuit(PlayerQuitEvent e){
		Player p = e.getPlayer();
		// Removing an absent entry does nothing, so players who were never locked pass through.
		plugin.PlayersInputPINCode.remove(p);
		plugin.JoinLocation.remove(p);
		plugin.MistakesRemaining.remove(p);
		plugin.PINCode.remove(p);
		plugin.PINCodeInventory.remove(p);
	}
}
