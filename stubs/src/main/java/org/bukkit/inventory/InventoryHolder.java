// Stand-in for the Minecraft server's API (Bukkit): what owns an inventory; the plugin's menus have none.
package org.bukkit.inventory;

public interface InventoryHolder {
}
