// Stand-in for the Minecraft server's API (Bukkit): a player typed a command; fired before the command runs.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent {
    private final Player player;
    private final String message;
    private boolean cancelled;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    /** The typed line, with its leading slash. */
    public String getMessage() {
        return message;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** A cancelled command does not run. */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
