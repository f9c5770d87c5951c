// Stand-in for the server API's human entity: what clicks and closes inventories.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.InventoryHolder;

public interface HumanEntity extends CommandSender, InventoryHolder {
    UUID getUniqueId();
}
