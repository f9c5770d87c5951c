package com.rentania.bubblepanel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Stores claim data in a dedicated data file (data.yml by default).
 *
 * Backwards compatible:
 * - Reads legacy claims from config.yml (players.<uuid>.last_reward_claimed).
 * - Migrates them into the data file (if enabled in config).
 */
public class DailyRewardsDataStore {
    /**
     * lock guards lastClaimedByPlayer, dirty and lastSaveMillis; file I/O runs outside it.
     */
    private final BubblePanelPlugin plugin;
    private final Object lock = new Object();

    private final Map<UUID, String> lastClaimedByPlayer = new HashMap<>();

    private boolean dirty = false;
    private long lastSaveMillis = 0L;

    public DailyRewardsDataStore(BubblePanelPlugin plugin) {
        this.plugin = plugin;
    }

    /** Loads the data file. */
    public void load() {
        // Claims not yet written (debounce, or save-on-claim off) are saved first, so a reload
        // keeps them; then state is reset, so with no file and migration off the store starts empty.
        boolean unsaved;
        synchronized (lock) {
            unsaved = dirty;
        }
        if (unsaved) saveNow();
        synchronized (lock) {
            lastClaimedByPlayer.clear();
            dirty = false;
        }

        File file = dataFile();
        if (!file.exists()) {
            // First run: optionally migrate legacy player claims from config.yml and write the data file.
            if (plugin.getConfig().getBoolean("storage.migrate-players-from-config", true)) {
                migrateFromMainConfig();
                saveNow();
            }
            return;
        }

        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection players = yaml.getConfigurationSection("players");
        if (players != null) {
            for (String uuidStr : players.getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    // Missing or blank dates are skipped, so those players read back as "".
                    String last = yaml.getString("players." + uuidStr + ".last_reward_claimed", "");
                    if (last != null && !last.isBlank()) {
                        synchronized (lock) {
                            lastClaimedByPlayer.put(uuid, last);
                        }
                    }
                } catch (IllegalArgumentException ignored) {
                    // skip invalid uuid keys
                }
            }
        }

        // Optional migration path so old installs don't lose progress.
        if (plugin.getConfig().getBoolean("storage.migrate-players-from-config", true)) {
            // Runs after the file load, and migrateFromMainConfig skips UUIDs already present, so
            // data-file values win over config.yml.
            migrateFromMainConfig();
            // Save only if we actually migrated anything.
            saveIfDirty();
        }
    }

    /** @return last claimed date string or empty string */
    public String getLastClaimed(UUID uuid) {
        synchronized (lock) {
            return lastClaimedByPlayer.getOrDefault(uuid, "");
        }
    }

    public void setLastClaimed(UUID uuid, String dateString) {
        synchronized (lock) {
            lastClaimedByPlayer.put(uuid, dateString);
            dirty = true;
        }
        // Save immediately by default. This is debounced to avoid I/O spikes.
        if (plugin.getConfig().getBoolean("storage.save-on-claim", true)) {
            // Still subject to the debounce; a skipped save leaves dirty set, so a later
            // saveIfDirty or autosave writes it.
            saveIfDirty();
        }
    }

    /** Saves if the in-memory state changed (debounced). */
    public void saveIfDirty() {
        // Negative values clamp to 0, which saves on every dirty call. With 250 ms and a last save
        // at t=1000, a call at t=1200 is skipped and one at t=1250 saves.
        long debounceMs = Math.max(0L, plugin.getConfig().getLong("storage.save-debounce-ms", 250L));
        boolean shouldSave;
        synchronized (lock) {
            if (!dirty) return;
            long now = System.currentTimeMillis();
            shouldSave = (now - lastSaveMillis) >= debounceMs;
        }
        if (shouldSave) saveNow();
    }

    /** Saves to disk immediately. */
    public void saveNow() {
        // Snapshot under lock, then write without locking to minimize contention.
        Map<UUID, String> snapshot;
        synchronized (lock) {
            // Copy under the lock so the write iterates a fixed view while other callers may still
            // put entries.
            snapshot = new HashMap<>(lastClaimedByPlayer);
        }

        File file = dataFile();
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            plugin.getLogger().warning("Failed to create plugin data folder for " + file.getAbsolutePath());
            return;
        }

        // A fresh document each time: the file holds exactly the map's entries and nothing else.
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<UUID, String> e : snapshot.entrySet()) {
            yaml.set("players." + e.getKey() + ".last_reward_claimed", e.getValue());
        }

        try {
            yaml.save(file);
            // dirty is cleared only after a successful write; on IOException it stays set and the
            // next save retries.
            synchronized (lock) {
                dirty = false;
                lastSaveMillis = System.currentTimeMillis();
            }
        } catch (IOException ex) {
            plugin.getLogger().warning("Failed to save data file: " + ex.getMessage());
        }
    }

    public File dataFile() {
        String name = plugin.getConfig().getString("storage.data-file", "data.yml");
        // A blank or missing name falls back to data.yml.
        if (name == null || name.isBlank()) name = "data.yml";
        return new File(plugin.getDataFolder(), name);
    }

    private void migrateFromMainConfig() {
        ConfigurationSection players = plugin.getConfig().getConfigurationSection("players");
        if (players == null) return;

        boolean migratedAny = false;
        for (String uuidStr : players.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(uuidStr);
                String last = plugin.getConfig().getString("players." + uuidStr + ".last_reward_claimed", "");
                if (last != null && !last.isBlank()) {
                    synchronized (lock) {
                        // Existing entries are never overwritten, and migratedAny is true only
                        // when a new entry was added.
                        if (!lastClaimedByPlayer.containsKey(uuid)) {
                            lastClaimedByPlayer.put(uuid, last);
                            dirty = true;
                            migratedAny = true;
                        }
                    }
                }
            } catch (IllegalArgumentException ignored) {}
        }

        // Optionally clear legacy storage from config to avoid duplicate data and reduce config size.
        if (migratedAny && plugin.getConfig().getBoolean("storage.clear-players-from-config-after-migrate", false)) {
            // Legacy data is removed only when something was migrated and the option is on;
            // setting null deletes the whole players section before config.yml is rewritten.
            plugin.getConfig().set("players", null);
            plugin.saveConfig();
        }
    }
}
