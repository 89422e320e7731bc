package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** Stand-in for Bukkit's InventoryEvent: an event about a player's inventory. */
public abstract class InventoryEvent extends Event {
	protected final HumanEntity player;
	private final Inventory inventory;

	/**
	 * Bukkit's takes an InventoryView instead.
	 */
	public InventoryEvent(HumanEntity player, Inventory inventory) {
		this.player = player;
		this.inventory = inventory;
	}

	public Inventory getInventory() {
		return inventory;
	}
}
