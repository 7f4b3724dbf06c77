// Stand-in for the Minecraft server's API (Bukkit): the loaded plugins and their event listeners.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    /** The server calls the listener's @EventHandler methods with its events. */
    void registerEvents(Listener listener, Plugin plugin);

    /** The loaded plugin of that name, or null. */
    Plugin getPlugin(String name);
}
