package org.bukkit;

import org.bukkit.block.Block;

/** Stand-in for Bukkit's World: blocks by position. */
public interface World {
	Block getBlockAt(int x, int y, int z);

	int getHighestBlockYAt(int x, int z);
}
