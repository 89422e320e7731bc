/*
 * Cancels the actions of players held in plugin.PlayersInputPINCode. Most handlers hand their
 * event and its actor to lock, which cancels the event when that actor is in the collection, while
 * moves are undone by teleporting the player to plugin.JoinLocation. The constructor registers the
 * listener, so creating it is the whole setup. Handlers run at HIGHEST, after lower-priority
 * listeners have seen the event.
 */
package net.BrireRia.AccountProtector.Events;

import net.BrireRia.AccountProtector.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;

public class Events implements Listener {
	private Main plugin;
	
	public Events(Main plugin){
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onDrop(PlayerDropItemEvent e){
		lock(e, e.getPlayer());
		// This runs after lock and for every player, so with this key true drops stay cancelled
		// even once a player is unlocked, as locksDownLockedPlayers expects.
		if(plugin.getConfig().getBoolean("Keep no drop items")){
			e.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPickup(PlayerPickupItemEvent e){
		lock(e, e.getPlayer());
		// Pickups follow the same rule under their own key.
		if(plugin.getConfig().getBoolean("Keep no pickup items")){
			e.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onCommand(PlayerCommandPreprocessEvent e){
		lock(e, e.getPlayer());
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlace(BlockPlaceEvent e){
		lock(e, e.getPlayer());
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onBreak(BlockBreakEvent e){
		lock(e, e.getPlayer());
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onOpen(InventoryOpenEvent e){
		// The PIN inventory is opened for locked players on join
		if(!e.getInventory().equals(plugin.PINCodeInventory.get(e.getPlayer()))){
			// Only the exact inventory stored for this player passes; any other inventory,
			// including another player's PIN inventory, is locked.
			lock(e, e.getPlayer());
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onClick(InventoryClickEvent e){
		lock(e, e.getWhoClicked());
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInteract(PlayerInteractEvent e){
		lock(e, e.getPlayer());
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onMove(PlayerMoveEvent e){
		Player p = e.getPlayer();
		// Hold locked players at their join location
		if(plugin.PlayersInputPINCode.contains(p)){
			// JoinLocation needs an entry for every locked player, since its value goes straight
			// to teleport.
			p.teleport(plugin.JoinLocation.get(p));
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onDamage(EntityDamageEvent e){
		lock(e, e.getEntity());
	}
	
	// Cancels what a player who still has to choose or enter a PIN code does
	private void lock(Cancellable e, Object p){
		if(plugin.PlayersInputPINCode.contains(p)){
			e.setCancelled(true);
		}
	}
}
