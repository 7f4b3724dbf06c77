// Stand-in for Vault's API: the answer to an economy transaction; the plugin reads nothing of it.
package net.milkbowl.vault.economy;

public class EconomyResponse {
}
