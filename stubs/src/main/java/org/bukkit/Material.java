package org.bukkit;

/**
 * Stand-in for Bukkit's Material (legacy numeric ids): air, the ground, the slabs and stairs that
 * CheckEventsAPI looks for, and the wool that config.yml names for the PIN inventory.
 */
public enum Material {
	AIR(0), STONE(1), WOOL(35), STEP(44), WOOD_STAIRS(53), COBBLESTONE_STAIRS(67), BRICK_STAIRS(108),
	SMOOTH_STAIRS(109), NETHER_BRICK_STAIRS(114), WOOD_STEP(126), SANDSTONE_STAIRS(128), SPRUCE_WOOD_STAIRS(134),
	BIRCH_WOOD_STAIRS(135), JUNGLE_WOOD_STAIRS(136), QUARTZ_STAIRS(156), ACACIA_STAIRS(163), DARK_OAK_STAIRS(164),
	RED_SANDSTONE_STAIRS(180), STONE_SLAB2(182);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		// Ids missing from this short list give null, though Bukkit knows them.
		return null;
	}

	/** Every block here but air can be stood on. */
	public boolean isSolid() {
		return this != AIR;
	}
}
