package org.bukkit.inventory;

/** Stand-in for Bukkit's InventoryHolder: whoever an inventory belongs to. */
public interface InventoryHolder {
}
