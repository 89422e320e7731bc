package standin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** Stand-in for a server's player (CraftPlayer): an op or holder of granted permissions, whose messages go to the console. */
public class StandInPlayer implements Player {
	final StandInServer server;
	final String name;
	final Set<String> permissions = new HashSet<>();
	boolean op;
	boolean online = true;
	boolean teleported;
	Location location;
	StandInServer.StandInInventory open;

	StandInPlayer(StandInServer server, String name) {
		this.server = server;
		this.name = name;
		location = new Location(server, 0.5, 64, 0.5);
	}

	public UUID getUniqueId() {
		return StandInServer.uuid(name);
	}

	public EntityType getType() {
		return EntityType.PLAYER;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location location) {
		// No teleport event is called and this never fails; Bukkit calls PlayerTeleportEvent and
		// gives false if it is cancelled.
		this.location = location;
		teleported = true;
		return true;
	}

	/** On the ground when the block under the feet is solid. */
	public boolean isOnGround() {
		return getWorld().getBlockAt(location.getBlockX(), (int) Math.ceil(location.getY()) - 1, location.getBlockZ()).getType().isSolid();
	}

	public void sendMessage(String message) {
		if (online) {
			server.say("[" + name + "] " + message);
		}
	}

	public boolean hasPermission(String permission) {
		// Here an op has every permission and others only granted ones; Bukkit also applies
		// plugin.yml permission defaults.
		return op || permissions.contains(permission);
	}

	public boolean isOp() {
		return op;
	}

	public InventoryView openInventory(Inventory inventory) {
		InventoryOpenEvent event = new InventoryOpenEvent(this, inventory);
		server.callEvent(event);
		if (event.isCancelled()) {
			return null;
		}
		open = (StandInServer.StandInInventory) inventory;
		return new InventoryView() {
		};
	}

	public void closeInventory() {
		Inventory closed = open;
		if (closed != null) {
			open = null;
			server.callEvent(new InventoryCloseEvent(this, closed));
		}
	}

	public void kickPlayer(String message) {
		if (online) {
			server.say(name + " was kicked: " + message);
			server.quit(this);
		}
	}
}
