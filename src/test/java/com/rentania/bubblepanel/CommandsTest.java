/*
 * Checks who may run the plugin's commands on StubServer and what a refused sender is told, and
 * whether a GUI ends up open. Each test sets config values through start's path and value pairs,
 * joins players and dispatches command lines through Bukkit. It then reads the messages StubServer
 * records for each sender and the command lines no plugin declares.
 */
package com.rentania.bubblepanel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.StubServer.StubPlayer;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {
    @Test
    void bdrNeedsTheAdminPermissionAndTakesOnlyReload() throws Exception {
        start();
        // Steve is not op, so his permissions come from his own map or the plugin.yml defaults;
        // Alex is op and passes every permission check.
        StubPlayer steve = server.join("Steve", false);
        StubPlayer alex = server.join("Alex", true);
        Bukkit.dispatchCommand(steve, "bdr reload");
        Bukkit.dispatchCommand(alex, "bdr");
        assertEquals(List.of("<red>You don't have permission."), steve.received);
        assertEquals(List.of("<yellow>Usage: /bdr reload"), alex.received);
    }

    @Test
    void dailyNeedsAPlayerWithTheConfiguredOrTheFixedPermission() throws Exception {
        start("daily.command.permission", "vip.daily");
        Bukkit.dispatchCommand(server.console, "daily");
        assertEquals(List.of("<red>This command can only be run by a player."), server.console.received);

        StubPlayer steve = server.join("Steve", false);
        // An explicit false on the player beats the plugin.yml default, so the configured
        // vip.daily grant below is what lets Steve in.
        steve.permissions.put("bubbledailyrewards.daily", false);
        Bukkit.dispatchCommand(steve, "daily");
        assertEquals(List.of("<red>You don't have permission."), steve.received);
        assertNull(steve.getOpenInventory());

        steve.permissions.put("vip.daily", true);
        Bukkit.dispatchCommand(steve, "daily");
        assertNotNull(steve.getOpenInventory());
    }

    @Test
    void dailyWhenDisabledOpensNothing() throws Exception {
        start("daily.enabled", false);
        StubPlayer steve = server.join("Steve", false);
        Bukkit.dispatchCommand(steve, "daily");
        assertEquals(List.of("<red>Daily rewards are currently disabled."), steve.received);
        assertNull(steve.getOpenInventory());
    }

    @Test
    void claimAsThePlayerClosesTheGuiWhenConfigured() throws Exception {
        start("daily.rewards.run-as-player", true, "daily.gui.close-on-claim", true);
        StubPlayer steve = steveClaims();
        // No plugin declares the reward command, so StubServer records it as unknown under the
        // sender's name: Steve here, not CONSOLE.
        assertEquals(List.of("Steve: cc give virtual daily 1 Steve"), server.unknownCommands);
        assertNull(steve.getOpenInventory());
    }
}
