package org.bukkit.event;

/** Stand-in for Bukkit's Cancellable: an event whose action a listener can stop. */
public interface Cancellable {
	boolean isCancelled();

	void setCancelled(boolean cancel);
}
