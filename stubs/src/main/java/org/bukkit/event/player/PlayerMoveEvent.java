/*
 * Lacks Bukkit's from and to locations.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Stand-in for Bukkit's PlayerMoveEvent. */
public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
	private boolean cancel;

	public PlayerMoveEvent(Player who) {
		super(who);
	}

	public boolean isCancelled() {
		return cancel;
	}

	public void setCancelled(boolean cancel) {
		this.cancel = cancel;
	}
}
