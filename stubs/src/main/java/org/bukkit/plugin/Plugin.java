// Stand-in for the Minecraft server's API (Bukkit): a plugin that the server has loaded.
package org.bukkit.plugin;

public interface Plugin {
}
