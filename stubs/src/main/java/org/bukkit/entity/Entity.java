/*
 * Only six of Bukkit's methods.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/** Stand-in for Bukkit's Entity. */
public interface Entity {
	Location getLocation();

	World getWorld();

	boolean teleport(Location location);

	boolean isOnGround();

	UUID getUniqueId();

	EntityType getType();
}
