// Stand-in for the Bukkit API, not the real one: only what PromoPlugin calls (see README).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.FileConfiguration;

/** A plugin's main class; the server calls init, then onEnable, and onDisable at stop. */
public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private URLClassLoader jar;
    private Logger logger;
    private FileConfiguration config;

    public void init(Server server, File dataFolder, URLClassLoader jar, Logger logger) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.jar = jar;
        this.logger = logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        try {
            // Unlike Bukkit, the jar's config.yml is not set as defaults, so a key missing from
            // the data folder's file reads as absent.
            config = FileConfiguration.load(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            // Bukkit logs an unreadable file and goes on with an empty configuration; here loading
            // fails instead.
            throw new IllegalStateException("Cannot load config.yml", e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e.getMessage());
        }
    }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = jar.findResource("config.yml").openStream()) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save the default config.yml", e);
        }
    }
}
