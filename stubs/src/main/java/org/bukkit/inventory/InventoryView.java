// Stand-in for the Minecraft server's API (Bukkit): what a player sees: a titled menu above the player's own slots.
package org.bukkit.inventory;

public interface InventoryView {
    String getTitle();

    Inventory getTopInventory();
}
