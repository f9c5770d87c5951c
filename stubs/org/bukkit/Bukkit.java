// Stand-in for the server API's static entry point (Paper's org.bukkit.Bukkit): each call goes to
// the running StubServer.
package org.bukkit;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static StubServer server;

    private Bukkit() {}

    public static PluginManager getPluginManager() { return server; }

    public static BukkitScheduler getScheduler() { return server; }

    public static ConsoleCommandSender getConsoleSender() { return server.console; }

    public static Player getPlayer(UUID id) { return server.players.get(id); }

    /**
     * The owner is ignored here; Paper keeps it as the inventory's holder.
     */
    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new StubServer.Chest(size, title);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatch(sender, commandLine);
    }
}
