// Stand-in for the Minecraft server's API (Bukkit): a class whose @EventHandler methods take events.
package org.bukkit.event;

public interface Listener {
}
