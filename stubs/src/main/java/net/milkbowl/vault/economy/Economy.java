// Stand-in for Vault's API: the economy that an economy plugin provides through Vault.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    /** Adds the amount to the player's balance. */
    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
