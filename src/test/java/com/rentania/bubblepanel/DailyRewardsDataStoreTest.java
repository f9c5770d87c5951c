/*
 * Checks how claim entries move from config.yml into data.yml when the plugin starts. An entry
 * already in data.yml wins over the one in config, and a key that is not a UUID is dropped. The
 * config entries are removed only when the clear setting is on. Files are written before start and
 * read back from disk afterwards.
 */
package com.rentania.bubblepanel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class DailyRewardsDataStoreTest extends ServerTest {
    private final UUID kept = UUID.randomUUID();
    private final UUID moved = UUID.randomUUID();

    @Test
    void migrationNeverOverwritesSkipsInvalidKeysAndClearsLegacyEntries() throws Exception {
        YamlConfiguration data = new YamlConfiguration();
        data.set("players." + kept + ".last_reward_claimed", "01/01/2026");
        data.set("players.not-a-uuid.last_reward_claimed", "01/01/2026");
        // Saved before start so that data.yml already holds kept and a bad key when migration
        // runs.
        data.save(new File(dataFolder(), "data.yml"));
        start("players." + kept + ".last_reward_claimed", "02/02/2026",
                "players." + moved + ".last_reward_claimed", "03/03/2026",
                "players.bad.last_reward_claimed", "04/04/2026",
                "storage.clear-players-from-config-after-migrate", true);

        assertEquals("01/01/2026", plugin.getDataStore().getLastClaimed(kept));
        assertEquals("03/03/2026", plugin.getDataStore().getLastClaimed(moved));
        // The invalid keys from both files are expected to be gone, so only the two UUIDs remain.
        assertEquals(Set.of(kept.toString(), moved.toString()), file("data.yml").getConfigurationSection("players").getKeys(false));
        assertNull(file("config.yml").get("players"));
    }

    @Test
    void firstRunMigratesIntoANewDataFileAndKeepsLegacyEntriesUnlessCleared() throws Exception {
        start("players." + moved + ".last_reward_claimed", "03/03/2026");

        assertEquals("03/03/2026", file("data.yml").getString("players." + moved + ".last_reward_claimed"));
        assertEquals("03/03/2026", file("config.yml").getString("players." + moved + ".last_reward_claimed"));
    }
}
