// Stand-in for the Minecraft server's API (Bukkit): one section of a YAML configuration.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    /** The section's own keys; the plugin asks for no deeper ones. */
    Set<String> getKeys(boolean deep);
}
