/*
 * Holds every player who is op or has the configured permission behind a numeric PIN until it is
 * entered in chat. On join the player is added to the static lock list with a held location and,
 * if a PIN exists, a mistake counter; AuthMeEvents fills the same collections on AuthMe login
 * instead. While locked, chat is read as PIN input and drops, pickups, commands, block edits,
 * inventory use, interaction and damage are cancelled, with movement snapped back. PINs are stored
 * hashed in MySQL or the Data file according to "Use MySQL". A correct PIN or a newly created one
 * removes the player from the lock list; wrong entries count down to a kick.
 */
package net.BrireRia.AccountProtector.Events;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import net.BrireRia.AccountProtector.API.AccountProtectorAPI;
import net.BrireRia.AccountProtector.Config.Data;
import net.BrireRia.AccountProtector.Main;
import net.BrireRia.AccountProtector.MySQL.MySQL;
import net.BrireRia.AccountProtector.Schedulers.CountdownKickScheduler;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;

public class MainEvent implements Listener {
	
	private Main plugin;
	
	// Players who still have to enter or choose a PIN code
	public static ArrayList<Player> playersInputPINCode = new ArrayList<>();
	// Location each locked player is held at until the PIN code is entered
	public static HashMap<Player, Location> joinLocation = new HashMap<>();
	/**
	 * Wrong attempts left, set to "Maximum mistakes" only for players who already have a PIN.
	 * Example: with 3, the counter goes 2, 1, 0 and the third wrong entry schedules the kick.
	 */
	public static HashMap<Player, Integer> mistakesRemaining = new HashMap<>();
	
