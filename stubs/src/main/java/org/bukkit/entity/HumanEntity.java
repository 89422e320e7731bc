package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** Stand-in for Bukkit's HumanEntity: an entity that can have an inventory open. */
public interface HumanEntity extends Entity {
	InventoryView openInventory(Inventory inventory);

	void closeInventory();
}
