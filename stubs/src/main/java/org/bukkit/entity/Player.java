/*
 * Adds only kickPlayer, unlike Bukkit.
 */
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/** Stand-in for Bukkit's Player. */
public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
	void kickPlayer(String message);
}
