// Stand-in for the Minecraft server's API (Bukkit): the server console as a command sender.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
