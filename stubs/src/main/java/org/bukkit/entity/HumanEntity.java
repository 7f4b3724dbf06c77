// Stand-in for the Minecraft server's API (Bukkit): a player's body, with its inventory and the menu it has open.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity {
    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /** The open menu's view, or the player's own view, titled "Crafting", when none is open. */
    InventoryView getOpenInventory();

    PlayerInventory getInventory();
}
