/*
 * Drives the keypad inventory a pending player uses to create or enter a PIN. Clicks in the
 * player's own keypad append digits to plugin.PINCode, clear it, or submit it. A submit either
 * stores the hash of a new PIN of allowed length or compares the hash with the stored one, in
 * MySQL when connected or else in the data file. Success or a kick clears the player from all four
 * shared per-player collections through removeFromHashmaps, and closing the keypad while still
 * pending reopens it on a later tick.
 */
package net.BrireRia.AccountProtector.Events;

import java.sql.SQLException;
import java.util.ArrayList;

import net.BrireRia.AccountProtector.API.AccountProtectorAPI;
import net.BrireRia.AccountProtector.API.CheckEventsAPI;
import net.BrireRia.AccountProtector.Config.Data;
import net.BrireRia.AccountProtector.Inventories.PINCodeInventory;
import net.BrireRia.AccountProtector.Main;
import net.BrireRia.AccountProtector.MySQL.MySQL;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PINCodeEvent implements Listener {
	private Main plugin;
	
	public PINCodeEvent(Main plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInteract(PlayerInteractEvent e){
		Action action = e.getAction();
		ItemStack item = e.getItem();
		if(action != null && item != null && item.hasItemMeta() && item.getType() != Material.AIR){
			return;
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onClick(InventoryClickEvent e){
		Inventory inv = e.getClickedInventory();
		Player p = (Player)e.getWhoClicked();
		ItemStack item = e.getCurrentItem();
		int slot = e.getSlot();
		CheckEventsAPI api = new CheckEventsAPI();
		AccountProtectorAPI aca = new AccountProtectorAPI();
		MySQL sql = new MySQL(plugin);
		Data data = new Data(plugin);
		
		if(inv == null){
			return;
		}
		if(item == null || item.hasItemMeta() == false || item.getType() == Material.AIR){
			return;
		}
		
		// Only clicks in the inventory recorded for this player count, and only while they are
		// still pending; items without meta were already skipped above, so keypad buttons must
		// carry meta.
		if(inv.equals(plugin.PINCodeInventory.get(p)) && plugin.PlayersInputPINCode.contains(p)){
			ItemStack enterPassword = inv.getItem(19);
			ItemStack resetPassword = inv.getItem(25);
			
			// Slot 19 submits: a player with no stored PIN creates one, anyone else is checked
			// against the stored one.
			if(slot == 19){
				if(api.hasMySQLConnection()){
					if(!api.hasPassword(p.getUniqueId())){
						// Length bounds come from config; with a minimum of 4, an entry of "123"
						// is refused and kept, so more digits can still be added.
						if(plugin.PINCode.get(p).length() < plugin.getConfig().getInt("PIN code minimum length")){
							p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("PIN code too short")));
							return;
						}
						if(plugin.PINCode.get(p).length() > plugin.getConfig().getInt("PIN code maximum length")){
							p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("PIN code too long")));
							return;
						}
						try {
							// Only the hash of the entry is stored, and the confirmation is sent
							// only after the write succeeds, since a thrown SQLException skips it.
							sql.setPINCode(p.getUniqueId(), aca.getHashedString(plugin.PINCode.get(p)));
							// The player is removed from the pending collections before the
							// inventory is closed, so onClose no longer finds them pending and
							// does not reopen the keypad.
							removeFromHashmaps(p);
							p.closeInventory();
							p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("PIN code created")));
						} catch (SQLException ex) {
							ex.printStackTrace();
						}
						return;
					}
					try {
						// Hashes are compared ignoring letter case.
						if(aca.getHashedString(plugin.PINCode.get(p)).equalsIgnoreCase(sql.getPINCode(p.getUniqueId()))){
							removeFromHashmaps(p);
							p.closeInventory();
							p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("Correct PIN code")));
							return;
						}
						// A wrong entry is cleared and costs one mistake; with an allowance of 3,
						// the third wrong entry brings the count to 0 and the player is kicked.
						plugin.PINCode.put(p, "");
						plugin.MistakesRemaining.put(p, plugin.MistakesRemaining.get(p) - 1);
						if(plugin.MistakesRemaining.get(p) <= 0){
							// The kick runs in a scheduler task on a later tick rather than inside
							// the click event.
							plugin.getServer().getScheduler().runTask(plugin, new Runnable() {
								public void run(){
									removeFromHashmaps(p);
									p.kickPlayer(aca.coloredMessage(plugin.getConfig().getString("Too many mistakes")));
								}
							});
							return;
						}
						// After this message, control falls through to the button refresh below,
						// which now shows the emptied entry.
						p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("Incorrect PIN code")));
					} catch (SQLException ex) {
						ex.printStackTrace();
						return;
					}
				}else{
					if(!api.hasPassword(p.getUniqueId())){
						if(plugin.PINCode.get(p).length() < plugin.getConfig().getInt("PIN code minimum length")){
							p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("PIN code too short")));
							return;
						}
						if(plugin.PINCode.get(p).length() > plugin.getConfig().getInt("PIN code maximum length")){
							p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("PIN code too long")));
							return;
						}
						// Without MySQL, the hash is written under Passwords.<uuid>.Password and
						// the file is saved at once.
						data.getData().set("Passwords." + p.getUniqueId().toString() + ".Password", aca.getHashedString(plugin.PINCode.get(p)));
						data.saveData();
						removeFromHashmaps(p);
						p.closeInventory();
						p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("PIN code created")));
						return;
					}
					if(aca.getHashedString(plugin.PINCode.get(p)).equalsIgnoreCase(data.getData().getString("Passwords." + p.getUniqueId().toString() + ".Password"))){
						removeFromHashmaps(p);
						p.closeInventory();
						p.sendMessage(aca.coloredMessage(plugin.getConfig().getString("Correct PIN code")));
						return;
					}
					plugin.PINCode.put(p, "");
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
				}
			}
			if(slot == 25){
				plugin.PINCode.put(p, "");
			}
			// Digit buttons form a keypad: slots 12-14 give 1-3, 21-23 give 4-6, 30-32 give 7-9
			// and 40 gives 0. Adding an int to the String appends its decimal digit, so "12"
			// followed by slot 14 becomes "123".
			if(slot == 12){
				plugin.PINCode.put(p, plugin.PINCode.get(p) + 1);	
			}
			if(slot == 13){
				plugin.PINCode.put(p, plugin.PINCode.get(p) + 2);	
			}
			if(slot == 14){
				plugin.PINCode.put(p, plugin.PINCode.get(p) + 3);	
			}		
			if(slot == 21){
				plugin.PINCode.put(p, plugin.PINCode.get(p) + 4);	
			}			
			if(slot == 22){
				plugin.PINCode.put(p, plugin.PINCode.get(p) + 5);	
			}			
			if(slot == 23){
				plugin.PINCode.put(p, plugin.PINCode.get(p) + 6);	
			}			
			if(slot == 30){
				plugin.PINCode.put(p, plugin.PINCode.get(p) + 7);	
			}
			if(slot == 31){
				plugin.PINCode.put(p, plugin.PINCode.get(p) + 8);	
			}
			if(slot == 32){
				plugin.PINCode.put(p, plugin.PINCode.get(p) + 9);	
			}
			if(slot == 40){
				plugin.PINCode.put(p, plugin.PINCode.get(p) + 0);	
			}
			
			// After any click in the keypad, the submit and reset buttons are rebuilt from config
			// with %pin_code% replaced by the current entry, so a lore line "Code: %pin_code%"
			// reads "Code: 47" after pressing 4 then 7.
			ItemMeta enterPasswordMeta = enterPassword.getItemMeta();
			enterPasswordMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("PIN code inventory enter password name")));
			ArrayList<String> lore1 = new ArrayList<String>();
			for(String s : plugin.getConfig().getStringList("PIN code inventory enter password lore")){
				lore1.add(ChatColor.translateAlternateColorCodes('&', s.replace("%pin_code%", plugin.PINCode.get(p))));
			}
			enterPasswordMeta.setLore(lore1);
			enterPassword.setItemMeta(enterPasswordMeta);
			
			ItemMeta resetPasswordMeta = resetPassword.getItemMeta();
			resetPasswordMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("PIN code inventory reset password name")));
			ArrayList<String> lore2 = new ArrayList<String>();
			for(String s : plugin.getConfig().getStringList("PIN code inventory reset password lore")){
				lore2.add(ChatColor.translateAlternateColorCodes('&', s.replace("%pin_code%", plugin.PINCode.get(p))));
			}
			resetPasswordMeta.setLore(lore2);
			resetPassword.setItemMeta(resetPasswordMeta);
			// The changed stacks are put back into slots 19 and 25 so the inventory shows the new
			// name and lore.
			inv.setItem(19, enterPassword);
			inv.setItem(25, resetPassword);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onClose(InventoryCloseEvent e){
		Player p = (Player)e.getPlayer();
		Inventory inv = e.getInventory();
		PINCodeInventory pci = new PINCodeInventory(plugin);
		if(plugin.PlayersInputPINCode.contains(p)){
			if(inv.equals(plugin.PINCodeInventory.get(p))){
				plugin.getServer().getScheduler().runTask(plugin, new Runnable() {
					public void run(){
						p.openInventory(pci.getInventory(p));
					}
				});
			}
			return;
		}
	}
	
	/**
	 * Clears the player from the pending set and from the join-location, mistake and entry maps,
	 * ending the PIN session; each removal is skipped if the entry is absent.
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
