// Stand-in for the server API's plugin base class: data folder, config.yml, plugin.yml and logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private File dataFolder;
    private PluginDescriptionFile description;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server that loads the plugin, before onEnable. */
    public final void init(File dataFolder, PluginDescriptionFile description) {
        this.dataFolder = dataFolder;
        this.description = description;
        this.logger = Logger.getLogger(description.getName());
    }

    public void onEnable() {}

    public void onDisable() {}

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public File getDataFolder() { return dataFolder; }

    public PluginDescriptionFile getDescription() { return description; }

    public Logger getLogger() { return logger; }

    /** config.yml of the data folder, read on first use. */
    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Unlike the server API, this does not set the bundled config.yml as defaults, so a key
     * missing from the file falls back to the getter's own default.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(configFile()); }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e.getMessage());
        }
    }

    /** Copies the bundled config.yml into the data folder when none is there. */
    public void saveDefaultConfig() {
        File file = configFile();
        if (file.exists()) return;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            // A missing bundled file is only logged here, while the server API throws
            // IllegalArgumentException.
            if (in == null) throw new IOException("no bundled config.yml");
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e.getMessage());
        }
    }

    private File configFile() { return new File(dataFolder, "config.yml"); }
}
