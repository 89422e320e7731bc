package net.BrireRia.AccountProtector.API;

import java.sql.SQLException;
import java.util.UUID;

import net.BrireRia.AccountProtector.Config.Data;
import net.BrireRia.AccountProtector.Main;
import net.BrireRia.AccountProtector.MySQL.MySQL;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Helper checks used by the event handlers. Each instance looks up the running Main through
 * Main.getPlugin, so it only works once the plugin is loaded.
 */
public class CheckEventsAPI {
	private Main plugin = Main.getPlugin(Main.class);
	
	/**
	 * Is player falling?
	 * @param p - player
	 * @return true if player is falling, otherwise false.
	 */
	public boolean isFalling(Player p) {
		if (!p.isOnGround()) {
			return true;
		}
		return false;
	}
		
	/**
	 * Is player standing on a slab?
	 * @param p - player
	 * @return true if player is standing on a slab, otherwise false.
	 */
	public boolean isStoneSlab(Player p) {
		Location ploc = p.getLocation();
		int X = ploc.getBlockX();
		int Z = ploc.getBlockZ();
		// The probe is 0.5 below the y that getHighestBlockYAt returns for the player's block
		// column. It depends on that column, not on the player's own height.
		double Y = ploc.getWorld().getHighestBlockYAt(X, Z);
		Location loc = new Location(p.getWorld(), ploc.getX(), Y - 0.5, ploc.getZ());
		int[] slabs = {44, 126, 182};
		for (int id : slabs) {
			// An id with no matching material gives null, which never equals a block type, so that
			// entry simply never matches.
			if (loc.getBlock().getType() == Material.getMaterial(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Is player standing on a stair?
	 * @param p - player
	 * @return true if player is standing on a stair, otherwise false.
	 */
	public boolean isStair(Player p) {
		Location ploc = p.getLocation();
		int X = ploc.getBlockX();
		int Z = ploc.getBlockZ();
		double Y = ploc.getWorld().getHighestBlockYAt(X, Z);
		Location loc = new Location(p.getWorld(), ploc.getX(), Y - 0.5, ploc.getZ());
		int[] stairs = {53, 67, 108, 109, 114, 128, 134, 135, 136, 156, 163, 164, 180};
		for (int id : stairs) {
			if (loc.getBlock().getType() == Material.getMaterial(id)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Teleport player to the highest block at his position, half a block lower on slabs and stairs
	 * @param p - player
	 */
	public void teleport(Player p) {
		Location ploc = p.getLocation();
		int X = ploc.getBlockX();
		int Z = ploc.getBlockZ();
		double Y = ploc.getWorld().getHighestBlockYAt(X, Z);
		Location loc = new Location(p.getWorld(), ploc.getX(), Y, ploc.getZ());
		// && binds tighter than ||, so this reads as "top not solid and slab" or "top not solid
		// and stair". Only then is the target lowered by half a block.
		if (!loc.getBlock().getType().isSolid() && isStoneSlab(p) || !loc.getBlock().getType().isSolid() && isStair(p)) {
			loc = new Location(p.getWorld(), ploc.getX(), (Y - 0.5), ploc.getZ());
		}
		p.teleport(loc);
	}

	/**
	 * Does player have a PIN code?
	 * @param uuid - UUID of the player
	 * @return true if player has a PIN code, otherwise false.
	 */
	public boolean hasPassword(UUID uuid) {
		Data data = new Data(plugin);
		//Use MySQL or YAML
		if (plugin.getConfig().getBoolean("Use MySQL")) {
			//Connected to MySQL?
			if (hasMySQLConnection()) {
				MySQL sql = new MySQL(plugin);
				//Has PIN code
				try {
					if (!sql.hasPINCode(uuid)) {
						return false;
					}
					return true;
				} catch (SQLException e) {
					// A database error counts as having no PIN code.
					e.printStackTrace();
					return false;
				}
			} else if (data.getData().getString("Passwords." + uuid.toString() + ".Password") != null) {
				return true;
			}
		} else if (data.getData().getString("Passwords." + uuid.toString() + ".Password") != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Is the string a number?
	 * @param string e.g. 9389818
	 * @return true when string is a number, otherwise false.
	 */
	public boolean isNumber(String string) {
		try {
			// parseInt accepts a leading sign and rejects anything outside int range, so "-12"
			// passes and "99999999999" fails.
			Integer.parseInt(string);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Does the plugin have a MySQL connection?
	 * @return true if the plugin has a MySQL connection, otherwise false.
	 */
	public boolean hasMySQLConnection() {
		if (plugin.getConfig().getBoolean("Use MySQL")) {
			if (plugin.hasMySQLConnection == true) {
				return true;
			}
		}
		return false;
	}
	
}
