package org.bukkit;

/** Stand-in for Bukkit's ChatColor: colour codes are handed on to bungeecord-chat's ChatColor. */
public enum ChatColor {
	/**
	 * No colour constants here, unlike Bukkit's enum.
	 */
	;

	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, textToTranslate);
	}
}
