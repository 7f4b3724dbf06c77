// Stand-in for the Minecraft server's API (Bukkit): runs tasks as server ticks pass (20 a second).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Runs the task once the delay in ticks has passed, then every period. */
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