	/**
	 * Constructing the listener registers it with the plugin manager.
	 */
	public MainEvent(Main plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onJoin(PlayerJoinEvent e) {
		
		Player p = e.getPlayer();
		Data data = new Data(plugin);
		
		if(p.isOp() || p.hasPermission(plugin.getConfig().getString("PIN code permission"))) {} else {
			return;
		}
		
		// With AuthMe installed the PIN prompt is handled on AuthMe login instead
		if(pluginExists("AuthMe")) {
			return;
		}
		
		// A player already in the lock list is skipped so the countdown is not started twice and
		// the held location is not overwritten.
		if(playersInputPINCode.contains(p)) {
			return;
		}
		
		CountdownKickScheduler cks = new CountdownKickScheduler(plugin);
		cks.startCountdownKickScheduler(p);
		
		if(plugin.getConfig().getBoolean("Use MySQL")) {
			if(hasPassword(p.getUniqueId())) {
				playersInputPINCode.add(p);
				joinLocation.put(p, p.getLocation());
				mistakesRemaining.put(p, plugin.getConfig().getInt("Maximum mistakes"));
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Input PIN code")));
			} else {
				playersInputPINCode.add(p);
				joinLocation.put(p, p.getLocation());
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Choose a PIN code")));
			}
		} else {
			// A null stored value means no PIN yet, so the player gets the choose prompt and no
			// mistake counter.
			if(data.getData().getString("Passwords." + p.getUniqueId().toString() + ".Password") == null) {
				playersInputPINCode.add(p);
				joinLocation.put(p, p.getLocation());
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Choose a PIN code")));
			} else {
				playersInputPINCode.add(p);
				joinLocation.put(p, p.getLocation());
				mistakesRemaining.put(p, plugin.getConfig().getInt("Maximum mistakes"));
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Input PIN code")));
			}
		}
		
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		
		// Only the lock list entry is removed here; the held location and mistake counter stay in
		// their maps.
		if(playersInputPINCode.contains(p)) {
			playersInputPINCode.remove(p);
		}
		
	}
	
	/**
	 * The chat message is the PIN input: verified against the stored hash when a PIN exists,
	 * otherwise validated and saved as the new PIN.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onChat(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		String message = e.getMessage();
		Data data = new Data(plugin);
		AccountProtectorAPI apa = new AccountProtectorAPI();
		
		if(p.isOp() || p.hasPermission(plugin.getConfig().getString("PIN code permission"))) {} else {
			return;
		}
		
		if(playersInputPINCode.contains(p)) {
			// Cancelling stops a locked player's chat, including the typed PIN, from reaching
			// other players.
			e.setCancelled(true);
		} else {
			return;
		}
		
		// Checked via Integer.parseInt: "12a4" is rejected, "-12345" is accepted because a sign is
		// allowed, and digits beyond int range such as "99999999999" are rejected.
		if(isNumber(e.getMessage())) {} else {
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Only Numbers PIN code")));
			return;
		}
		
		if(hasPassword(p.getUniqueId())) {
			if(plugin.getConfig().getBoolean("Use MySQL")) {
				MySQL sql = new MySQL(plugin);
				try {
					// The hash of the typed message is compared case-insensitively with the hash
					// stored in MySQL.
					if(apa.getHashedString(message).equalsIgnoreCase(sql.getPINCode(p.getUniqueId()))) {
						playersInputPINCode.remove(p);
						joinLocation.remove(p);
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Correct PIN code")));
					} else {
						// Only reached after a PIN exists, which is when the counter was set at
						// join or AuthMe login.
						mistakesRemaining.put(p, mistakesRemaining.get(p) - 1);
						if(mistakesRemaining.get(p) <= 0) {
							// Kicking has to happen on the main thread
							plugin.getServer().getScheduler().runTask(plugin, new Runnable() {
														
								@Override
								public void run() {
									p.kickPlayer(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Too many mistakes")));
								}
								
							});
						} else {
							p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Incorrect PIN code")));
						}
					}
				} catch (SQLException e1) {
					// On a database error the player stays locked and no attempt is used up.
					e1.printStackTrace();
				}
			} else {
				// File mode compares the hash of the typed message with the value stored under
				// Passwords.<uuid>.Password.
				if(apa.getHashedString(message).equalsIgnoreCase(data.getData().getString("Passwords." + p.getUniqueId().toString() + ".Password"))) {
					playersInputPINCode.remove(p);
					joinLocation.remove(p);
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Correct PIN code")));
				} else {
					mistakesRemaining.put(p, mistakesRemaining.get(p) - 1);
					if(mistakesRemaining.get(p) <= 0) {						
						plugin.getServer().getScheduler().runTask(plugin, new Runnable() {
							
							@Override
							public void run() {
								p.kickPlayer(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Too many mistakes")));
							}
							
						});
					} else {
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Incorrect PIN code")));
					}
				}
			}
		} else {
			// Together with the next check this requires exactly six characters: "12345" is too
			// short, "1234567" too long.
			if(e.getMessage().length() <= 6) {} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("PIN code too long")));
				return;
			}
			if(e.getMessage().length() >= 6) {} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("PIN code too short")));
				return;
			}
			if(plugin.getConfig().getBoolean("Use MySQL")) {
				MySQL sql = new MySQL(plugin);
				try {
					// If setPINCode throws, the following lines are skipped and the player stays
					// in the lock list.
					sql.setPINCode(p.getUniqueId(), apa.getHashedString(message));
					playersInputPINCode.remove(p);
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("PIN code created")));
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			} else {
				// saveData writes the new hash to disk before the player is unlocked.
				data.getData().set("Passwords." + p.getUniqueId() + ".Password", apa.getHashedString(message));
				data.saveData();
				playersInputPINCode.remove(p);
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("PIN code created")));
			}
		}
		
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onDrop(PlayerDropItemEvent e) {
		Player p = e.getPlayer();
		
		if(playersInputPINCode.contains(p)) {
			e.setCancelled(true);
			return;
		}
		
		// Unlocked players are affected too: with "Keep no drop items" enabled every drop is
		// cancelled.
		if(plugin.getConfig().getBoolean("Keep no drop items")) {
			e.setCancelled(true);
		} else {
			return;
		}
		
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPickup(PlayerPickupItemEvent e) {
		Player p = e.getPlayer();
		
		if(playersInputPINCode.contains(p)) {
			e.setCancelled(true);
			return;
		}
		
		// With "Keep no pickup items" enabled pickups are cancelled for everyone, not only locked
		// players.
		if(plugin.getConfig().getBoolean("Keep no pickup items")) {
			e.setCancelled(true);
		} else {
			return;
		}
		
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onCommand(PlayerCommandPreprocessEvent e) {
		Player p = e.getPlayer();
		
		// Every command is cancelled while locked, so the PIN can only be given through chat.
		if(playersInputPINCode.contains(p)) {
			e.setCancelled(true);
			return;
		}
		
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlace(BlockPlaceEvent e) {
		Player p = e.getPlayer();
		
		if(playersInputPINCode.contains(p)) {
			e.setCancelled(true);
			return;
		}
		
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onBreak(BlockBreakEvent e) {
		Player p = e.getPlayer();
		
		if(playersInputPINCode.contains(p)) {
			e.setCancelled(true);
			return;
		}
		
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onOpen(InventoryOpenEvent e) {
		// The cast assumes the inventory viewer is a Player.
		Player p = (Player)e.getPlayer();
		
		if(playersInputPINCode.contains(p)) {
			e.setCancelled(true);
			return;
		}
		
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onClick(InventoryClickEvent e) {
		Player p = (Player)e.getWhoClicked();
		
		if(playersInputPINCode.contains(p)) {
			e.setCancelled(true);
			return;
		}
		
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		
		if(playersInputPINCode.contains(p)) {
			e.setCancelled(true);
			return;
		}
		
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onMove(PlayerMoveEvent e) {
		Player p = e.getPlayer();
		
		// Hold locked players at their recorded location
		if(playersInputPINCode.contains(p)) {
			// The player is teleported on each move event to the location recorded when the lock
			// started.
			p.teleport(joinLocation.get(p));
			return;
		}
		
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onDamage(EntityDamageEvent e) {
		
		// Only player entities are considered; other entities return without changes.
		if(e.getEntityType() == EntityType.PLAYER) {
			Player p = (Player)e.getEntity();
			if(playersInputPINCode.contains(p)) {
				e.setCancelled(true);
				return;
			}
		} else {
			return;
		}
		
	}
	
	/**
	 * Any exception from parseInt, including the one for null input, makes this return false.
	 */
	private boolean isNumber(String string) {
		try {
			Integer.parseInt(string);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * A plugin counts as present when the plugin manager returns non-null for that name.
	 */
	private boolean pluginExists(String plugin) {
		
		PluginManager pm = Bukkit.getServer().getPluginManager();
		
		if(pm.getPlugin(plugin) == null) {
			return false;
		} else {
			return true;
		}
		
	}
	
	/**
	 * On SQLException the trace is printed and the method falls through to return false, which
	 * onChat then treats as no PIN.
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
