// Stand-in for Bukkit's JavaPlugin, written for Gambler: not Bukkit's code.
// A plug-in's main class, created by the PluginManager, with its data folder, config and logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginManager.PluginClassLoader;

public abstract class JavaPlugin {

    private final PluginClassLoader loader = (PluginClassLoader) getClass().getClassLoader();
    private final File configFile = new File(loader.dataFolder, "config.yml");
    private FileConfiguration config;
    private boolean enabled;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public final String getName() {
        return loader.name;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public final Server getServer() {
        return Bukkit.getServer();
    }

    public final File getDataFolder() {
        return loader.dataFolder;
    }

    /**
     * Gives a plain java.util.logging logger named after the plug-in, where Bukkit gives a
     * PluginLogger that puts the plug-in's name in front of each message.
     */
    public final Logger getLogger() {
        return Logger.getLogger(getName());
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        try {
            config = FileConfiguration.load(configFile, loader.findResource("config.yml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Copies the jar's config.yml into the data folder, unless one is there
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            configFile.getParentFile().mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
