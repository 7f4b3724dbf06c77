// Stand-in for the Minecraft server's API (Bukkit): the base of a plugin, with its data folder, config.yml, commands and logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server that loads the plugin, before onEnable. */
    public final void init(File dataFolder, Logger logger) {
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public PluginCommand getCommand(String name) {
        return getServer().getPluginCommand(name);
    }

    public Logger getLogger() {
        return logger;
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }

    private InputStream defaultConfig() {
        return getClass().getClassLoader().getResourceAsStream("config.yml");
    }

    /** Copies the plugin's own config.yml into the data folder, unless one is there. */
    public void saveDefaultConfig() {
        if (configFile().exists()) {
            return;
        }
        try (InputStream in = defaultConfig()) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, configFile().toPath());
        } catch (IOException e) {
            // An I/O failure throws here; Bukkit's saveDefaultConfig logs it as severe and goes
            // on.
            throw new UncheckedIOException(e);
        }
    }

    /** The data folder's config.yml, with the plugin's own config.yml as its defaults. */
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        try (InputStream defaults = defaultConfig();
             InputStream file = configFile().exists() ? Files.newInputStream(configFile().toPath()) : InputStream.nullInputStream()) {
            config = new FileConfiguration(file, new FileConfiguration(defaults, null));
        } catch (IOException e) {
            // A config file that can't be read throws here; Bukkit logs it and goes on with an
            // empty config.
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig() {
        try {
            Files.createDirectories(dataFolder.toPath());
            getConfig().save(configFile().toPath());
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }
}
