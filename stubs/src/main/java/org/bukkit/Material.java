// Stand-in for the Minecraft server's API (Bukkit): the item types that the plugin names.
package org.bukkit;

public enum Material {
    AIR, STONE, COOKIE, REDSTONE, GOLDEN_APPLE, NETHER_STAR, DRAGON_EGG, CHEST, GOLD_INGOT, BARRIER,
    WRITABLE_BOOK, IRON_HOE, FURNACE, CRAFTING_TABLE, DIAMOND, ENCHANTING_TABLE, BEACON,
    GRAY_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE, PURPLE_STAINED_GLASS_PANE;

    /** The type of that name, or null when there is none. */
    public static Material getMaterial(String name) {
        // Types absent here, such as OAK_LOG, give null.
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
