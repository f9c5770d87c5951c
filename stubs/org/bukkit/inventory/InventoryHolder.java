// Stand-in for the server API's inventory owner.
package org.bukkit.inventory;

public interface InventoryHolder {
}
