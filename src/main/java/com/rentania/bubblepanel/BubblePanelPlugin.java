/*
 * Wires the plugin together when it is enabled. It loads the data store, builds the service on
 * that store, and then builds the panel. It registers the panel's events only when daily rewards
 * are enabled, starts the autosave timer, and registers two placeholder identifiers if
 * PlaceholderAPI is present. The /bdr reload command re-reads the config and data, restarts
 * autosave and redraws open GUIs. The /daily command opens the panel for a player. On disable the
 * timer is cancelled and the data is written one last time.
 */
package com.rentania.bubblepanel;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BubblePanelPlugin extends JavaPlugin {
    /**
     * These three fields stay null until onEnable assigns them, so the getters below return null
     * before that.
     */
    private DailyRewardsPanel dailyPanel;
    private DailyRewardsDataStore dataStore;
    private DailyRewardsService dailyService;

    // Autosave task id (null when autosave is not running).
    private Integer autosaveTaskId;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no config file exists yet.
        saveDefaultConfig();

        this.dataStore = new DailyRewardsDataStore(this);
        // Loading comes before the service is built, so the service starts with the stored claims
        // in place.
        this.dataStore.load();
        this.dailyService = new DailyRewardsService(this, dataStore);
        // The panel is built after the service because its constructor takes the service from this
        // plugin.
        this.dailyPanel = new DailyRewardsPanel(this);

        if (getConfig().getBoolean("daily.enabled", true)) {
            Bukkit.getPluginManager().registerEvents(dailyPanel, this);
        }

        // Start autosave (optional)
        startAutosave();

        // Register PlaceholderAPI expansion (recommended usage: %bubbledailyrewards_status%). 
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // Catching Throwable turns a failure in the PlaceholderAPI calls into a warning, and
            // enabling carries on.
            try {
                // Register under distinct identifiers to avoid conflicts with other plugins.
                boolean ok1 = new BubbleDailyRewardsPlaceholders(this, "bubbledailyrewards").register();
                boolean ok2 = new BubbleDailyRewardsPlaceholders(this, "bdr").register();
                // Success is logged if either identifier registered.
                if (ok1 || ok2) {
                    getLogger().info("PlaceholderAPI placeholders registered: %bubbledailyrewards_*% and/or %bdr_*%.");
                } else {
                    getLogger().warning("PlaceholderAPI expansion registration returned false.");
                }
            } catch (Throwable t) {
                getLogger().warning("Failed to register PlaceholderAPI expansion: " + t.getMessage());
            }
        }

        getLogger().info("BubbleDailyRewards enabled");
    }

    @Override
    public void onDisable() {
        // The timer is cancelled first so it cannot fire once the plugin is disabled. saveNow then
        // writes whether or not anything changed.
        if (autosaveTaskId != null) {
            Bukkit.getScheduler().cancelTask(autosaveTaskId);
            autosaveTaskId = null;
        }
        if (dataStore != null) dataStore.saveNow();
        getLogger().info("BubbleDailyRewards disabled");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("bdr")) {
            if (!sender.hasPermission("bubbledailyrewards.admin")) {
                sender.sendMessage(MiniMsg.parse(message("messages.no-permission", "<red>You don't have permission.")));
                return true;
            }
            if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                reloadConfig();
                // load first writes any claims still unsaved, then reads the data file again.
                if (dataStore != null) dataStore.load(); // reload data file + migration
                // startAutosave cancels the old timer before starting a new one, so calling it
                // again never leaves two running.
                startAutosave();                         // in case interval/enable changed
                if (dailyPanel != null) dailyPanel.refreshAllOpen();
                sender.sendMessage(MiniMsg.parse(message("messages.reload-success", "<green>BubbleDailyRewards reloaded.")));
                return true;
            }
            sender.sendMessage(MiniMsg.parse("<yellow>Usage: /bdr reload"));
            return true;
        }

        if (command.getName().equalsIgnoreCase("daily")) {
            if (!getConfig().getBoolean("daily.enabled", true)) {
                sender.sendMessage(MiniMsg.parse(message("messages.disabled", "<red>Daily rewards are currently disabled.")));
                return true;
            }
            if (sender instanceof Player p) {
                String dailyPerm = getConfig().getString("daily.command.permission", "bubblepanel.daily");
                // Either the configured permission or the fixed bubbledailyrewards.daily node lets
                // the player open the panel.
                boolean hasPerm = p.hasPermission(dailyPerm) || p.hasPermission("bubbledailyrewards.daily");
                if (!hasPerm) {
                    p.sendMessage(MiniMsg.parse(message("messages.no-permission", "<red>You don't have permission.")));
                    return true;
                }
                dailyPanel.open(p);
            } else {
                sender.sendMessage(MiniMsg.parse(message("messages.only-player", "<red>This command can only be run by a player.")));
            }
            return true;
        }

        // Returning false makes Bukkit show the command's usage text.
        return false; // let Bukkit's default usage message appear for unknown commands
    }

    /**
     * Message helpers (supports {prefix}).
     */
    private String message(String path, String fallback) {
        String prefix = getConfig().getString("messages.prefix", "");
        // If the key is missing from config.yml, use `fallback`; an explicit empty string is kept as is.
        String raw = getConfig().getString(path, fallback);
        if (raw == null) raw = fallback;
        // Substitutes the configured prefix; for example, a prefix "<gray>[D]" with "{prefix} hi"
        // gives "<gray>[D] hi".
        return raw.replace("{prefix}", prefix);
    }

    public DailyRewardsPanel getDailyPanel() { return dailyPanel; }
    public DailyRewardsDataStore getDataStore() { return dataStore; }
    public DailyRewardsService getDailyService() { return dailyService; }

    /**
     * Starts/replaces the repeating autosave task on the main thread.
     */
    private void startAutosave() {
        // Cancel previous task (reload case)
        if (autosaveTaskId != null) {
            Bukkit.getScheduler().cancelTask(autosaveTaskId);
            autosaveTaskId = null;
        }
        // With no data store there is nothing to save, so no timer starts.
        if (dataStore == null) return;

        if (!getConfig().getBoolean("storage.autosave.enabled", true)) {
            return;
        }

        // Clamped to at least 10 seconds: 5 becomes 10, and the default 120 becomes 2400 ticks at
        // 20 ticks per second.
        long intervalSeconds = Math.max(10L, getConfig().getLong("storage.autosave.interval-seconds", 120L));

        // runTaskTimer runs the save on the main server thread. The first run waits one full
        // interval, as each later one does.
        autosaveTaskId = Bukkit.getScheduler().runTaskTimer(this,
                () -> {
                    // A failed save only logs a warning; the timer stays scheduled and tries again
                    // on the next interval.
                    try {
                        dataStore.saveIfDirty();
                    } catch (Throwable t) {
                        getLogger().warning("Autosave failed: " + t.getMessage());
                    }
                },
                intervalSeconds * 20L,
                intervalSeconds * 20L
        ).getTaskId();
    }
}
