/*
 * Runs each main duty of the plugin end to end on StubServer: startup, the /daily GUI, claiming,
 * the refresh timer, reload, placeholders, debounced saving and shutdown. The tests act through
 * dispatched commands, player clicks, server ticks and files on disk. They read results from what
 * players received, the unknown command list, the task map and the registered expansions. Text is
 * compared as MiniMessage strings, since StubServer serializes every message it records that way.
 */
package com.rentania.bubblepanel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.StubServer.StubPlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** One test for each job of the plugin, J1 to J8. */
class JobsTest extends ServerTest {
    /**
     * An HH:MM:SS countdown inside an aqua tag; its digits move with the clock, so tests match it
     * rather than compare it.
     */
    private static final String MINI_COUNTDOWN = "<aqua>\\d\\d:\\d\\d:\\d\\d";

    private Inventory gui(StubPlayer player) { return player.getOpenInventory().getTopInventory(); }

    private String name(ItemStack item) { return text(item.getItemMeta().displayName()); }

    private String text(Component component) { return MiniMessage.miniMessage().serialize(component); }

    /**
     * Today's date in UTC, the zone the default config is expected to use, as the (UTC) suffix in
     * j2 shows.
     */
    private String today() { return plugin.getDailyService().todayString(ZoneOffset.UTC); }

    @Test
    void j1StartWritesFilesRegistersExpansionsAndListener() throws Exception {
        start();
        assertTrue(new File(dataFolder(), "config.yml").isFile());
        assertTrue(new File(dataFolder(), "data.yml").isFile());
        assertEquals(Set.of("bubbledailyrewards", "bdr"), PlaceholderAPI.EXPANSIONS.keySet());
        assertTrue(log.contains("BubbleDailyRewards enabled"));
        assertEquals(1, server.tasks.size()); // autosave

        StubPlayer steve = server.join("Steve", false);
        Bukkit.dispatchCommand(steve, "daily");
        // A click in the plugin's GUI is expected to be cancelled even on slot 0, which is not the
        // claim slot.
        assertTrue(steve.click(0).isCancelled());
    }

