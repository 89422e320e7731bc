package org.bukkit.event.block;

/** Stand-in for Bukkit's Action: how a player interacts. */
public enum Action {
	RIGHT_CLICK_AIR
}
