/*
 * Intercepts chat from players who are in the plugin's PIN-entry set and treats each message as a
 * PIN instead of chat. A player with no stored PIN creates one after length and digit checks, and
 * it is saved hashed in MySQL when a connection exists or in the data file otherwise. A player who
 * already has a PIN has the hash of the message compared against the stored hash. Success clears
 * the player from the plugin's shared per-player collections, while each failure lowers a
 * remaining-mistakes counter and the player is kicked at zero.
 */
package net.BrireRia.AccountProtector.Events;

import java.sql.SQLException;

import net.BrireRia.AccountProtector.API.AccountProtectorAPI;
import net.BrireRia.AccountProtector.API.CheckEventsAPI;
import net.BrireRia.AccountProtector.Config.Data;
import net.BrireRia.AccountProtector.Main;
import net.BrireRia.AccountProtector.MySQL.MySQL;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatEvent implements Listener {
	private Main plugin;

	public ChatEvent(Main plugin){
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onChat(AsyncPlayerChatEvent e){
		Player p = e.getPlayer();
		CheckEventsAPI api = new CheckEventsAPI();
		AccountProtectorAPI aca = new AccountProtectorAPI();
		MySQL sql = new MySQL(plugin);
		Data data = new Data(plugin);
		
		if(plugin.PlayersInputPINCode.contains(p)){
			// Cancelling here keeps a typed PIN from being broadcast as chat, even when it is
			// rejected below.
			e.setCancelled(true);
			if(!api.hasPassword(p.getUniqueId())){
				// Both bounds come from config; with a minimum of 4 and a maximum of 6, "123" is
				// too short and "1234567" is too long.
				if(e.getMessage().length() < plugin.getConfig().getInt("PIN code minimum length")){
					p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("PIN code too short")));
					return;
				}
				if(e.getMessage().length() > plugin.getConfig().getInt("PIN code maximum length")){
					p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("PIN code too long")));
					return;
				}
				if(!api.isNumber(e.getMessage())){
					p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("Only Numbers PIN code")));
					return;
				}
				if(api.hasMySQLConnection()){
					try {
						sql.setPINCode(p.getUniqueId(), aca.getHashedString(e.getMessage()));
						// The player leaves PIN entry only after the write succeeds, so after an
						// SQLException they stay in entry mode and can try again.
						plugin.PlayersInputPINCode.remove(p);
						p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("PIN code created")));
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
					return;
				}
				data.getData().set("Passwords." + p.getUniqueId().toString() + ".Password", aca.getHashedString(e.getMessage()));
				data.saveData();
				plugin.PlayersInputPINCode.remove(p);
				p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("PIN code created")));
				return;
			}
			if(api.hasMySQLConnection()){
				try {
					// Only hashes are compared, ignoring case; the raw PIN is never stored.
					if(aca.getHashedString(e.getMessage()).equalsIgnoreCase(sql.getPINCode(p.getUniqueId()))){
						removeFromHashmaps(p);
						p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("Correct PIN code")));
						return;
					}
					// With 3 mistakes left, a wrong PIN stores 2 and sends the incorrect message;
					// at 1, it stores 0 and the kick below follows.
					plugin.MistakesRemaining.put(p, plugin.MistakesRemaining.get(p) - 1);
					if(plugin.MistakesRemaining.get(p) <= 0){
						// The chat event can run off the main server thread, so the kick and
						// cleanup are handed to the scheduler to run there.
						plugin.getServer().getScheduler().runTask(plugin, new Runnable() {
							public void run(){
								removeFromHashmaps(p);
								p.kickPlayer(aca.coloredMessage(plugin.getConfig().getString("Too many mistakes")));
							}
						});
						return;
					}
					p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("Incorrect PIN code")));
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				return;
			}else{
				// Without MySQL, the hash is checked against the same data-file path that PIN
				// creation writes.
				if(aca.getHashedString(e.getMessage()).equalsIgnoreCase(data.getData().getString("Passwords." + p.getUniqueId().toString() + ".Password"))){
					removeFromHashmaps(p);
					p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("Correct PIN code")));
					return;
				}
				plugin.MistakesRemaining.put(p, plugin.MistakesRemaining.get(p) - 1);
				if(plugin.MistakesRemaining.get(p) <= 0){
					plugin.getServer().getScheduler().runTask(plugin, new Runnable() {
						public void run(){
							removeFromHashmaps(p);
							p.kickPlayer(aca.coloredMessage(plugin.getConfig().getString("Too many mistakes")));
						}
					});
					return;
				}
				p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("Incorrect PIN code")));
				return;
			}
		}
	}
	
	/**
	 * Removes the player from all four shared per-player collections.
	 */
	private void removeFromHashmaps(Player p){
		if(plugin.PlayersInputPINCode.contains(p)){
			plugin.PlayersInputPINCode.remove(p);
		}
		if(plugin.JoinLocation.containsKey(p)){
			plugin.JoinLocation.remove(p);
		}
		if(plugin.MistakesRemaining.containsKey(p)){
			plugin.MistakesRemaining.remove(p);
		}
		if(plugin.PINCode.containsKey(p)){
			plugin.PINCode.remove(p);
		}
	}
}
