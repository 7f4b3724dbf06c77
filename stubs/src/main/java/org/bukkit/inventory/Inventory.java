// Stand-in for the Minecraft server's API (Bukkit): slots that hold items, a menu or a player's own.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    void setItem(int slot, ItemStack item);

    /** The stack in that slot, so that a change to it shows in the menu; null when empty. */
    ItemStack getItem(int slot);

    /** Puts the items into empty slots; returns, by their index, those that found no room. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
