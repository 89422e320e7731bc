/*
 * Built from a player and an inventory; Bukkit's takes an InventoryView.
 */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;

/** Stand-in for Bukkit's InventoryOpenEvent. */
public class InventoryOpenEvent extends InventoryEvent implements Cancellable {
	private boolean cancel;

	public InventoryOpenEvent(HumanEntity player, Inventory inventory) {
		super(player, inventory);
	}

	public HumanEntity getPlayer() {
		return player;
	}

	public boolean isCancelled() {
		return cancel;
	}

	public void setCancelled(boolean cancel) {
		this.cancel = cancel;
	}
}
