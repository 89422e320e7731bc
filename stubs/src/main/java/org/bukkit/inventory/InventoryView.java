package org.bukkit.inventory;

/** Stand-in for Bukkit's InventoryView: an inventory a player has open. */
public abstract class InventoryView {
}
