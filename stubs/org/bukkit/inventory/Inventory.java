// Stand-in for the server API's inventory: numbered slots holding items.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);
}