    @Test
    void j2DailyOpensTheConfiguredGui() throws Exception {
        start("daily.gui.rows", 9, "daily.gui.fill", "minecraft:gray_stained_glass_pane");
        StubPlayer steve = server.join("Steve", false);
        Bukkit.dispatchCommand(steve, "daily");

        Inventory gui = gui(steve);
        // Nine configured rows are expected to be capped at six, so 6 × 9 gives 54 slots, and the
        // fill reaches the last slot, 53.
        assertEquals(54, gui.getSize());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, gui.getItem(53).getType());
        ItemStack claim = gui.getItem(13);
        assertEquals(Material.CHEST, claim.getType());
        assertEquals("<dark_purple>Claim Daily Reward", name(claim));
        assertTrue(text(claim.getItemMeta().lore().get(1)).matches(".*Resets in " + MINI_COUNTDOWN + "</aqua> \\(UTC\\)"));
        assertEquals(List.of("sound BLOCK_CHEST_OPEN 1.0 1.0"), steve.received);
    }

    @Test
    void j3ClaimRunsRewardsOncePerDay() throws Exception {
        start("daily.rewards.commands", List.of("/give {player} diamond", "say {uuid} {world}"));
        StubPlayer steve = server.join("Steve", false);
        Bukkit.dispatchCommand(steve, "daily");

        assertTrue(steve.click(13).isCancelled());
        assertEquals(today(), plugin.getDataStore().getLastClaimed(steve.getUniqueId()));
        // Reward commands run from the console with the leading slash dropped and {player}, {uuid}
        // and {world} filled in; world is the name of StubServer's only world.
        assertEquals(List.of("CONSOLE: give Steve diamond", "CONSOLE: say " + steve.getUniqueId() + " world"), server.unknownCommands);
        assertEquals(List.of("sound BLOCK_CHEST_OPEN 1.0 1.0", "sound ENTITY_PLAYER_LEVELUP 1.0 1.2",
                "<green>You claimed your daily reward!"), steve.received);
        assertEquals(Material.BARRIER, gui(steve).getItem(13).getType());

        steve.received.clear();
        assertTrue(steve.click(13).isCancelled());
        // Still two: a second click on the same day runs no rewards.
        assertEquals(2, server.unknownCommands.size());
        assertEquals("sound BLOCK_NOTE_BLOCK_BASS 1.0 0.5", steve.received.get(0));
        assertTrue(steve.received.get(1).matches("<yellow>You have already claimed today! Next in " + MINI_COUNTDOWN));

        // Opening another inventory closes the GUI first; a click there is expected to go through
        // uncancelled.
        steve.openInventory(Bukkit.createInventory(steve, 9, Component.text("other")));
        assertFalse(steve.click(13).isCancelled());
    }

    @Test
    void j4OpenGuiRefreshesOnOneTimerUntilClosed() throws Exception {
        start();
        StubPlayer steve = server.join("Steve", false);
        Bukkit.dispatchCommand(steve, "daily");
        Bukkit.dispatchCommand(steve, "daily");
        // The second open closes the first view, which fires its close event, and must not leave a
        // second refresh timer.
        assertEquals(2, server.tasks.size()); // autosave and one refresh timer
        ItemStack shown = gui(steve).getItem(13);
        // Twenty ticks, one second at the game's rate, is expected to be enough for one refresh to
        // replace the item.
        for (int i = 0; i < 20; i++) server.tick();
        assertNotSame(shown, gui(steve).getItem(13));

        Inventory closed = gui(steve);
        steve.closeInventory();
        // Closing the last open GUI is expected to cancel the refresh timer, leaving autosave.
        assertEquals(1, server.tasks.size());
        shown = closed.getItem(13);
        for (int i = 0; i < 40; i++) server.tick();
        assertSame(shown, closed.getItem(13));
    }

    @Test
    void j5ReloadRereadsConfigAndDataAndRebuildsOpenGuis() throws Exception {
        // A one-minute debounce keeps the claim out of data.yml until after the reload.
        start("storage.save-debounce-ms", 60000);
        StubPlayer steve = steveClaims();
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "bdr reload");
        steve.click(13);
        assertEquals(1, server.unknownCommands.size()); // the claim the debounce left unsaved is kept
        steve.closeInventory();

        StubPlayer alex = server.join("Alex", true);
        Bukkit.dispatchCommand(alex, "daily");

        YamlConfiguration config = file("config.yml");
        config.set("daily.gui.claimed.name", "<gold>Done");
        config.save(new File(dataFolder(), "config.yml"));
        YamlConfiguration data = file("data.yml");
        // Alex is op and has not claimed, so this entry exists only in the file; seeing the
        // claimed item after reload shows that data.yml was read again.
        data.set("players." + alex.getUniqueId() + ".last_reward_claimed", today());
        data.save(new File(dataFolder(), "data.yml"));

        Bukkit.dispatchCommand(alex, "bdr reload");
        assertEquals("<green>BubbleDailyRewards reloaded.", alex.received.get(alex.received.size() - 1));
        assertEquals("<gold>Done", name(gui(alex).getItem(13)));
        assertEquals(2, server.tasks.size()); // the old autosave timer was replaced
    }

    @Test
    void j6PlaceholdersResolveUnderBothIdentifiers() throws Exception {
        start();
        StubPlayer steve = steveClaims();

        String values = PlaceholderAPI.setPlaceholders(steve, "%bubbledailyrewards_status% %bdr_can_claim% %bdr_claimed_today% "
                + "%bdr_reset_time% %bdr_next_reset% %bdr_next_reset_epoch% %bdr_next_reset_in% %bdr_next_reward% %bdr_today% "
                + "%bdr_last_claimed% %bdr_last_claimed_days_ago% %bdr_last_claimed_raw% %bdr_timezone% %bdr_nope%");
        String day = today();
        // For the player who claimed: status CLAIMED, cannot claim, reset at midnight UTC, and
        // last claimed today, zero days ago. %bdr_nope% stays as written because no expansion
        // answers it.
        assertTrue(values.matches("CLAIMED false true 00:00:00 \\d{4}-\\d\\d-\\d\\d 00:00:00 UTC \\d+ (\\d\\d:){2}\\d\\d (\\d\\d:){2}\\d\\d "
                + day + " " + day + " 0 " + day + " UTC %bdr_nope%"), values);

        // With no player, status is UNKNOWN, both flags are false, last claimed reads never, and
        // the days-ago and raw values are empty.
        assertEquals("UNKNOWN false false never  ", PlaceholderAPI.setPlaceholders(null,
                "%bdr_status% %bdr_can_claim% %bubbledailyrewards_claimed_today% %bdr_last_claimed% %bdr_last_claimed_days_ago% %bdr_last_claimed_raw%"));
    }

    @Test
    void j7ClaimIsSavedAfterTheDebounceAndReadBackOnStart() throws Exception {
        start("storage.save-debounce-ms", 500, "storage.autosave.interval-seconds", 10);
        StubPlayer steve = steveClaims();
        assertNull(file("data.yml").getString("players." + steve.getUniqueId() + ".last_reward_claimed"));

        // Sleep past the 500 ms debounce in real time, then run 200 ticks, ten seconds of game
        // time, which covers the 10-second autosave interval.
        Thread.sleep(600);
        for (int i = 0; i < 200; i++) server.tick();
        assertEquals(today(), file("data.yml").getString("players." + steve.getUniqueId() + ".last_reward_claimed"));

        // Same folder and the same UUID derived from the name, so the claim read back is Steve's.
        restart();
        assertTrue(plugin.getDailyService().hasClaimedToday(steve.getUniqueId()));
    }

    @Test
    void j8StopCancelsAutosaveAndSavesWhatIsPending() throws Exception {
        start("storage.save-debounce-ms", 60000);
        StubPlayer steve = steveClaims();
        steve.closeInventory();

        // StubServer disables plugins in reverse load order; the plugin is expected to cancel its
        // timers and write the debounced claim.
        server.stop();
        assertTrue(server.tasks.isEmpty());
        assertEquals(today(), file("data.yml").getString("players." + steve.getUniqueId() + ".last_reward_claimed"));
        assertTrue(log.contains("BubbleDailyRewards disabled"));
    }
}
