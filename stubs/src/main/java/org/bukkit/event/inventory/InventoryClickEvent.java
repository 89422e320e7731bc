package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's InventoryClickEvent: a click on a slot of the inventory a player has open. */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {
	private final int slot;
	private boolean cancel;

	public InventoryClickEvent(HumanEntity who, Inventory inventory, int slot) {
		super(who, inventory);
		this.slot = slot;
	}

	public HumanEntity getWhoClicked() {
		return player;
	}

	public Inventory getClickedInventory() {
		// Always the open inventory here; Bukkit may give the player's own inventory or null.
		return getInventory();
	}

	public int getSlot() {
		return slot;
	}

	public ItemStack getCurrentItem() {
		return getInventory().getItem(slot);
	}

	public boolean isCancelled() {
		return cancel;
	}

	public void setCancelled(boolean cancel) {
		this.cancel = cancel;
	}
}
