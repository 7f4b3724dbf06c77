// Stand-in for the Minecraft server's API (Bukkit): a player's own inventory.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    /** The held item; AIR when the hand is empty. */
    ItemStack getItemInMainHand();
}
