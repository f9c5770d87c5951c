// Stand-in for the server API's online player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface Player extends HumanEntity, OfflinePlayer {
    World getWorld();

    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);

    /** Closes the inventory open before, then opens this one. */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /** The open view, or null when none is open. */
    InventoryView getOpenInventory();
}
