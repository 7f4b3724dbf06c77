// Stand-in for the Minecraft server's API (Bukkit): a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
}
