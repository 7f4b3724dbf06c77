// Stand-in for the Minecraft server's API (Bukkit): services that plugins provide to each other, such as Vault's economy.
package org.bukkit.plugin;

public interface ServicesManager {
    /** The provider registered for the service, or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
